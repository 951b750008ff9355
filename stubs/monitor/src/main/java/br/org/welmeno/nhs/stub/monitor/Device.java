/*
 * Holds one simulated UPS built from its entry in the devices properties, read as serial.key with
 * values trimmed and defaults filled in. It also holds the parameters that SEC2400 and SNMP set
 * commands change, and the simulation state. Commands are only parsed and written into these
 * fields under the object's lock. No device, port or agent is contacted, so the only refusals a
 * command meets are the checks shown here.
 */
package br.org.welmeno.nhs.stub.monitor;

import br.org.welmeno.nhs.common.communication.snmp.EnumSNMPVariableType;
import br.org.welmeno.nhs.common.communication.snmp.SNMPOID;
import br.org.welmeno.nhs.common.domain.nobreak.EnumConnectionType;
import br.org.welmeno.nhs.common.domain.nobreak.EnumNobreakAlarmState;
import br.org.welmeno.nhs.common.domain.nobreak.EnumNobreakReclosing;
import br.org.welmeno.nhs.common.domain.nobreak.EnumNobreakStatus;
import br.org.welmeno.nhs.common.domain.nobreak.EnumNobreakType;
import br.org.welmeno.nhs.common.domain.nobreak.EnumTestType;
import br.org.welmeno.nhs.common.domain.nobreak.EnumshutdownType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

/**
 * One simulated UPS of the stand-in: what its entry in the devices file says, the parameters that
 * EXEC_COMMAND sets, and the state of its simulation (test, outage, battery charge).
 */
class Device {

	final String serial;
	final EnumConnectionType type;
	final String model;
	final String firmware;
	final String board;
	final EnumNobreakType nobreakType;
	final int phases;
	final int nominalInput;
	final int batteries;
	final Double latitude;
	final Double longitude;
	final String address;
	final String snmpIp;
	final String community;
	final String snmpVersion;

	// parâmetros do nobreak, alterados por EXEC_COMMAND
	long delayShutdown = 0;
	EnumNobreakAlarmState alarmState = EnumNobreakAlarmState.LIGADO;
	int nominalOutput;
	int undervoltage;
	int overvoltage;
	EnumshutdownType shutdownType = EnumshutdownType.SAIDA;
	EnumNobreakReclosing reclosing = EnumNobreakReclosing.LIGADO;
	Date batteryDate;
	Date clock = new Date();

	// estado da simulação
	boolean snmpConnected;
	EnumNobreakStatus status = EnumNobreakStatus.NORMAL;
	int charge = 100;
	int onBatterySeconds;
	long outageEnd;
	Long testId;
	EnumTestType testType;
	long testEnd;

	Device(String serial, Properties p) {
		this.serial = serial;
		type = EnumConnectionType.valueOf(get(p, "type", null));
		model = get(p, "model", "");
		firmware = get(p, "firmware", "");
		board = get(p, "board", "");
		nobreakType = EnumNobreakType.valueOf(get(p, "nobreakType", "SENOIDAL"));
		phases = Integer.parseInt(get(p, "phases", "1"));
		nominalInput = Integer.parseInt(get(p, "nominalInput", "220"));
		nominalOutput = Integer.parseInt(get(p, "nominalOutput", "220"));
		batteries = Integer.parseInt(get(p, "batteries", "1"));
		undervoltage = nominalInput * 85 / 100;
		overvoltage = nominalInput * 110 / 100;
		String location = get(p, "location", null);
		if (location != null) {
			String[] latLong = location.split(",");
			latitude = Double.valueOf(latLong[0].trim());
			longitude = Double.valueOf(latLong[1].trim());
		} else {
			latitude = null;
			longitude = null;
		}
		address = get(p, "address", location);
		snmpIp = get(p, "snmpIp", null);
		community = get(p, "community", null);
		snmpVersion = get(p, "snmpVersion", null);

		Calendar lastYear = Calendar.getInstance();
		lastYear.add(Calendar.YEAR, -1);
		// The battery date is not read from any device: it starts one year before the moment this
		// object is built.
		batteryDate = lastYear.getTime();
	}

	private String get(Properties p, String key, String defaultValue) {
		String value = p.getProperty(serial + "." + key);
		if (value == null && defaultValue == null && key.equals("type")) {
			throw new IllegalArgumentException("Dispositivo sem tipo: " + serial);
		}
		return value != null ? value.trim() : defaultValue;
	}

	boolean isBusy() {
		return testId != null || outageEnd != 0;
	}

	/**
	 * Applies one SEC2400 command, {@code ^S} + three-digit body length + body. Returns false for a
	 * malformed command or a value the device does not take, leaving the device as it was.
	 */
	synchronized boolean execSEC2400(String command) {
		if (command == null || !command.matches("\\^S\\d{3}.*")) {
			return false;
		}
		String body = command.substring(5);
		if (Integer.parseInt(command.substring(2, 5)) != body.length()) {
			return false;
		}
		String name = body.length() >= 3 ? body.substring(0, 3) : "";
		String value = body.substring(name.length());
		try {
			if (name.equals("PSD")) {
				long seconds = Long.parseLong(value);
				if (seconds < 0) {
					return false;
				}
				delayShutdown = seconds;
			} else if (name.equals("SDA")) {
				shutdownType = EnumshutdownType.getEnumShutdownType(oneOrTwo(value));
			} else if (name.equals("ATR")) {
				reclosing = EnumNobreakReclosing.getEnumNobreakReclosing(oneOrTwo(value));
			} else if (name.equals("HOR")) {
				clock = parseDate(value, "MM,dd,yyyy,HH,mm,ss");
			} else if (name.equals("NOM")) {
				return execNOM(value);
			} else {
				return false;
			}
		} catch (IllegalArgumentException | ParseException e) {
			return false;
		}
		return true;
	}

