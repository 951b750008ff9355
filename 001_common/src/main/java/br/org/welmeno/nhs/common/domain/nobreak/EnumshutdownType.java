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
     * @param nobreakStatusCode codigo do nobreak
     * @return EnumshutdownType
     */
    public static EnumshutdownType getEnumNobreakStatus(
    						int nobreakStatusCode) {
    	// Any code other than 1 or 2 falls back to SAIDA.
    	if (nobreakStatusCode == 1) {
    		return SAIDA;
    	} else if (nobreakStatusCode == 2) {
    		return UPS;
    	}
    	return SAIDA;
    }
    
}
