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

/**
 * Controller class for DialogInfo.fxml.
 * It's responsible to show a dialog to info data.
 */
public class DialogInfoController implements Initializable {
	@FXML
	protected Label fxTitle;
	@FXML
	protected Label fxMessage;
	@FXML
	private Button fxBtnOk;

	/**
	 * Initialises the controller class.
	 */
	public void initialize(URL location, ResourceBundle resources) {
		this.fxBtnOk.setOnAction(JavaFXUtil.createEventHandler(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				handleOk(event);
			}
		}));
	}

	public void handleOk(ActionEvent event) {
		// Invoke modal dialog close
		Node source = (Node) event.getSource();
		source.fireEvent(new ModalDialogEvent(ModalDialogEvent.CLOSE, EnumDialogAnswer.OK));
	}

	/**
	 * Sets the message label
	 * @param msg
	 */
	public void setMessage(String msg) {
		if (msg != null && this.fxMessage != null) {
			this.fxMessage.setText(msg);
		}
	}

	/**
	 * Sets the title label
	 * @param title
	 */
	public void setTitle(String title) {
		if (title != null && this.fxTitle != null) {
			this.fxTitle.setText(title);
		}
	}
}
