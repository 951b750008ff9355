/*
 * Lists how often a test repeats, from once up to yearly. Each stored @EnumValue key is paired
 * with a Portuguese label that toString returns.
 */
package br.org.welmeno.nhs.common.domain.nobreak;

import com.avaje.ebean.annotation.EnumValue;

public enum EnumTestInterval {

	@EnumValue("oneTyme") ONETYME("Uma vez"),
	@EnumValue("monthly") MONTHLY("Mensalmente"),
	@EnumValue("quarterly") QUARTERLY("Trimestralmente"),
	@EnumValue("semi_annually") SEMI_ANNUALLY("Semestralmente"),
	@EnumValue("annually") ANNUALLY("Anualmente");
	
	private String text;
	
	private EnumTestInterval(String text) {
		this.text = text;
	}
	
	public String toString() {
		return text;
	}
}
