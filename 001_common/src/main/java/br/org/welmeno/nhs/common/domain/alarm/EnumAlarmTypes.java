/*
 * Each alarm kind carries a display name, an optional nobreak event type and an SNMP OID. The
 * static helpers translate in three directions: from a list of alarms to the set of events they
 * raise, from a received OID to its alarm, and from an ordinal index to its alarm. The static sets
 * near the bottom are built during class initialization, after all constants exist, so they can
 * call values(). Reordering the constants changes both the index lookup and which constant wins
 * when two share an OID.
 */
package br.org.welmeno.nhs.common.domain.alarm;

import br.org.welmeno.nhs.common.communication.snmp.SNMPOID;
import br.org.welmeno.nhs.common.domain.notification.EnumNobreakEventType;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.snmp4j.smi.OID;

public enum EnumAlarmTypes {

    ALARM_TEMPERATURE("Temperature", EnumNobreakEventType.TEMP_INT_EXCEDIDA, SNMPOID.AL_TEMPERATURE_BAD),
    ALARM_INPUT_BAD("Input Bad", EnumNobreakEventType.FALHA_ENERGIA, SNMPOID.AL_INPUT_BAD),
    ALARM_OUTPUT_BAD("Output Bad", EnumNobreakEventType.SOBRECARGA, SNMPOID.AL_OUTPUT_BAD),
    ALARM_OVERLOAD("Overload", EnumNobreakEventType.SOBRECARGA, SNMPOID.AL_OUTPUT_OVERLOAD),
    ALARM_BYPASS_BAD("Bypass Bad", EnumNobreakEventType.FALHA_INT_BYPASS, SNMPOID.AL_BYPASS_BAD),
    ALARM_OUTPUT_OFF("Output Off", EnumNobreakEventType.SOBRECARGA, SNMPOID.AL_UPS_OUTPUT_OFF),
    /**
     * A null event type marks alarms that raise no nobreak event; getEventFromAlarm returns null
     * for them and getEventsFromAlarms skips them.
     */
    ALARM_UPS_SHUTDOWN("UPS Shutdown", null, SNMPOID.AL_UNDEFINED),
    ALARM_CHARGE_FAILURE("Charge Failure", EnumNobreakEventType.FALHA_NO_CARREGAMENTO, SNMPOID.AL_CHARGER_FAILED),
    ALARM_SYSTEM_OFF("System Off", null, SNMPOID.AL_UPS_SYSTEM_OFF),
    ALARM_FAN_FAILURE("Fan Failure", EnumNobreakEventType.FALHA_INT_NOBREAK, SNMPOID.AL_FAN_FAILURE),
    ALARM_FUSE_FAILURE("Fuse Failure", EnumNobreakEventType.FALHA_INT_NOBREAK, SNMPOID.AL_FUSE_FAILURE),
    ALARM_GENERAL_FAULT("General Fault", EnumNobreakEventType.FALHA_INT_NOBREAK, SNMPOID.AL_GENERAL_FAULT),
    ALARM_AWAITING_POWER("Awaiting Power", EnumNobreakEventType.FALHA_ENERGIA, SNMPOID.AL_AWAITING_POWER),
    ALARM_SHUTDOWN_PENDING("Shutdown Pending", null, SNMPOID.AL_SHUTDOWN_PENDING),
    ALARM_SHUTDOWN_IMMINENT("Shutdown Imminent", null, SNMPOID.AL_SHUTDOWN_IMMINENT),
    ALARM_LOW_BATTERY("Low Battery", EnumNobreakEventType.BATERIA_BAIXA, SNMPOID.AL_LOW_BATTERY),
    ALARM_BATTERY_TEMPERATURE("Battery Temperature", null, SNMPOID.AL_UNDEFINED),
    ALARM_BATTERY_BAD("Battery Bad", EnumNobreakEventType.BATERIA_RUIM, SNMPOID.AL_BATTERY_BAD),
    ALARM_COMMUNICATION_LOST("Communication Lost", null, SNMPOID.AL_COMMUNICATION_LOST);

