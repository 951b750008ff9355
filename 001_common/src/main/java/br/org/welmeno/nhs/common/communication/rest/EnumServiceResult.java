package br.org.welmeno.nhs.common.communication.rest;

/**
 * Results of a service call; the code is the answer text on the wire.
 */
public enum EnumServiceResult {

	OK("OK"),
	FAILED("FAILED"),
	ERROR("ERROR");

	private String code;

	private EnumServiceResult(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	/**
	 * Returns null for a null or unknown code.
	 */
	public static EnumServiceResult getServiceResult(String code) {
		for (EnumServiceResult result : values()) {
			// Calling equals on the known code means a null argument returns null rather than
			// throwing.
			if (result.code.equals(code)) {
				return result;
			}
		}
		return null;
	}
}
