package br.org.welmeno.nhs.common.exception;

/**
 * O monitor informou que o nobreak já está cadastrado.
 */
public class NobreakAlreadyExistsException extends Exception {

	private static final long serialVersionUID = 3874410316470523301L;

	/**
	 * No message or cause; the exception type alone carries the meaning.
	 */
	public NobreakAlreadyExistsException() {
		super();
	}
}
