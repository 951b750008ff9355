/*
 * Backs a notification popup with a title label, a body label and an OK button. The button closes
 * the dialog by firing ModalDialogEvent.CLOSE with answer OK from the clicked button.
 */
package br.org.welmeno.nhs.manager.common.controllers;

import br.org.welmeno.nhs.manager.common.events.ModalDialogEvent;
import br.org.welmeno.nhs.manager.common.models.EnumDialogAnswer;
import br.org.welmeno.nhs.manager.util.JavaFXUtil;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;

public class DialogNotificationPopupController implements Initializable
{

    @FXML protected Label fxBody;

    @FXML protected Label fxTitle;

    @FXML protected Button fxBtOk;

    /**
     * Initialises the controller class.
     */
    public void initialize(final URL url, final ResourceBundle rb)
    {

        fxBtOk.setOnAction(JavaFXUtil.createEventHandler(new EventHandler<ActionEvent>()
        {
            @Override
            public void handle(ActionEvent event)
            {
                handleOk(event);
            }
        }, false));

    }

    public void handleOk(final ActionEvent event)
    {
        // Invoke modal dialog close
        Node source = (Node) event.getSource();
        source.fireEvent(new ModalDialogEvent(ModalDialogEvent.CLOSE, EnumDialogAnswer.OK));
    }

    public void setTitle(final String title)
    {
        // No null check is made here, unlike other dialog controllers, and fxTitle must already be
        // injected by FXML.
        this.fxTitle.setText(title);
    }

    public void setBody(final String body)
    {
        this.fxBody.setText(body);
        // Laying out the parent right away makes its size reflect the new body text now, rather
        // than at the next layout pass.
        fxBody.getParent().layout();
    }
}
