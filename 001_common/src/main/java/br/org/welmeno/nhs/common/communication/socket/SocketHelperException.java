/*
 * Checked exception handed to SocketHelperListener.onError, carrying the helper and its host;
 * every construction in SocketHelper passes null for the serial number and sets no message.
 */
package br.org.welmeno.nhs.common.communication.socket;

import java.net.URI;

public class SocketHelperException extends Exception {

	private static final long serialVersionUID = -6446745811379532944L;
	
	private SocketHelper socketHelper;
	private String nobreakSerialNumber;
	private URI host;
	
	public SocketHelperException(SocketHelper socketHelper, URI host, String nobreakSerialNumber) {
		this.socketHelper = socketHelper;
		this.host = host;
		this.nobreakSerialNumber = nobreakSerialNumber;
	}

	public SocketHelper getSocketHelper() {
		return socketHelper;
	}

	public String getNobreakSerialNumber() {
		return nobreakSerialNumber;
	}

	public URI getHost() {
		return host;
	}
	
}
