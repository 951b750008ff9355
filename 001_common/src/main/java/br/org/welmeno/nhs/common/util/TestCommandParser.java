/*
 * Maps each test command to the string sent to the device, choosing by connection type. SEC2400
 * types get a fixed serial string constant, and all other types get SNMP command text. The SNMP
 * command's OID and variable type are set before the switch, and each branch sets only the value
 * OID. So all four SNMP requests target the same OID and differ only in the value written.
 */
package br.org.welmeno.nhs.common.util;

import br.org.welmeno.nhs.common.communication.snmp.EnumSNMPVariableType;
import br.org.welmeno.nhs.common.communication.snmp.SNMPCommand;
import br.org.welmeno.nhs.common.communication.snmp.SNMPOID;
import br.org.welmeno.nhs.common.domain.nobreak.EnumConnectionType;

import com.avaje.ebean.annotation.EnumValue;

public class TestCommandParser {

    public enum EnumTestCommand {

        @EnumValue("cancel_Test")
        TST_CANCEL_TEST,
        @EnumValue("general_Test")
        TST_GENERAL_TEST,
        @EnumValue("deep_Test")
        TST_DEEP_TEST,
        @EnumValue("test_Result")
        TST_TEST_RESULT;
    }

    /**
     * Returned verbatim for SEC2400 connections, one per enum constant.
     */
    public static final String TST_CANCEL_TEST_SERIAL = "^S005TST-1";
    public static final String TST_GENERAL_TEST_SERIAL = "^S004TST1";
    public static final String TST_DEEP_TEST_SERIAL = "^S004TST3";
    public static final String TST_TEST_RESULT_SERIAL = "^P003STR";

    public static String parseCommand(EnumTestCommand command, EnumConnectionType type) {
        String commandString = null;

        SNMPCommand snmpCommand = new SNMPCommand(); // Used for SNMP

        snmpCommand.setOid(SNMPOID.TS_TEST_COMMAND.getCommand());
        snmpCommand.setType(EnumSNMPVariableType.OID);

        // A null command throws NullPointerException at the switch, and every case dereferences
        // type, so type must not be null either.
        switch (command) {
            case TST_CANCEL_TEST:
                if (type.isSEC2400()) {
                    commandString = TST_CANCEL_TEST_SERIAL;
                } else {
                    snmpCommand.setValue(SNMPOID.TS_CANCEL_TEST.getCommand());
                    commandString = snmpCommand.buildSNMPCommand();
                }
                break;
            case TST_GENERAL_TEST:
                if (type.isSEC2400()) {
                    commandString = TST_GENERAL_TEST_SERIAL;
                } else {
                    snmpCommand.setValue(SNMPOID.TS_GENERAL_TEST.getCommand());
                    commandString = snmpCommand.buildSNMPCommand();
                }
                break;
            case TST_DEEP_TEST:
                if (type.isSEC2400()) {
                    commandString = TST_DEEP_TEST_SERIAL;
                } else {
                    snmpCommand.setValue(SNMPOID.TS_DEEP_TEST.getCommand());
                    commandString = snmpCommand.buildSNMPCommand();
                }
                break;
            case TST_TEST_RESULT:
                if (type.isSEC2400()) {
                    commandString = TST_TEST_RESULT_SERIAL;
                } else {
                    snmpCommand.setValue(SNMPOID.TS_TEST_RESULT.getCommand());
                    commandString = snmpCommand.buildSNMPCommand();
                }
                break;
            // Unreachable with the four current constants. A constant added later without its own
            // case would land here and return null.
            default:
                break;
        }

        return commandString;
    }
}
