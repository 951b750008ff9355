/*
 * Maps the nobreak reclosing setting to code 1 (LIGADO) and code 2 (DESLIGADO), and stores each by
 * its @EnumValue string.
 */
package br.org.welmeno.nhs.common.domain.nobreak;

import com.avaje.ebean.annotation.EnumValue;

public enum EnumNobreakReclosing {

    @EnumValue("1") LIGADO(1),
    @EnumValue("2") DESLIGADO(2);
    
    private int value;
    
    private EnumNobreakReclosing(int value) {
        this.value = value;
    }
    
    public int getValue() {
        return value;
    }
    
    /**
     * Monta um EnumNobreakReclosing
     * @param nobreakReclosing
     * @return EnumNobreakReclosing
     */
    public static EnumNobreakReclosing getEnumNobreakReclosing(int nobreakReclosing) {
    	if (nobreakReclosing == 1) {
    		return LIGADO;
    	} else if (nobreakReclosing == 2) {
    		return DESLIGADO;
    	}
    	// Any code other than 1 or 2 falls back to LIGADO rather than failing.
    	return LIGADO;
    }
}
