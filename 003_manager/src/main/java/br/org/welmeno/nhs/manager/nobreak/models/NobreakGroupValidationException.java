/*
 * Checked exception that carries no message and reports why a group name was rejected through two
 * independent flags; the validator sets them before throwing, and both can be true at once.
 */
package br.org.welmeno.nhs.manager.nobreak.models;

public class NobreakGroupValidationException extends Exception {
	
	public NobreakGroupValidationException() {
		super();
	}

	private static final long serialVersionUID = 7879463320793715992L;
	
	private boolean invalidName;
	private boolean nameInUse;

	public boolean isInvalidName() {
		return invalidName;
	}

	public void setInvalidName(boolean invalidName) {
		this.invalidName = invalidName;
	}

	public boolean isNameInUse() {
		return nameInUse;
	}

	public void setNameInUse(boolean nameInUse) {
		this.nameInUse = nameInUse;
	}
	
	
}
