/*
 * Checks the text typed in the password-recovery dialog before it is accepted. The text must pass
 * the required and email-format checks, parse as a strict internet address, and match the email
 * field of a stored NHSUser. On a match the user is kept for getUser and validate returns true;
 * otherwise a message is shown and false is returned.
 */
package br.org.welmeno.nhs.manager.user.controllers;

import br.org.welmeno.nhs.common.controller.NHSController;
import br.org.welmeno.nhs.common.domain.user.NHSUser;
import br.org.welmeno.nhs.manager.common.controllers.DialogInputController;
import br.org.welmeno.nhs.manager.common.util.DataValidator;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

public class DialogRecoverPasswordController extends DialogInputController {
	private NHSUser user;
	
	@Override
	protected boolean validate() {
		boolean ret = false;
		try {
			String email = fxInputText.getText();
			
			boolean isValidateEmail = DataValidator.validateRequired(email) 
					&& DataValidator.validateEmail(email);

			if (isValidateEmail) {
				// Passing true makes the parse strict, so an address the format check let through
				// can still be rejected here.
				InternetAddress.parse(email, true);//Simple parse validation
				user=NHSController.getByField(NHSUser.class, "email", email);
						
				if (user!=null) {
					ret = true;
				} else {
					fxErrorMsg.setText("ENDEREÇO DE E-MAIL NÃO CADASTRADO");
				}
			} else {
				fxErrorMsg.setText("FORMATAÇÃO DE EMAIL INVÁLIDA!");
			}
		} catch (AddressException e) {
			//Do nothing
		}
		return ret;
	}

	public NHSUser getUser() {
		return user;
	}
}
