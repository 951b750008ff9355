/*
 * Builds one row of the computer list from ComputerLine.fxml, with this object as both FXML root
 * and controller, and shows the hostname, OS description and script path. Edit runs a modal dialog
 * and then saves the model. Delete only fires a REMOVE event. Both report to ancestors by firing a
 * ComputerListEvent from the clicked node. Test asks the computer's control-channel server for a
 * shutdown inside a Task, framed by a loading dialog that shouldShowProgress opens first and
 * closes in either outcome.
 */
package br.org.welmeno.nhs.manager.computer.controls;

import br.org.welmeno.nhs.common.communication.control.ControlChannelClientHandler;
import br.org.welmeno.nhs.common.communication.control.ControlChannelUtil;
import br.org.welmeno.nhs.common.controller.NHSController;
import br.org.welmeno.nhs.common.domain.computer.Computer;
import br.org.welmeno.nhs.common.domain.computer.EnumShutdownAction;
import br.org.welmeno.nhs.common.util.RunnableCoordinator;
import br.org.welmeno.nhs.manager.common.controls.IModalDialog;
import br.org.welmeno.nhs.manager.common.controls.ModalDialogFactory;
import br.org.welmeno.nhs.manager.computer.controllers.DialogComputerController;
import br.org.welmeno.nhs.manager.computer.events.ComputerListEvent;
import br.org.welmeno.nhs.manager.util.JavaFXUtil;

import java.io.IOException;

import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

public class ComputerLineControl extends HBox {

    /**
     * Same instance that the edit dialog receives and that save and the fired events carry.
     */
    private Computer model;

    @FXML
    private Label fxHostname;
    @FXML
    private Label fxSO;
    @FXML
    private Label fxArquivoScript;
    @FXML
    private Button fxTest;
    @FXML
    private Button fxEdit;
    @FXML
    private Button fxDelete;

    /**
     * Built lazily and reset to null after closing, so each test run gets a fresh dialog.
     */
    private IModalDialog loading;

    public ComputerLineControl(Computer model) {
        FXMLLoader fxmlLoader = JavaFXUtil.getLoader("/br/org/welmeno/nhs/manager/computer/views/ComputerLine.fxml");
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(this);
        try {
            fxmlLoader.load();
        } catch (IOException exception) {
            throw new RuntimeException(exception);
        }
        fxTest.setOnAction(JavaFXUtil.createEventHandler(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                handleTest(event);
            }
        }, false));
        fxEdit.setOnAction(JavaFXUtil.createEventHandler(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                handleEdit(event);
            }
        }, false));
        fxDelete.setOnAction(JavaFXUtil.createEventHandler(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                handleDelete(event);
            }
        }));

        setModel(model);
    }

    private void setModel(final Computer model) {
        this.model = model;
        fxHostname.setText(model.getHostname());
        fxSO.setText(model.getTypeSO().getDescription());
        fxArquivoScript.setText(model.getScriptPath());
    }

    /**
     * Hands the row's own model to the dialog controller, so the instance saved afterwards is the
     * one the dialog was given.
     */
    public void handleEdit(ActionEvent event) {
        IModalDialog editComputerPopup = ModalDialogFactory.getInstance().build("/br/org/welmeno/nhs/manager/computer/views/DialogComputer.fxml", "/styles/javafx.css");
        DialogComputerController controller = (DialogComputerController) editComputerPopup.getController();
        controller.setDialog(editComputerPopup);
        controller.setModel(model);
        // Save, event and success dialog run only when the dialog returns true. If save throws,
        // the failure dialog is shown and no UPDATE is fired.
        if (editComputerPopup.showDialog(true)) {
            try {
                NHSController.save(model);
                ((Node) event.getSource()).fireEvent(new ComputerListEvent(ComputerListEvent.UPDATE, model));
                IModalDialog successDialog = ModalDialogFactory.getInstance().build("/br/org/welmeno/nhs/manager/computer/views/DialogEditComputerSuccess.fxml", "/styles/javafx.css");
                successDialog.showDialog(true);
            } catch (Exception e) {
                e.printStackTrace();
                IModalDialog failedDialog = ModalDialogFactory.getInstance().build("/br/org/welmeno/nhs/manager/computer/views/DialogEditComputerFailed.fxml", "/styles/javafx.css");
                failedDialog.showDialog(true);
            }
        }
    }

    /**
     * Removes nothing itself; it only fires REMOVE from the clicked node for a handler higher in
     * the scene graph.
     */
    public void handleDelete(ActionEvent event) {
        ((Node) event.getSource()).fireEvent(new ComputerListEvent(ComputerListEvent.REMOVE, model));
    }

    /**
     * Progress is shown before the task starts, so both succeeded and failed must close it.
     */
    public void handleTest(ActionEvent event) {
        shouldShowProgress(true);

        Task<Void> task = new Task<Void>() {
            @Override
            protected Void call() throws Exception {
                // Envia comando para o servidor no computador referente ao evento.
                ControlChannelClientHandler handler = ControlChannelUtil.findServer(model.getHostname());
                // A missing server handler and a refused request both become an exception, which
                // moves the task to the failed state.
                if (handler == null || !handler.requestShutdown(model.getId())) {
                    throw new Exception();
                }
                return null;
            }

            @Override
            protected void succeeded() {
                // Task calls succeeded and failed on the JavaFX Application Thread, so they can
                // close the loading dialog and build result dialogs directly.
                super.succeeded();
                shouldShowProgress(false);
                IModalDialog resultDialog = ModalDialogFactory.getInstance().build("/br/org/welmeno/nhs/manager/computer/views/DialogShutdownTestSuccess.fxml", "/styles/javafx.css");
                // HIBERNAR gives the hibernation message; every other shutdown action gives the
                // shutdown message.
                if (model.getShutdownAction().equals(EnumShutdownAction.HIBERNAR)) {
                    resultDialog.setMessage("HIBERNAÇÃO TESTADA COM SUCESSO!");
                } else {
                    resultDialog.setMessage("DESLIGAMENTO TESTADO COM SUCESSO!");
                }
                resultDialog.showDialog(true);
            }

            @Override
            protected void failed() {
                super.failed();
                shouldShowProgress(false);
                IModalDialog resultDialog = ModalDialogFactory.getInstance().build("/br/org/welmeno/nhs/manager/computer/views/DialogShutdownTestError.fxml", "/styles/javafx.css");
                resultDialog.showDialog(true);
            }
        };

        RunnableCoordinator.executeOnce(task);
    }

    /**
     * true shows the dialog with showDialog(false); false closes it and clears the field, so a
     * later true builds a new one.
     */
    private void shouldShowProgress(boolean value) {
        if (loading == null) {
            loading = ModalDialogFactory.getInstance().build("/br/org/welmeno/nhs/manager/nobreak/views/loading.fxml", "/styles/javafx.css");
        }
        if (value) {
            loading.showDialog(false);
        } else {
            if (loading != null) {
                loading.closeDialog();
                loading = null;
            }
        }
    }

}
