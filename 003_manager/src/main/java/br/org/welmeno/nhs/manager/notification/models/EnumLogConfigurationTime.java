package br.org.welmeno.nhs.manager.notification.models;

/**
 * Units offered when setting how long logs are kept; the value is the unit's length in days.
 */
public enum EnumLogConfigurationTime {

	DIAS(1, "Dias"),
	SEMANAS(7, "Semanas"),
	/**
	 * A month counts as 30 days, e.g. 2 MESES keeps 60 days.
	 */
	MESES(30, "Meses");

	private Integer value;
	private String text;

	private EnumLogConfigurationTime(Integer value, String text) {
		this.value = value;
		this.text = text;
	}

	public Integer getValue() {
		return value;
	}

	/**
	 * Returns the Portuguese label for display.
	 */
	public String toString() {
		// Controls that list the constants show these labels rather than the names.
		return text;
	}
}
