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
import javafx.scene.control.TextField;

/**
 * Controller class for DialogInput.fxml.
 * It's responsible to show a dialog to input data.
 */
public abstract class DialogInputController implements Initializable
{

	@FXML
	protected Label fxErrorMsg;
	
	@FXML
	protected TextField fxInputText;
	
	@FXML
	protected Button fxBtnOk;
	
	@FXML
	protected Button fxBtnCancel;
	
	/**
	 * Initialises the controller class.
	 */
	@Override
	public void initialize(URL fxmlFileLocation, ResourceBundle resources)
	{
	    // The assertions only run when the JVM is started with assertions enabled.
	    assert fxErrorMsg != null : "fx:id=\"fxErrorMsg\" was not injected: check your FXML file.";
	    assert fxInputText != null : "fx:id=\"fxInputText\" was not injected: check your FXML file.";

        this.fxBtnCancel.setOnAction(JavaFXUtil.createEventHandler(new EventHandler<ActionEvent>()
        {
            @Override
            public void handle(ActionEvent event)
            {
                handleCancel(event);
            }
        }));

        this.fxBtnOk.setOnAction(JavaFXUtil.createEventHandler(new EventHandler<ActionEvent>()
        {
            @Override
            public void handle(ActionEvent event)
            {
                handleOk(event);
            }
        }));
	}
	
	
	public void handleCancel(ActionEvent event) {
		// Invoke modal dialog close
		Node source = (Node)event.getSource(); 
		source.fireEvent(new ModalDialogEvent(ModalDialogEvent.CLOSE, EnumDialogAnswer.CANCEL));
	}
	
	/**
	 * Subclasses decide validity. On failure the dialog stays open, shows the error label and
	 * selects the text so typing replaces it.
	 */
	public void handleOk(ActionEvent event) 
	{
		// Invoke modal dialog close
		// delegate the responsibility for each implementation of DialogInputController
		// to implement the validation
		if(validate())
		{
			this.fxErrorMsg.setVisible(false);
			Node source = (Node)event.getSource(); 
			source.fireEvent(new ModalDialogEvent(ModalDialogEvent.CLOSE, EnumDialogAnswer.OK));
		}else
		{
			this.fxErrorMsg.setVisible(true);
			this.fxInputText.selectAll();
		}
	}
	
	/**
	 * Get the input text 
	 * @return
	 */
	public String getInput()
	{
		// Returns the raw field text, unvalidated; only meaningful after handleOk accepted it.
		return this.fxInputText.getText();
	}
	
	/**
	 * Abstract method to be implemented by the creator class responsible to validate the input
	 * @return
	 */
	protected abstract boolean validate();
}
