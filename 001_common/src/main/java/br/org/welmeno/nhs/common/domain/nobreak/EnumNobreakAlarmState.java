package br.org.welmeno.nhs.common.domain.nobreak;

import com.avaje.ebean.annotation.EnumValue;

public enum EnumNobreakAlarmState {

    /**
     * The stored value and the numeric value are both 1 or 2.
     */
    @EnumValue("1") DESLIGADO(1),
    @EnumValue("2") LIGADO(2);
    
    private int value;
    
    private EnumNobreakAlarmState(int value) {
        this.value = value;
    }
    
    public int getValue() {
        return value;
    }
    
    /**
     * Monta um EnumNobreakAlarmState a partir de um status do nobreak 
     * @param alarmStateCode status do nobreak
     * @return EnumNobreakAlarmState
     */
    public static EnumNobreakAlarmState getEnumNobreakAlarmState(
    						int alarmStateCode) {
    	// Any code other than 1 or 2 falls back to DESLIGADO and does not fail.
    	if (alarmStateCode == 1) {
    		return DESLIGADO;
    	} else if (alarmStateCode == 2) {
    		return LIGADO;
    	}
    	return DESLIGADO;
    }
    
}