	/**
	 * NOM carries its 13 fields by comma position: 2 nominal output, 7 alarm, 8 undervoltage,
	 * 9 overvoltage, 10 battery date (MMddyyyy). Empty fields are left unchanged.
	 */
	private boolean execNOM(String value) throws ParseException {
		String[] fields = value.split(",", -1);
		if (fields.length != 13) {
			return false;
		}
		Integer output = null, under = null, over = null;
		EnumNobreakAlarmState alarm = null;
		Date date = null;
		for (int i = 0; i < fields.length; i++) {
			String field = fields[i];
			if (field.isEmpty()) {
				continue;
			}
			switch (i) {
			case 2:
				output = volts(field);
				break;
			case 7:
				alarm = EnumNobreakAlarmState.getEnumNobreakAlarmState(oneOrTwo(field));
				break;
			case 8:
				under = volts(field);
				break;
			case 9:
				over = volts(field);
				break;
			case 10:
				date = parseDate(field, "MMddyyyy");
				break;
			default:
				return false;
			}
		}
		if (output != null) nominalOutput = output;
		if (alarm != null) alarmState = alarm;
		if (under != null) undervoltage = under;
		if (over != null) overvoltage = over;
		if (date != null) batteryDate = date;
		return true;
	}

	/**
	 * Applies one SNMP set, the text of SNMPCommand.buildSNMPCommand(): {@code oid;type;value}.
	 * Only the UPS parameters of EnumNobreakParameter are writable.
	 */
	synchronized boolean execSNMP(String command) {
		String[] parts = command == null ? new String[0] : command.split(";", 3);
		if (parts.length != 3) {
			return false;
		}
		String oid = parts[0];
		String value = parts[2];
		try {
			EnumSNMPVariableType varType = EnumSNMPVariableType.getEnumSNMPVariableType(parts[1]);
			if (oid.equals(SNMPOID.NB_BATTERY_DATE.getCommand()) && varType == EnumSNMPVariableType.STRING) {
				batteryDate = parseDate(value, "MMddyyyy");
				return true;
			}
			if (varType != EnumSNMPVariableType.INTEGER) {
				return false;
			}
			if (oid.equals(SNMPOID.NB_DELAY_SHUTDOWN.getCommand())) {
				long seconds = Long.parseLong(value);
				if (seconds < 0) {
					return false;
				}
				delayShutdown = seconds;
			} else if (oid.equals(SNMPOID.NB_ALARM_STATE.getCommand())) {
				alarmState = EnumNobreakAlarmState.getEnumNobreakAlarmState(oneOrTwo(value));
			} else if (oid.equals(SNMPOID.NB_NOMINAL_OUTPUT_TENSION.getCommand())) {
				nominalOutput = volts(value);
			} else if (oid.equals(SNMPOID.NB_UNDERVOLTAGE.getCommand())) {
				undervoltage = volts(value);
			} else if (oid.equals(SNMPOID.NB_OVERVOLTAGE.getCommand())) {
				overvoltage = volts(value);
			} else if (oid.equals(SNMPOID.NB_SHUTDOWN_TYPE.getCommand())) {
				shutdownType = EnumshutdownType.getEnumShutdownType(oneOrTwo(value));
			} else if (oid.equals(SNMPOID.NB_RESTART_TYPE.getCommand())) {
				reclosing = EnumNobreakReclosing.getEnumNobreakReclosing(oneOrTwo(value));
			} else {
				return false;
			}
		} catch (IllegalStateException | IllegalArgumentException | ParseException e) {
			return false;
		}
		return true;
	}

	/**
	 * The test a POLLING_TEST command asks for: GERAL or PROFUNDO, null for the cancel command and
	 * IllegalArgumentException for anything else.
	 */
	EnumTestType parseTestCommand(String command) {
		if (type.isSEC2400()) {
			if ("^S004TST1".equals(command)) return EnumTestType.GERAL;
			if ("^S004TST3".equals(command)) return EnumTestType.PROFUNDO;
			if ("^S005TST-1".equals(command)) return null;
		} else {
			String[] parts = command == null ? new String[0] : command.split(";", 3);
			if (parts.length == 3 && parts[0].equals(SNMPOID.TS_TEST_COMMAND.getCommand()) && parts[1].equals(String.valueOf(EnumSNMPVariableType.OID.ordinal()))) {
				if (parts[2].equals(SNMPOID.TS_GENERAL_TEST.getCommand())) return EnumTestType.GERAL;
				if (parts[2].equals(SNMPOID.TS_DEEP_TEST.getCommand())) return EnumTestType.PROFUNDO;
				if (parts[2].equals(SNMPOID.TS_CANCEL_TEST.getCommand())) return null;
			}
		}
		throw new IllegalArgumentException("Comando de teste inválido: " + command);
	}

	private static int oneOrTwo(String value) {
		int code = Integer.parseInt(value);
		if (code != 1 && code != 2) {
			throw new IllegalArgumentException(value);
		}
		return code;
	}

	private static int volts(String value) {
		int volts = Integer.parseInt(value);
		if (volts <= 0 || volts > 500) {
			throw new IllegalArgumentException(value);
		}
		return volts;
	}

	private static Date parseDate(String value, String pattern) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setLenient(false);
		Date date = format.parse(value);
		if (!format.format(date).equals(value)) {
			throw new ParseException(value, 0);
		}
		return date;
	}
}
