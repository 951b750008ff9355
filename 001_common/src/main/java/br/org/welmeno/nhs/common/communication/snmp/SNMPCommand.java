package br.org.welmeno.nhs.common.communication.snmp;

/**
 * An SNMP set request sent to the monitor as text.
 * <p>
 * {@link #buildSNMPCommand()} gives {@code oid;type;value}: the OID in dotted form, the
 * variable type as the code read by {@link EnumSNMPVariableType#getEnumSNMPVariableType(String)}
 * (0 = STRING, 1 = INTEGER, 2 = OID) and the value, which is last and may itself hold ';'.
 * Example: {@code .1.3.6.1.2.1.33.1.7.1.0;2;.1.3.6.1.2.1.33.1.7.7.3}.
 */
public class SNMPCommand {

	private static final String SEPARATOR = ";";

	private String oid;

	private EnumSNMPVariableType type;

	private String value;

	public SNMPCommand() {
	}

	/**
	 * The value is left null and must be set before building, or the text ends in "null".
	 */
	public SNMPCommand(SNMPOID oid, EnumSNMPVariableType type) {
		this.oid = oid.getCommand();
		this.type = type;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public void setType(EnumSNMPVariableType type) {
		this.type = type;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String buildSNMPCommand() {
		// The type is sent as its ordinal, so reordering EnumSNMPVariableType changes the codes on
		// the wire.
		return oid + SEPARATOR + type.ordinal() + SEPARATOR + value;
	}
}
