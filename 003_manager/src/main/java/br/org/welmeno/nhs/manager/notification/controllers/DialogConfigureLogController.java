/*
 * Dialog controller that reads a positive whole number from the text field and a time entry from a
 * combo box, and returns the number multiplied by that entry's value.
 */
package br.org.welmeno.nhs.manager.notification.controllers;

import br.org.welmeno.nhs.manager.common.controllers.DialogInputController;
import br.org.welmeno.nhs.manager.common.events.TextMaskListener;
import br.org.welmeno.nhs.manager.notification.models.EnumLogConfigurationTime;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;

public class DialogConfigureLogController extends DialogInputController {
	
	@FXML
	private ComboBox<EnumLogConfigurationTime> fxInputCombo;
	private Integer logConfigurationTime;
	
	@Override
	public void initialize(URL fxmlFileLocation, ResourceBundle resources) {
		super.initialize(fxmlFileLocation, resources);
		fxInputCombo.setItems(FXCollections.observableArrayList(EnumLogConfigurationTime.values()));
		// Selecting index 0 gives the combo a starting value, which getLogConfigurationTime reads
		// without a null check.
		fxInputCombo.getSelectionModel().clearAndSelect(0);
		fxInputText.textProperty().addListener(new TextMaskListener(fxInputText, "###"));
	}

	@Override
	protected boolean validate() {
		boolean result = false;
		try {
			logConfigurationTime = Integer.valueOf(fxInputText.getText());
			// Text that does not parse, empty text included, makes validate return false; zero and
			// negative numbers parse but are rejected.
			result = logConfigurationTime > 0;
		} catch (Exception e) {
			result = false;
		}
		return result;
	}
	
	public Integer getLogConfigurationTime() {
		// Requires an earlier validate call that parsed the text; before that the field is null
		// and unboxing it throws. Example: text 5 with an entry whose value is 60 gives 300.
		Integer time = fxInputCombo.getValue().getValue();
		return logConfigurationTime * time;
	}
	
	public void setConfigurationTime(int value){
		// Only the text is filled in; the combo keeps its selection, so the value is later
		// multiplied by that entry.
		fxInputText.setText(String.valueOf(value));
	}

}
