package br.org.welmeno.nhs.common.communication.snmp;

/**
 * O monitor já mantém uma conexão SNMP com o agente informado.
 */
public class SNMPAlreadyConnectedException extends Exception {

	private static final long serialVersionUID = 6021937431145388012L;

	/**
	 * Checked, so every caller must handle an already open connection.
	 */
	public SNMPAlreadyConnectedException(String message) {
		super(message);
	}
}
