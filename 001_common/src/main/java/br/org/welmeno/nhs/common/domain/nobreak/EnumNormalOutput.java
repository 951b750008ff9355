/*
 * Lists the nominal output voltages, each with a display text returned by toString and its value
 * in volts. They are stored by the codes 1 to 6.
 */
package br.org.welmeno.nhs.common.domain.nobreak;

import com.avaje.ebean.annotation.EnumValue;

public enum EnumNormalOutput {

	@EnumValue("1") VOLTS_110("110", 110),
	@EnumValue("2") VOLTS_120("120", 120),
	@EnumValue("3") VOLTS_208("208", 208),
	@EnumValue("4") VOLTS_220("220", 220),
	@EnumValue("5") VOLTS_230("230", 230),
	@EnumValue("6") VOLTS_240("240", 240);
	
	private String text;
	
	private int volts;
	
	private EnumNormalOutput(String text, int volts) {
		this.text = text;
		this.volts = volts;
	}
	
	public String toString() {
		return text;
	}
	
	public int getVolts() {
		return volts;
	}
	
	/**
	 * Monta um EnumNormalOutput
	 * @param volts
	 * @return EnumNormalOutput
	 */
    public static EnumNormalOutput getEnumNormalOutput(int volts) {
        switch(volts) {
		case 120: return VOLTS_120;
		case 208: return VOLTS_208;
		case 220: return VOLTS_220;
		case 230: return VOLTS_230;
		case 240: return VOLTS_240;
		// Any unmatched voltage, including 110 itself, gives VOLTS_110. So an unexpected reading
		// such as 127 quietly becomes 110.
		default: return VOLTS_110;
		}
    }
}
