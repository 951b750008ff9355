package br.org.welmeno.nhs.manager.notification.controllers;

import br.org.welmeno.nhs.manager.common.controllers.DialogInputController;
import br.org.welmeno.nhs.manager.common.events.TextMaskListener;
import br.org.welmeno.nhs.manager.common.util.DataValidator;

import java.net.URL;
import java.util.ResourceBundle;

public class DialogNewPhoneController extends DialogInputController {

	@Override
	public void initialize(URL fxmlFileLocation, ResourceBundle resources) {
		super.initialize(fxmlFileLocation, resources);
		// The mask formats digits as a two-digit area code followed by a four-digit and a
		// four-digit group; with an eleventh digit the listener moves the dash: (81) 98765-4321.
		fxInputText.textProperty().addListener(new TextMaskListener(fxInputText, "(##) ####-#####"));
	}

	@Override
	protected boolean validate() {
		// The masked text, including its punctuation, is what both checks receive.
		String newPhone = getInput();
		return DataValidator.validateMaxLength(newPhone) && DataValidator.validatePhone(newPhone);
	}
}
