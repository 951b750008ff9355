/*
 * Checked exception for database failures in this package: GenericDAO.findAll wraps any query
 * error in it, and the NobreakDAO update methods declare it. Every constructor only forwards its
 * arguments to Exception.
 */
package br.org.welmeno.nhs.common.persistence.dao;

public class NHSDatabaseException extends Exception {
	private static final long serialVersionUID = 5388176187391096511L;

	public NHSDatabaseException() {
		super();
	}

	public NHSDatabaseException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

	public NHSDatabaseException(String message, Throwable cause) {
		super(message, cause);
	}

	public NHSDatabaseException(String message) {
		super(message);
	}

	public NHSDatabaseException(Throwable cause) {
		super(cause);
	}

}
