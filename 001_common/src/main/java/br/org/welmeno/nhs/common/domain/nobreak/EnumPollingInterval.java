/*
 * Lists the polling intervals that can be chosen, each with a Portuguese label returned by
 * toString and its length in seconds. The @EnumValue string is the number of minutes: for example,
 * MINUTES_5 is stored as "5" and lasts 300 seconds.
 */
package br.org.welmeno.nhs.common.domain.nobreak;

import com.avaje.ebean.annotation.EnumValue;

public enum EnumPollingInterval {

	@EnumValue("1") MINUTES_1("1 minuto", 60),
	@EnumValue("2") MINUTES_2("2 minutos", 120),
	@EnumValue("5") MINUTES_5("5 minutos", 300),
	@EnumValue("10") MINUTES_10("10 minutos", 600),
	@EnumValue("15") MINUTES_15("15 minutos", 900),
	@EnumValue("20") MINUTES_20("20 minutos", 1200),
	@EnumValue("30") MINUTES_30("30 minutos", 1800);
	
	private String text;
	
	private int seconds;
	
	private EnumPollingInterval(String text, int seconds) {
		this.text = text;
		this.seconds = seconds;
	}
	
	public String toString() {
		return text;
	}
	
	public int getSeconds() {
		return seconds;
	}
}
