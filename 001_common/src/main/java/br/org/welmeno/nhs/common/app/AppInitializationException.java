package br.org.welmeno.nhs.common.app;

/**
 * Falha que impede a inicialização da aplicação (configuração ausente, banco inacessível).
 */
public class AppInitializationException extends Exception {

	private static final long serialVersionUID = -2139046658230781467L;

	public AppInitializationException(String message) {
		super(message);
	}

	/**
	 * Keeps the underlying failure, such as a database error, as the cause.
	 */
	public AppInitializationException(String message, Throwable cause) {
		super(message, cause);
	}
}
