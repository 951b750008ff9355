/*
 * Builds one row of the event configuration list. The constructor loads
 * EventConfigurationLine.fxml with this object as both root and controller, then copies the given
 * NotificationConfiguration's description and four flags into the label and checkboxes. Any field
 * the model reports as read-only keeps its value but ignores user input. updateModel writes all
 * four checkboxes back into that same model object.
 */
package br.org.welmeno.nhs.manager.event.controls;

import br.org.welmeno.nhs.common.domain.notification.NotificationConfiguration;
import br.org.welmeno.nhs.manager.util.JavaFXUtil;

import java.io.IOException;

import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;

public class EventConfigurationLineControl extends HBox{
	
	// ******************
	// Declarações privadas
	// ******************

	private NotificationConfiguration model;
	
	// ******************
	// Elementos da view
	// ******************
	@FXML
	private CheckBox fxChkEmail;
	@FXML
	private CheckBox fxChkSMS;
	@FXML
	private CheckBox fxChkLog;
	@FXML
	private CheckBox fxChkPopup;
	@FXML
	private Label fxLblDescription;
	
	// ******************
	// Construtores
	// ******************
	public EventConfigurationLineControl(NotificationConfiguration evt) {
		FXMLLoader fxmlLoader = JavaFXUtil
				.getLoader("/br/org/welmeno/nhs/manager/event/views/EventConfigurationLine.fxml");
		
		// Root and controller must be set before load() so the FXML content attaches to this HBox
		// and the @FXML fields get injected; an IOException is rethrown unchecked.
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(this);

		try {
			fxmlLoader.load();
		} catch (IOException exception) {
			throw new RuntimeException(exception);
		}
		
		// Assigned only after load, because updateComponent reads the injected controls.
		model = evt;
		updateComponent();
	}
	
	// ******************
	// Metodos privados
	// ******************


	private void updateComponent() {
		fxLblDescription.setText(model.getEvent().getDescription());
		fxChkEmail.setSelected(model.isEmail());
		fxChkLog.setSelected(model.isLog());
		fxChkPopup.setSelected(model.isPopup());
		fxChkSMS.setSelected(model.isSms());
		
		if(model.isFieldReadOnly(NotificationConfiguration.NotificationConfigurationFields.EMAIL)){
			disableCheckbox(fxChkEmail);
		}
		
		if(model.isFieldReadOnly(NotificationConfiguration.NotificationConfigurationFields.LOG)){
			disableCheckbox(fxChkLog);
		}
		
		if(model.isFieldReadOnly(NotificationConfiguration.NotificationConfigurationFields.POPUP)){
			disableCheckbox(fxChkPopup);
		}
		
		if(model.isFieldReadOnly(NotificationConfiguration.NotificationConfigurationFields.SMS)){
			disableCheckbox(fxChkSMS);
		}
	}
	
	/**
	 * Consumes every key and mouse event in the filter phase, before the checkbox can react, so
	 * the value cannot be toggled even though setDisable is never called.
	 */
	private void disableCheckbox(CheckBox checkbox) {
		checkbox.addEventFilter(KeyEvent.ANY, new EventHandler<KeyEvent>() {
		    @Override
		    public void handle(KeyEvent evt) {
		        evt.consume();
		    }
		});
		
		checkbox.addEventFilter(MouseEvent.ANY, new EventHandler<MouseEvent>() {
		    @Override
		    public void handle(MouseEvent evt) {
		        evt.consume();
		    }
		});
	}
	
	// ******************
	// Metodos publicos
	// ******************

	public void updateModel(){
		// Read-only flags are written too; their value is unchanged because input to those boxes
		// was blocked.
		model.setEmail(fxChkEmail.isSelected());
		model.setLog(fxChkLog.isSelected());
		model.setPopup(fxChkPopup.isSelected());
		model.setSms(fxChkSMS.isSelected());
	}
	
}
