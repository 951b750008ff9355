/*
 * Dialog controller that accepts the input text as a host. getHost returns null until validate has
 * accepted some text, and after that it returns the last host accepted.
 */
package br.org.welmeno.nhs.manager.notification.controllers;

import br.org.welmeno.nhs.manager.common.controllers.DialogInputController;
import br.org.welmeno.nhs.manager.common.util.DataValidator;

public class DialogNewHostController extends DialogInputController {

	private String host;

	@Override
	protected boolean validate() {
		boolean ret = false;
		if (DataValidator.validateHost(fxInputText.getText())){
			host = fxInputText.getText();
			ret = true;
		} 
		return ret;
	}

	public String getHost(){
		return host;
	}


}
