package br.org.welmeno.nhs.common.communication.socket;

import java.util.HashMap;
import java.util.Map;

/**
 * A request read from the socket: the method name and its decoded parameters.
 */
public class SocketRequisition {

	private String name;

	private HashMap<String, String> params;

	public SocketRequisition(String name, HashMap<String, String> params) {
		this.name = name;
		this.params = params;
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns the stored map itself, not a copy, so changes through it affect this request.
	 */
	public Map<String, String> getParams() {
		return params;
	}
}
