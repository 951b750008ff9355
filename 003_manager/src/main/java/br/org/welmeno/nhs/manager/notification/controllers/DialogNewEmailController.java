/*
 * Dialog controller that accepts the input text as an email address. getEmail returns null until
 * validate has accepted some text, and after that it returns the last address accepted.
 */
package br.org.welmeno.nhs.manager.notification.controllers;

import br.org.welmeno.nhs.manager.common.controllers.DialogInputController;
import br.org.welmeno.nhs.manager.common.util.DataValidator;

public class DialogNewEmailController extends DialogInputController {

	private String email;

	@Override
	protected boolean validate() {
		boolean ret = false;
		if (DataValidator.validateEmail(fxInputText.getText())){
			email = fxInputText.getText();
			ret = true;
		} 
		return ret;
	}

	public String getEmail(){
		return email;
	}


}
