package br.org.welmeno.nhs.manager.common.util;

public class ParametersValues {
	/**
	 * Thresholds for the critical state: temperature in Celsius, battery charge in percent from 0
	 * to 100.
	 */
	public static int CRITICAL_TEMPERATURE = 70; // Critical temperature on Celsius degrees
	public static int CRITICAL_BATTERY_CHARGE = 20; // Critical battery charge in % from 0 to 100
	
}
