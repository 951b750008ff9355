/*
 * Turns a nobreak setting and its value into the command to send, either as SEC2400 text or
 * through the SNMPCommand held by each constant. buildCommand picks the format from the connection
 * type: SERIAL and GPRS get the SEC2400 text with a length header, and SNMP gets the output of the
 * constant's SNMPCommand.
 */
package br.org.welmeno.nhs.common.domain.nobreak;

import br.org.welmeno.nhs.common.communication.snmp.EnumSNMPVariableType;
import br.org.welmeno.nhs.common.communication.snmp.SNMPCommand;
import br.org.welmeno.nhs.common.communication.snmp.SNMPOID;

public enum EnumNobreakParameter {
    
    DELAY_SHUTDOWN("PSD%s", new SNMPCommand(SNMPOID.NB_DELAY_SHUTDOWN, EnumSNMPVariableType.INTEGER)),
    ALARM_STATE("NOM,,,,,,,%s,,,,,", new SNMPCommand(SNMPOID.NB_ALARM_STATE, EnumSNMPVariableType.INTEGER)),
    NOMINAL_OUTPUT_TENSION("NOM,,%s,,,,,,,,,,", new SNMPCommand(SNMPOID.NB_NOMINAL_OUTPUT_TENSION, EnumSNMPVariableType.INTEGER)),
    UNDERVOLTAGE("NOM,,,,,,,,%s,,,,", new SNMPCommand(SNMPOID.NB_UNDERVOLTAGE, EnumSNMPVariableType.INTEGER)),
    OVERVOLTAGE("NOM,,,,,,,,,%s,,,", new SNMPCommand(SNMPOID.NB_OVERVOLTAGE, EnumSNMPVariableType.INTEGER)),
    SHUTDOWN_TYPE("SDA%s", new SNMPCommand(SNMPOID.NB_SHUTDOWN_TYPE, EnumSNMPVariableType.INTEGER)),
    RESTART_TYPE("ATR%s", new SNMPCommand(SNMPOID.NB_RESTART_TYPE, EnumSNMPVariableType.INTEGER)),
    BATTERY_REPLACE_DATE("NOM,,,,,,,,,,%s,,", new SNMPCommand(SNMPOID.NB_BATTERY_DATE, EnumSNMPVariableType.STRING)),
    NOBREAK_DATE_AND_HOUR("HOR%s", null);
    ;
	
    /**
     * Format template with one %s slot. The NOM templates put the value at a different
     * comma-separated position for each setting.
     */
    private String sec2400Command;
    
    private SNMPCommand snmpCommand;
    
    private EnumNobreakParameter(String sec2400Command, SNMPCommand snmpCommand) {
        this.sec2400Command = sec2400Command;
        this.snmpCommand = snmpCommand;
    }
    
    /**
     * Prefix that holds the body length as three zero-padded digits.
     */
    private static final String SEC2400_HEADER = "^S%03d";
    
    public String buildCommand(EnumConnectionType connectionType, String value) {
        if (connectionType.isSEC2400()) {
            return buildSEC2400Command(value);
        }
        return buildSNMPCommand(value);
    }
    
    /**
     * Synchronized, as the constant's one SNMPCommand takes each value before it is built.
     */
    private synchronized String buildSNMPCommand(String value) {
        String result = null;
        // NOBREAK_DATE_AND_HOUR has no SNMPCommand, so over SNMP it yields null.
        if (snmpCommand != null) {
            snmpCommand.setValue(value);
            result = snmpCommand.buildSNMPCommand();
        }
        return result;
    }
    
    private String buildSEC2400Command(String value) {
        String body = String.format(sec2400Command, value);
        // The body length fills the header: DELAY_SHUTDOWN with value "10" gives body "PSD10",
        // whose length is 5, so the result is "^S005PSD10".
        return String.format(SEC2400_HEADER.concat(body), body.length());
    }
    
}
