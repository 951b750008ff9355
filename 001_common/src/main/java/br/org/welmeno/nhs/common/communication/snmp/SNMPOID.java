/*
 * Holds SNMP object identifiers as dotted strings, one per enum constant, grouped by comments into
 * alarm, input, output, bypass, battery, configuration and test values. The constructor stores
 * each string in a field, and getCommand and toString both return it, so concatenating a constant
 * yields the OID text rather than the constant name. getTrapState parses the two entity trap
 * constants into snmp4j OID objects and compares a received OID with them, giving true, false or
 * null. Some strings begin with a leading dot and others do not. A few constants carry the same
 * string.
 */
package br.org.welmeno.nhs.common.communication.snmp;

import org.snmp4j.smi.OID;

public enum SNMPOID {
	// ALARM
	AL_COUNT(".1.3.6.1.2.1.33.1.6.1.0"), 
	AL_LIST_OLD(".1.3.6.1.2.1.33.1.6.2.1.2.1"), 
	AL_LIST("1.3.6.1.2.1.33.1.6.2"), 
	AL_TEMPERATURE_BAD(".1.3.6.1.2.1.33.1.6.3.5"), 
	AL_INPUT_BAD(".1.3.6.1.2.1.33.1.6.3.6"), 
	AL_LOW_BATTERY(".1.3.6.1.2.1.33.1.6.3.3"), 
	AL_ON_BATTERY_MODE(".1.3.6.1.2.1.33.1.6.3.2"), 
	AL_OUTPUT_BAD(".1.3.6.1.2.1.33.1.6.3.7"), 
	AL_OUTPUT_OVERLOAD(".1.3.6.1.2.1.33.1.6.3.8"), 
	AL_ON_BYPASS(".1.3.6.1.2.1.33.1.6.3.9"), 
	AL_BYPASS_BAD(".1.3.6.1.2.1.33.1.6.3.10"), 
	AL_UPS_OUTPUT_OFF(".1.3.6.1.2.1.33.1.6.3.14"), 
	AL_UPS_OFF_AS_REQUESTED(".1.3.6.1.2.1.33.1.6.3.12"), 
	AL_CHARGER_FAILED(".1.3.6.1.2.1.33.1.6.3.13"), 
	AL_UPS_SYSTEM_OFF(".1.3.6.1.2.1.33.1.6.3.15"), 
	AL_FAN_FAILURE(".1.3.6.1.2.1.33.1.6.3.16"), 
	AL_FUSE_FAILURE(".1.3.6.1.2.1.33.1.6.3.17"), 
	AL_GENERAL_FAULT(".1.3.6.1.2.1.33.1.6.3.18"), 
	AL_AWAITING_POWER(".1.3.6.1.2.1.33.1.6.3.21"), 
	AL_SHUTDOWN_PENDING(".1.3.6.1.2.1.33.1.6.3.22"), 
	AL_SHUTDOWN_IMMINENT(".1.3.6.1.2.1.33.1.6.3.23"), 
	AL_COMMUNICATION_LOST(".1.3.6.1.2.1.33.1.6.3.20"), 
	AL_BATTERY_BAD(".1.3.6.1.2.1.33.1.6.3.1"), 
	AL_DESCR(".1.3.6.1.2.1.33.1.6.2.1.2"), 
	AL_TRAP_STATE(".1.3.6.1.6.3.1.1.4.1.0"), 
	AL_TRAP_ON_BATTERY("1.3.6.1.2.1.33.2.1"), 
	AL_TRAP_TEST_COMPLETED("1.3.6.1.2.1.33.2.2"), 
	AL_TRAP_ENTITY_ADDED("1.3.6.1.2.1.33.2.3"), 
	AL_TRAP_ENTITY_REMOVED("1.3.6.1.2.1.33.2.4"), 
	AL_UNDEFINED(""), 
	// INPUT
	IE_PHASE_NUMBER(".1.3.6.1.2.1.33.1.3.2.0"), 
	IE_POTENCY_PHASE_1(".1.3.6.1.2.1.33.1.3.3.1.5.1"), 
	IE_CURRENT_PHASE_1(".1.3.6.1.2.1.33.1.3.3.1.4.1"), 
	IE_FREQUENCY_PHASE_1(".1.3.6.1.2.1.33.1.3.3.1.2.1"), 
	IE_TENSION_PHASE_1(".1.3.6.1.2.1.33.1.3.3.1.3.1"), 
	IE_POTENCY_PHASE_2(".1.3.6.1.2.1.33.1.3.3.1.5.2"), 
	IE_CURRENT_PHASE_2("1.3.6.1.2.1.33.1.3.3.1.4.2"), 
	IE_FREQUENCY_PHASE_2(".1.3.6.1.2.1.33.1.3.3.1.2.2"), 
	IE_TENSION_PHASE_2(".1.3.6.1.2.1.33.1.3.3.1.3.2"), 
	IE_POTENCY_PHASE_3(".1.3.6.1.2.1.33.1.3.3.1.5.3"), 
	IE_CURRENT_PHASE_3(".1.3.6.1.2.1.33.1.3.3.1.4.3"), 
	IE_FREQUENCY_PHASE_3(".1.3.6.1.2.1.33.1.3.3.1.2.3"), 
	IE_TENSION_PHASE_3(".1.3.6.1.2.1.33.1.3.3.1.3.3"),	
	// OUTPUT
	OE_PHASE_NUMBER(".1.3.6.1.2.1.33.1.4.3.0"), 
	OE_FREQUENCY(".1.3.6.1.2.1.33.1.4.2.0"), 
	OE_OUTPUT_SOURCE(".1.3.6.1.2.1.33.1.4.1.0"), 
	OE_POTENCY_PHASE_1(".1.3.6.1.2.1.33.1.4.4.1.4.1"), 
	OE_CURRENT_PHASE_1(".1.3.6.1.2.1.33.1.4.4.1.3.1"), 
	OE_PERCENT_LOAD_PHASE_1(".1.3.6.1.2.1.33.1.4.4.1.5.1"), 
	OE_TENSION_PHASE_1(".1.3.6.1.2.1.33.1.4.4.1.2.1"), 
	OE_POTENCY_PHASE_2(".1.3.6.1.2.1.33.1.4.4.1.4.2"), 
	OE_CURRENT_PHASE_2(".1.3.6.1.2.1.33.1.4.4.1.3.2"), 
	OE_PERCENT_LOAD_PHASE_2(".1.3.6.1.2.1.33.1.4.4.1.5.2"), 
	OE_TENSION_PHASE_2(".1.3.6.1.2.1.33.1.4.4.1.2.2"), 
	OE_POTENCY_PHASE_3(".1.3.6.1.2.1.33.1.4.4.1.4.3"), 
	OE_CURRENT_PHASE_3(".1.3.6.1.2.1.33.1.4.4.1.3.3"), 
	OE_PERCENT_LOAD_PHASE_3(".1.3.6.1.2.1.33.1.4.4.1.5.3"), 
	OE_TENSION_PHASE_3(".1.3.6.1.2.1.33.1.4.4.1.2.3"),	
	// BYPASS
	BP_BYPASS_FREQUENCY("1.3.6.1.2.1.33.1.5.1.0"), 
	BP_BYPASS_PHASE_NUMBER(".1.3.6.1.2.1.33.1.5.2.0"), 
	BP_TENSION_PHASE_1(".1.3.6.1.2.1.33.1.5.3.1.2.1"), 
	BP_CURRENT_PHASE_1(".1.3.6.1.2.1.33.1.5.3.1.3.1"), 
	BP_POTENCY_PHASE_1(".1.3.6.1.2.1.33.1.5.3.1.4.1"), 
	BP_TENSION_PHASE_2(".1.3.6.1.2.1.33.1.5.3.1.2.2"), 
	BP_CURRENT_PHASE_2(".1.3.6.1.2.1.33.1.5.3.1.3.2"), 
	BP_POTENCY_PHASE_2(".1.3.6.1.2.1.33.1.5.3.1.4.2"), 
	BP_TENSION_PHASE_3(".1.3.6.1.2.1.33.1.5.3.1.2.3"), 
	BP_CURRENT_PHASE_3(".1.3.6.1.2.1.33.1.5.3.1.3.3"), 
	BP_POTENCY_PHASE_3(".1.3.6.1.2.1.33.1.5.3.1.4.3"),	
	// BATTERY
	BI_LAST_REPLACE_DATE(".1.3.6.1.4.1.935.1.1.1.2.1.3.0"), 
	BI_BATTERY_STATUS(".1.3.6.1.2.1.33.1.2.1.0"), 
	BI_TEMPERATURE(".1.3.6.1.4.1.935.1.1.1.2.2.3.0"), 
	BI_CHARGE(".1.3.6.1.2.1.33.1.2.4.0"), 
	BI_ON_BATTERY_MODE_TIME(".1.3.6.1.2.1.33.1.2.2.0"), 
	BI_TOTAL_TENSION(".1.3.6.1.2.1.33.1.2.5.0"),
	BI_ESTIMATE_MINUTES_REMAINING(".1.3.6.1.2.1.33.1.2.3.0"),
	// CONFIG
	NB_MANUFACTURER_NAME(".1.3.6.1.2.1.33.1.1.1.0"), 
	NB_NOBREAK_MODEL(".1.3.6.1.2.1.33.1.1.2.0"), 
	NB_SERIAL_NUMBER(".1.3.6.1.2.1.33.1.1.5.0"), 
	NB_FIRMWARE_AND_BOARD_VERSION(".1.3.6.1.2.1.33.1.1.3.0"), 
	NB_SHUTDOWN_TYPE(".1.3.6.1.2.1.33.1.8.1.0"), 
	NB_RESTART_TYPE(".1.3.6.1.2.1.33.1.8.5.0"), 
	NB_UNDERVOLTAGE(".1.3.6.1.2.1.33.1.9.9.0"), 
	NB_OVERVOLTAGE(".1.3.6.1.2.1.33.1.9.10.0"), 
	NB_ALARM_STATE(".1.3.6.1.2.1.33.1.9.8.0"), 
	NB_NOMINAL_OUTPUT_TENSION(".1.3.6.1.2.1.33.1.9.3.0"), 
	NB_DELAY_SHUTDOWN(".1.3.6.1.2.1.33.1.8.2.0"), 
	/**
	 * Same string as NB_ALARM_STATE, so a lookup from string back to constant cannot tell these
	 * two apart.
	 */
	NB_CONFIG_AUDIBLE_STATUS(".1.3.6.1.2.1.33.1.9.8.0"), 
	/**
	 * Same string as BI_LAST_REPLACE_DATE.
	 */
	NB_BATTERY_DATE(".1.3.6.1.4.1.935.1.1.1.2.1.3.0"), 
	// TESTE 
	TS_CANCEL_TEST(".1.3.6.1.2.1.33.1.7.7.2"),
	TS_GENERAL_TEST(".1.3.6.1.2.1.33.1.7.7.3"), // RealizaTeste geral
	TS_DEEP_TEST(".1.3.6.1.2.1.33.1.7.7.5"), // Realiza teste de bateria
	TS_TEST_RESULT(".1.3.6.1.2.1.33.1.7.3.0"), 
	TS_TEST_COMMAND(".1.3.6.1.2.1.33.1.7.1.0");

	/**
	 * Not final: setCommand replaces the value on the single instance of the constant, so every
	 * user of that constant sees the new string, getTrapState included.
	 */
	private String command;

	private SNMPOID(String command) {
		this.command = command;
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}
	
	/**
	 * Returns a Boolean so that null can mean neither trap. Example: an OID equal to
	 * 1.3.6.1.2.1.33.2.3 gives true, 1.3.6.1.2.1.33.2.4 gives false, and anything else gives null.
	 */
	public static Boolean getTrapState(OID oid) {
		// Both OIDs are parsed from the current command strings on every call, so any change made
		// through setCommand is picked up.
		OID addedOID = new OID(AL_TRAP_ENTITY_ADDED.getCommand());
		OID removedOID = new OID(AL_TRAP_ENTITY_REMOVED.getCommand());
		
		// The call is made on the constant's OID, not on the argument, so a null oid fails both
		// equals checks and returns null instead of throwing.
		if(addedOID.equals(oid)) {
			return true;
		}
		if(removedOID.equals(oid)) {
			return false;
		}
		
		return null;
	}

	/**
	 * Only toString is overridden; name() and valueOf still use the constant's name, not its OID
	 * string.
	 */
	@Override
	public String toString() {
		return this.getCommand();
	}

}
