/*
 * Lists the ways a nobreak connects, each flagged with whether it uses the SEC2400 command format.
 * It also turns a numeric code or a name into a constant.
 */
package br.org.welmeno.nhs.common.domain.nobreak;

import com.avaje.ebean.annotation.EnumValue;

public enum EnumConnectionType {

	@EnumValue("SERIAL") SERIAL(true),
	@EnumValue("SNMP") SNMP(false),
	@EnumValue("GPRS") GPRS(true);
    
    /**
     * True for SERIAL and GPRS and false for SNMP. EnumNobreakParameter.buildCommand uses it to
     * choose between SEC2400 text and an SNMP command.
     */
    private boolean isSEC2400;
    
    private EnumConnectionType(boolean isSEC2400) {
        this.isSEC2400 = isSEC2400;
    }
    
    public boolean isSEC2400(){
        return isSEC2400;
    }
    
    /**
     * Codes 0, 1 and 2 follow declaration order. Any other code throws IllegalArgumentException
     * rather than falling back.
     */
    public static EnumConnectionType getEnumConnectionType(int connectionTypeCode) {
        if (connectionTypeCode == 0) {
            return EnumConnectionType.SERIAL;
        } else if (connectionTypeCode == 1) {
            return EnumConnectionType.SNMP;
        } else if (connectionTypeCode == 2) {
            return EnumConnectionType.GPRS;
        } else {
            throw new IllegalArgumentException();
        }
    }
    
    public static EnumConnectionType getEnumConnectionType(String connectionTypeName) {
        if ("SERIAL".equalsIgnoreCase(connectionTypeName)) {
            return EnumConnectionType.SERIAL;
        } else if ("SNMP".equalsIgnoreCase(connectionTypeName)) {
            return EnumConnectionType.SNMP;
        } else if ("GPRS".equalsIgnoreCase(connectionTypeName)) {
            return EnumConnectionType.GPRS;
        } else {
            throw new IllegalArgumentException();
        }
    }
}