    private String name;
    private EnumNobreakEventType nobreakEventType;
    private SNMPOID alarmOID;

    EnumAlarmTypes(String name, EnumNobreakEventType nobreakEventType, SNMPOID alarmOID) {
        this.name = name;
        this.nobreakEventType = nobreakEventType;
        this.alarmOID = alarmOID;
    }

    public String getName() {
        return name;
    }

    public EnumNobreakEventType getNobreakEventType() {
        return nobreakEventType;
    }

    public boolean hasNobreakEventType() {
        return nobreakEventType != null;
    }

    public SNMPOID getAlarmOID() {
        return alarmOID;
    }

    /**
     * The alarm must be non-null; returning null for alarms without an event lets
     * getEventsFromAlarms filter them with a single test.
     */
    public static EnumNobreakEventType getEventFromAlarm(EnumAlarmTypes alarm) {
        return alarm.hasNobreakEventType() ? alarm.getNobreakEventType() : null;
    }

    public static Set<EnumNobreakEventType> getEventsFromAlarms(List<EnumAlarmTypes> alarms) {

        // A set collapses alarms that share an event: ALARM_INPUT_BAD and ALARM_AWAITING_POWER
        // both yield FALHA_ENERGIA, which is stored once.
        Set<EnumNobreakEventType> evs = new HashSet<EnumNobreakEventType>();
        EnumNobreakEventType e;
        for (EnumAlarmTypes a : alarms) {
            if ((e = getEventFromAlarm(a)) != null) {
                evs.add(e);
            }
        }

        return evs;
    }

    /**
     * Computed once at class load from every constant; getAllEventsFromAlarms hands out a copy, so
     * callers cannot alter this shared set.
     */
    public static final Set<EnumNobreakEventType> ALL_EVENTS_FROM_ALARMS = new HashSet(getEventsFromAlarms(Arrays.asList(EnumAlarmTypes.values())));

    /**
     * These two alarms are refused by the index-based lookup below.
     */
    public static final Set<EnumAlarmTypes> SNMP_ALARMS = new HashSet(Arrays.asList(ALARM_BATTERY_BAD,
            ALARM_COMMUNICATION_LOST));

    public static Set<EnumNobreakEventType> getAllEventsFromAlarms() {
        return new HashSet(ALL_EVENTS_FROM_ALARMS);
    }

    public static EnumAlarmTypes getAlarmType(OID oid) {
        EnumAlarmTypes result = null;
        SNMPOID alarmOID = null;
        // Scans in declaration order and returns the first constant whose OID, rebuilt from its
        // command string, equals the given one, or null when none does; ALARM_UPS_SHUTDOWN and
        // ALARM_BATTERY_TEMPERATURE both use AL_UNDEFINED, so that OID resolves to
        // ALARM_UPS_SHUTDOWN.
        for (EnumAlarmTypes alarm : EnumAlarmTypes.values()) {
            alarmOID = alarm.getAlarmOID();
            if (alarmOID != null) {
                OID oidAlarm = new OID(alarmOID.getCommand());
                if (oidAlarm.equals(oid)) {
                    result = alarm;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * It generates AlarmTypes from index value.
     *
     * Obs.: It ignores some ALARMS: SNMP alarms (ALARM_BATTERY_BAD, ALARM_COMMUNICATION_LOST)
     * @param index
     * @return EnumAlarmTypes equivalent to given index.
     */
    public static EnumAlarmTypes getAlarmType(int index) {

        EnumAlarmTypes result = null;
        EnumAlarmTypes[] values = EnumAlarmTypes.values();
        // The index is the declaration position: 0 gives ALARM_TEMPERATURE, 17 would give
        // ALARM_BATTERY_BAD but is refused because it is in SNMP_ALARMS, and negatives or 19 and
        // above give null.
        if ((index >= 0)
                && (index < values.length)
                && (! SNMP_ALARMS.contains(values[index]))) {
            result = values[index];
        }
        return result;
    }
}
