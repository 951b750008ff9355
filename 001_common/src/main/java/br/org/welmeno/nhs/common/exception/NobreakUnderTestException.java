package br.org.welmeno.nhs.common.exception;

/**
 * Já existe um teste de bateria em execução para o nobreak.
 */
public class NobreakUnderTestException extends Exception {

	private static final long serialVersionUID = -4205180973564829113L;

	/**
	 * No message or cause; the exception type alone carries the meaning.
	 */
	public NobreakUnderTestException() {
		super();
	}
}
