/*
 * Shows an FXML view as a transparent, window-modal JavaFX stage over a parent window and records
 * the answer the user chose. The constructor loads the scene, keeps its controller and listens for
 * ModalDialogEvent.CLOSE, which stores the answer and closes the stage. The owner is attached only
 * when showDialog runs. It calls initDialog, which sets the owner, blurs the owner's root,
 * positions the stage and adds it to MainController.openedPopup. close removes the blur and takes
 * the stage out of that list again.
 */
package br.org.welmeno.nhs.manager.common.controls;

import br.org.welmeno.nhs.manager.common.controllers.DialogConfirmController;
import br.org.welmeno.nhs.manager.common.controllers.DialogInfoController;
import br.org.welmeno.nhs.manager.common.controllers.MainController;
import br.org.welmeno.nhs.manager.common.events.ModalDialogEvent;
import br.org.welmeno.nhs.manager.common.models.EnumDialogAnswer;
import br.org.welmeno.nhs.manager.util.JavaFXUtil;

import java.io.IOException;
import java.io.UncheckedIOException;

import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.effect.BoxBlur;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModalDialogJFX extends Stage implements IModalDialog {

    private Logger logger;
    /**
     * Stays null until a CLOSE event arrives. Only the handler registered in the constructor sets
     * it.
     */
    private EnumDialogAnswer answer;
    private Object controller;
    private Window parentWindow;

    public ModalDialogJFX(Window parentWindow, String fxml, String stylesheet) {
        super(StageStyle.TRANSPARENT);

        this.parentWindow = parentWindow;
        logger = LoggerFactory.getLogger(this.getClass());
        // Modality has to be set before the stage is first shown, which is why it is done here.
        initModality(Modality.WINDOW_MODAL);

        FXMLLoader loader = JavaFXUtil.getLoader(fxml);
        try {
            // On IOException the error is logged and rethrown, so no dialog without a scene or
            // controller is built.
            Scene scene = new Scene(loader.load());
            this.controller = loader.getController();
            setScene(scene);
            getScene().getStylesheets().add(getClass().getResource(stylesheet).toExternalForm());
        } catch (IOException ex) {
            logger.error("Problem loading FXML or stylesheet", ex);
            throw new UncheckedIOException(ex);
        }

        addEventHandler(ModalDialogEvent.CLOSE, new EventHandler<ModalDialogEvent>() {

            @Override
            public void handle(ModalDialogEvent event) {
                if (event.getEventType().equals(ModalDialogEvent.CLOSE)) {
                    answer = event.getAnswer();
                    close();
                }
            }
        });
    }

    @Override
    public void setMessage(String text) {
        // Only the two known controller types accept text. Any other controller makes this method
        // throw ClassCastException.
        if (controller instanceof DialogConfirmController) {
            ((DialogConfirmController) controller).setText(text);
        } else if (controller instanceof DialogInfoController) {
            ((DialogInfoController) controller).setMessage(text);
        } else {
            throw new ClassCastException("Dialog deve ser DialogConfirmController ou DialogInfoController");
        }
    }

    private void initDialog() {
        // initOwner is not allowed once a stage has been visible, so showDialog can be used only
        // once on each instance.
        initOwner(parentWindow);

        recenter();

        setY(parentWindow.getHeight() / 2);
        setX(parentWindow.getWidth() / 2);

        setParentEffect(parentWindow);

        // After showing, the stage has its real size. The onShow hook runs first, and then the
        // position is computed again.
        setOnShown(new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent event) {
                onShow();
                recenter();
            }
        });

        // Both this add and the remove in close lock the same shared list, so changes made by
        // different dialogs do not interleave. When the list is null, the dialog is not tracked.
        if (MainController.openedPopup != null) {
            synchronized (MainController.openedPopup) {
                MainController.openedPopup.add(this);
            }
        }
    }

    @Override
    public boolean showDialog(boolean wait) {
        initDialog();

        // With wait false, the call returns before any CLOSE event can arrive.
        if (wait) {
            showAndWait();
        } else {
            show();
        }

        // Returns true only when the stored answer is OK. A dialog closed without a CLOSE event
        // keeps a null answer and yields false.
        return this.getAnswer() == EnumDialogAnswer.OK;
    }

    @Override
    public void close() {
        // Clears the blur added by setParentEffect; a dialog never shown has no owner and no blur.
        if (this.getOwner() != null) {
            removeParentEffect(this.getOwner());
        }

        if (MainController.openedPopup != null) {
            synchronized (MainController.openedPopup) {
                MainController.openedPopup.remove(this);
            }
        }

        super.close();
    }

    /**
     * @return the answer
     */
    @Override
    public EnumDialogAnswer getAnswer() {
        return answer;
    }

    @Override
    public Object getController() {
        return this.controller;
    }

    /**
     * Hook for subclasses, called from the onShown handler before the stage is recentered. It does
     * nothing here.
     */
    protected void onShow() {
        return;
    }

    /**
     * Replaces any effect already on the owner's root with a blur. removeParentEffect later sets
     * the effect to null.
     */
    protected void setParentEffect(final Window parent) {
        parent.getScene().getRoot().setEffect(new BoxBlur());
    }

    protected void removeParentEffect(final Window parent) {
        parent.getScene().getRoot().setEffect(null);
    }

    protected void recenter() {
        this.sizeToScene();
        Window parent = this.getOwner();

        // Example: a parent at x 100 with width 800 and a dialog 200 wide gives x = 100 + 400 -
        // 100 = 400, centering the dialog.
        setX(parent.getX() + (parent.getWidth() / 2) - getWidth() / 2);
        setY(parent.getY() + (parent.getHeight() / 2) - getHeight() / 2);
    }

    @Override
    public void closeDialog() {
        // Goes through the overridden close, so the blur and the popup tracking are undone.
        close();
    }
}
