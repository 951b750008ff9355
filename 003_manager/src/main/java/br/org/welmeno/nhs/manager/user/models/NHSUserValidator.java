/*
 * Checks the edited fields of a user form against a user model and, only when every check passes,
 * copies the new values into the model and encrypts a non-empty password. Each check runs no
 * matter what failed before it and sets its own flag on one shared exception, which is thrown at
 * the end, so the caller gets all errors at once. Email and login also get a uniqueness lookup
 * through NHSController, but only after their format checks pass.
 */
package br.org.welmeno.nhs.manager.user.models;

import br.org.welmeno.nhs.common.controller.NHSController;
import br.org.welmeno.nhs.common.domain.user.EnumUserRole;
import br.org.welmeno.nhs.common.domain.user.NHSUser;
import br.org.welmeno.nhs.common.security.KeyCypher;
import br.org.welmeno.nhs.manager.common.util.DataValidator;

public class NHSUserValidator {

	public static void validate(NHSUser model, String newName, String newPhone, String newPassword, String newPasswordRepeat,
			String newEmail, EnumUserRole newRole, String newLogin) throws NHSUserValidationException {
		
		NHSUserValidationException ex = new NHSUserValidationException();
		
		boolean failed = false;

		boolean isValidName = DataValidator.validateRequired(newName) && DataValidator.validateMaxLength(newName);
		
		if (!isValidName) {
			ex.setInvalidName(true);
			failed = true;
		}
		
		// An empty password passes only when the model already has an id, so an existing user can
		// keep its password. Example: id 5 and "" pass, while a null id with "" fails.
		boolean isValidPassword = DataValidator.validateMaxLength(newPassword) &&
				(model.getId() != null || DataValidator.validateRequired(newPassword));

		if (!isValidPassword) {
			ex.setInvalidPassword(true);
			failed = true;
		}
		
		// This check does not depend on isValidPassword, so a mismatch is reported even when the
		// password itself also failed.
		boolean isConfirmPassword = DataValidator.validatePassword(newPassword, newPasswordRepeat);
		
		if (!isConfirmPassword) {
			ex.setConfirmInvalidPassword(true);
			failed = true;
		}
		
		boolean isValidRole = newRole != null;
		
		if (!isValidRole) {
			ex.setInvalidRole(true);
			failed = true;
		}
		
		boolean isValidEmail = DataValidator.validateRequired(newEmail) &&
									   DataValidator.validateMaxLength(newEmail) &&
									   DataValidator.validateEmail(newEmail);
		if (!isValidEmail) {
			ex.setInvalidEmail(true);
			failed = true;
		} else {
			// validateUnique accepts a match that is the model's own record, so saving a user
			// without changing its email passes.
			boolean isUniqueEmail = validateUnique(model,
					NHSController.getByField(NHSUser.class, "email", newEmail));
			if (!isUniqueEmail) {
				ex.setEmailInUse(true);
				failed = true;
			}
		}
		boolean isValidLogin = DataValidator.validateRequired(newLogin) && DataValidator.validateMaxLength(newLogin);
		
		if (!isValidLogin) {
			ex.setInvalidLogin(true);
			failed = true;
		} else {
			boolean isUniqueLogin = validateUnique(model,
					NHSController.getByField(NHSUser.class, "login", newLogin));
			if (!isUniqueLogin) {
				ex.setLoginInUse(true);
				failed = true;
			}
		}
		
		boolean isValidPhone = DataValidator.validateMaxLength(newPhone) && DataValidator.validatePhone(newPhone);
		
		// An empty phone is accepted, because the flag is set only for a non-empty value. newPhone
		// must not be null, since isEmpty is called on it.
		if (!newPhone.isEmpty() && !isValidPhone) {
			ex.setInvalidPhone(true);
			failed = true;
		}
		
		if (!failed) {
			model.setEmail(newEmail);
			model.setName(newName);
			model.setUserRole(newRole);
			model.setPhone(newPhone);
			model.setLogin(newLogin);
			// An empty password leaves the stored password as it is. newPassword must not be null
			// here.
			if (!newPassword.isEmpty()) {
				model.setPassword(KeyCypher.encrypt(newPassword));
			}
		} else {
			throw ex;
		}
	}
	
	/**
	 * A value is unique when no user holds it, or when the user who holds it has the model's id.
	 * For a new model with a null id, any match fails, because equals(null) is false.
	 */
	private static boolean validateUnique(NHSUser model, NHSUser existingUser) {
		return existingUser == null || existingUser.getId().equals(model.getId());
	}
}
