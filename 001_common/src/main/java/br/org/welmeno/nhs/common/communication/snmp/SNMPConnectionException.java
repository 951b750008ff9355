package br.org.welmeno.nhs.common.communication.snmp;

/**
 * O monitor não conseguiu se conectar ao agente SNMP (IP, comunidade ou versão incorretos).
 */
public class SNMPConnectionException extends Exception {

	private static final long serialVersionUID = -7733164419921466370L;

	/**
	 * Carries only a message, with no cause attached.
	 */
	public SNMPConnectionException(String message) {
		super(message);
	}
}
