/*
 * Carries one boolean flag per user-form check, so a single thrown exception can report every
 * failed field at once instead of only the first. All flags start false, and NHSUserValidator only
 * ever sets them to true.
 */
package br.org.welmeno.nhs.manager.user.models;

public class NHSUserValidationException extends Exception {

	private static final long serialVersionUID = -6348972160630357135L;
	
	private boolean invalidName;
	private boolean invalidLogin;
	private boolean invalidPhone;
	private boolean invalidPassword;
	private boolean invalidConfirmPassword;
	private boolean invalidEmail;
	private boolean invalidRole;
	/**
	 * These two flags differ from the invalid ones: NHSUserValidator sets them only when the value
	 * is well formed but already belongs to another user record.
	 */
	private boolean emailInUse;
	private boolean loginInUse;

	/**
	 * Each getter returns its flag unchanged; a flag never set reads false and means that check
	 * passed or was not run.
	 */
	public boolean isInvalidName() {
		return invalidName;
	}
	public void setInvalidName(boolean invalidName) {
		this.invalidName = invalidName;
	}
	public boolean isInvalidPhone() {
		return invalidPhone;
	}
	public void setInvalidPhone(boolean invalidPhone) {
		this.invalidPhone = invalidPhone;
	}
	public boolean isInvalidPassword() {
		return invalidPassword;
	}
	/**
	 * This accessor and its setter pair with invalidConfirmPassword even though their names don't
	 * follow the field's name.
	 */
	public boolean isConfirmInvalidPassword() {
		return invalidConfirmPassword;
	}
	public void setInvalidPassword(boolean invalidPassword) {
		this.invalidPassword = invalidPassword;
	}
	public void setConfirmInvalidPassword(boolean invalidConfirmPassword) {
		this.invalidConfirmPassword = invalidConfirmPassword;
	}
	public boolean isInvalidEmail() {
		return invalidEmail;
	}
	public void setInvalidEmail(boolean invalidEmail) {
		this.invalidEmail = invalidEmail;
	}
	public boolean isInvalidRole() {
		return invalidRole;
	}
	public void setInvalidRole(boolean invalidRole) {
		this.invalidRole = invalidRole;
	}
	public boolean isInvalidLogin() {
		return invalidLogin;
	}
	public void setInvalidLogin(boolean invalidLogin) {
		this.invalidLogin = invalidLogin;
	}
	public boolean isEmailInUse() {
		return emailInUse;
	}
	public void setEmailInUse(boolean emailInUse) {
		this.emailInUse = emailInUse;
	}
	public boolean isLoginInUse() {
		return loginInUse;
	}
	public void setLoginInUse(boolean loginInUse) {
		this.loginInUse = loginInUse;
	}
	
	
	
}
