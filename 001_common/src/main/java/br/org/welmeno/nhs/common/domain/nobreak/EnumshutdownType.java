package br.org.welmeno.nhs.common.domain.nobreak;

import com.avaje.ebean.annotation.EnumValue;

/**
 * The stored value and the numeric value are both 1 or 2.
 */
public enum EnumshutdownType {

    @EnumValue("1") SAIDA(1),
    @EnumValue("2") UPS(2);
    
    private int value;
    
    private EnumshutdownType(int value) {
        this.value = value;
    }
    
    public int getValue() {
        return value;
    }
    
    /**
     * Monta um EnumshutdownType a partir de um codigo do nobreak 
     * @param shutdownTypeCode codigo do nobreak
     * @return EnumshutdownType
     */
    public static EnumshutdownType getEnumShutdownType(
    						int shutdownTypeCode) {
    	// Any code other than 1 or 2 falls back to SAIDA.
    	if (shutdownTypeCode == 1) {
    		return SAIDA;
    	} else if (shutdownTypeCode == 2) {
    		return UPS;
    	}
    	return SAIDA;
    }
    
}
