/*
 * Controls a confirm dialog. setText fills the message label. The OK and Cancel buttons each close
 * the dialog by firing ModalDialogEvent.CLOSE from the clicked button, carrying OK or CANCEL as
 * the answer.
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

/**
 * Dialog confirm controller.
 */
public class DialogConfirmController implements Initializable {
	
	@FXML
	private Label fxText;
	@FXML
	private Button fxBtnOk;
	@FXML
	private Button fxBtnCancel;
	
	/**
	 * Initialises the controller class.
	 */
	public void initialize(URL url, ResourceBundle rb) {

        fxBtnCancel.setOnAction(JavaFXUtil.createEventHandler(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				handleCancel(event);
			}
		}));

        fxBtnOk.setOnAction(JavaFXUtil.createEventHandler(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				handleOk(event);
			}
		}));

	}	
	
	/**
	 * The event source must be a Node for the cast to work. The answer is CANCEL.
	 */
	public void handleCancel(ActionEvent event) {
		// Invoke modal dialog close
		Node source = (Node)event.getSource(); 
		source.fireEvent(new ModalDialogEvent(ModalDialogEvent.CLOSE, EnumDialogAnswer.CANCEL));
	}
	
	public void handleOk(ActionEvent event) {
		// Invoke modal dialog close
		Node source = (Node)event.getSource(); 
		source.fireEvent(new ModalDialogEvent(ModalDialogEvent.CLOSE, EnumDialogAnswer.OK));
	}

	/**
	 * Sets the dialog message.
	 * @param text
	 */
	public void setText(String text) {
		// fxText is injected by FXML, so calling this before the view is loaded throws a
		// NullPointerException.
		this.fxText.setText(text);
	}
}
