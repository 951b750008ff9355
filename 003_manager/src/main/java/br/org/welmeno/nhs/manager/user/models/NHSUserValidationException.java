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
	private boolean emailInUse;
	private boolean loginInUse;

	public boolean isInvalidName() {
		return invalidName;
	}
	public void setInvalidName(boolean b) {
		this.invalidName = b;
	}
	public boolean isInvalidPhone() {
		return invalidPhone;
	}
	public void setInvalidPhone(boolean b) {
		this.invalidPhone = b;
	}
	public boolean isInvalidPassword() {
		return invalidPassword;
	}
	public boolean isConfirmInvalidPassword() {
		return invalidConfirmPassword;
	}
	public void setInvalidPassword(boolean b) {
		this.invalidPassword = b;
	}
	public void setConfirmInvalidPassword(boolean b) {
		this.invalidConfirmPassword = b;
	}
	public boolean isInvalidEmail() {
		return invalidEmail;
	}
	public void setInvalidEmail(boolean b) {
		this.invalidEmail = b;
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
