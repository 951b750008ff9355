package br.org.welmeno.nhs.common.communication.rest;

/**
 * Services exchanged with the monitor over the socket. The code is the method name on the wire,
 * the same on both sides, and equals the constant name.
 */
public enum EnumService {

	// pedidos do gerenciador ao monitor
	ADD_NOBREAK,
	CONNECT,
	EXEC_COMMAND,
	LIST_NOBREAK,
	NOTIFY,
	PING,
	POLLING,
	POLLING_TEST,
	SEND_SMS,
	VALIDATE,

	// pedidos do monitor ao gerenciador
	NOBREAKS_CONNECTED,
	NOBREAK_RECONNECTED,
	NOBREAK_NOTIFICATION;

	public String getCode() {
		// The wire code is the constant name, so renaming a constant changes the protocol on both
		// sides.
		return name();
	}

	/**
	 * Returns null for a null or unknown code.
	 */
	public static EnumService getService(String code) {
		for (EnumService service : values()) {
			// Calling equals on the constant's code keeps a null argument from throwing.
			if (service.getCode().equals(code)) {
				return service;
			}
		}
		return null;
	}
}
