/*
 * Maps the codes 0, 1 and 2, given as an int or as a decimal string, to STRING, INTEGER and OID;
 * any other code throws IllegalStateException.
 */
package br.org.welmeno.nhs.common.communication.snmp;

public enum EnumSNMPVariableType {

	STRING, INTEGER, OID;

	public static EnumSNMPVariableType getEnumSNMPVariableType(int code) {
		switch (code) {
		case 0:
			return STRING;
		case 1:
			return INTEGER;
		case 2:
			return OID;
		default:
			throw new IllegalStateException();
		}
	}

	/**
	 * A null code makes the string switch throw NullPointerException instead.
	 */
	public static EnumSNMPVariableType getEnumSNMPVariableType(String code) {
		switch (code) {
		case "0":
			return STRING;
		case "1":
			return INTEGER;
		case "2":
			return OID;
		default:
			throw new IllegalStateException();
		}
	}

}
