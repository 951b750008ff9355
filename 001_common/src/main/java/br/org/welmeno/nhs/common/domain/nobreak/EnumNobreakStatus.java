/*
 * Names the states a nobreak can be in, each carrying an event priority and a Portuguese display
 * text. getEnumNobreakStatus turns an alarm type into a state. The state's priority then decides
 * both the priority name and the CSS style class shown for it.
 */
package br.org.welmeno.nhs.common.domain.nobreak;

import br.org.welmeno.nhs.common.domain.alarm.EnumAlarmTypes;
import br.org.welmeno.nhs.common.domain.notification.EnumEventPriority;

import com.avaje.ebean.annotation.EnumValue;

public enum EnumNobreakStatus {

        @EnumValue("WITHOUT COMMUNICATION") WITHOUT_COMMUNICATION(EnumEventPriority.UNKNOWN, "Sem comunicação"),
        @EnumValue("NOBREAK FAIL") NOBREAK_FAIL(EnumEventPriority.CRITICAL, "Falha Interna"),
        @EnumValue("FAILED POWER SUPPLY") FAILED_POWER_SUPPLY(EnumEventPriority.CRITICAL, "Falha no carregador"),
        @EnumValue("EMPTY BATTERY") EMPTY_BATTERY(EnumEventPriority.CRITICAL, "Bateria Descarregada"),
        @EnumValue("LOW BATTERY") LOW_BATTERY(EnumEventPriority.CRITICAL, "Bateria Baixa"),
        @EnumValue("OVERLOAD") OVERLOAD(EnumEventPriority.ALERT, "Sobrecarga"),
        @EnumValue("BATTERY MODE") BATTERY_MODE(EnumEventPriority.INFORMATION, "Modo Bateria"),
        @EnumValue("NOT OK") NOT_OK(EnumEventPriority.CRITICAL, "Problema"),
        @EnumValue("CALIBRATION") CALIBRATION(EnumEventPriority.INFORMATION, "Executando Teste"),
        @EnumValue("BYPASS MODE") BYPASS_MODE(EnumEventPriority.INFORMATION, "Modo bypass"),
        @EnumValue("NORMAL BATTERY") NORMAL_BATTERY(EnumEventPriority.INFORMATION, "Normal com bateria cheia"),
        @EnumValue("NORMAL") NORMAL(EnumEventPriority.INFORMATION, "Normal");

    private String text;
    
    private EnumEventPriority priority;

    private EnumNobreakStatus(EnumEventPriority priority, String text) {
        this.priority = priority;
        this.text = text;
    }

    public String getText() {
        return text;
    }
    
    public EnumEventPriority getPriority() {
        return priority;
    }
    
    /**
     * Monta um EnumNobreakStatus a partir de um alarme 
     * @param alarm alarme do nobreak
     * @return EnumNobreakStatus
     */
	public static EnumNobreakStatus getEnumNobreakStatus(EnumAlarmTypes alarm) {
		
		// Several alarms collapse onto one state, and only five states can come out of this
		// mapping. EMPTY_BATTERY, BATTERY_MODE, NOT_OK, CALIBRATION, BYPASS_MODE, NORMAL_BATTERY
		// and NORMAL are never returned. A null alarm throws NullPointerException from the switch.
		switch (alarm) {

		case ALARM_LOW_BATTERY:
			return LOW_BATTERY;
		case ALARM_CHARGE_FAILURE:
			return FAILED_POWER_SUPPLY;
		case ALARM_GENERAL_FAULT:
		case ALARM_FUSE_FAILURE:
		case ALARM_FAN_FAILURE:
			return NOBREAK_FAIL;
		case ALARM_COMMUNICATION_LOST:
			return WITHOUT_COMMUNICATION;
		case ALARM_OVERLOAD:
		case ALARM_OUTPUT_BAD:
		case ALARM_OUTPUT_OFF:
			return OVERLOAD;
		// Alarm types not listed above map to null, so callers must handle a missing state.
		default:
			return null;
		}
	}
    
    /**
     * Delegates to the priority's own text, so the name shown depends on EnumEventPriority and not
     * on this constant.
     */
    public String getStatusPriorityName() {
        return priority.getText();
    }
    
    public String getStyle() {
        
        // Priorities other than ALERT, INFORMATION and CRITICAL fall to the default. For example,
        // WITHOUT_COMMUNICATION has UNKNOWN priority and gets "group-detail-unknown".
        switch (getPriority()) {
        case ALERT:
            return "group-detail-alert";
        case INFORMATION:
            return "group-detail-online";
        case CRITICAL:
            return "group-detail-critical";
        default:
            return "group-detail-unknown";
        }
    }

}
