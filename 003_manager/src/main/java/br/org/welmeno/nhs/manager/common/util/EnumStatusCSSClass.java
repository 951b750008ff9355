/*
 * Names the CSS style classes that paint a status colour on a fill, stroke, text, battery level or
 * nobreak box. CSSClassHelper.setStatus removes every class in this set from a node before adding
 * the chosen one, so after that call a node carries exactly one of them.
 */
package br.org.welmeno.nhs.manager.common.util;

public enum EnumStatusCSSClass {
	STATUS_FILL_OK("status_fill_ok"),
	STATUS_FILL_UNKNOWN("status_fill_unknown"),
	STATUS_FILL_CRITICAL("status_fill_critical"),
	STATUS_FILL_ALERT("status_fill_alert"),
	STATUS_STROKE_OK("status_stroke_ok"),
	STATUS_STROKE_CRITICAL("status_stroke_critical"),
	STATUS_STROKE_ALERT("status_stroke_alert"),
	STATUS_STROKE_UNKNOWN("status_stroke_unknown"),
	STATUS_TEXT_CRITICAL("status_text_critical"),
	STATUS_TEXT_OK("status_text_ok"),
	STATUS_TEXT_UNKNOWN("status_text_unknown"),
	STATUS_TEXT_ALERT("status_text_alert"),
	STATUS_BATTERY_OK("battery_level_ok"),
	STATUS_BATTERY_CRITICAL("battery_level_critical"),
	STATUS_BATTERY_UNKNOWN("battery_level_unknown"),
	STATUS_BATTERY_ALERT("battery_level_alert"), 
	STATUS_NOBREAK_BOX("background-nobreak-box"),
	STATUS_NOBREAK_BOX_CRITICAL("background-nobreak-box-critical");
	
	/**
	 * The style class as written in the stylesheet. The battery and box values do not follow the
	 * pattern of the constant names.
	 */
	private String styleClass;
	
	private EnumStatusCSSClass(String styleClass){
		this.styleClass = styleClass;
	}

	public String getStyleClass() {
		return styleClass;
	}
}
