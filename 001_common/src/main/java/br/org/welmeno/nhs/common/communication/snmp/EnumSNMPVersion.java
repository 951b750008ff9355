package br.org.welmeno.nhs.common.communication.snmp;

import com.avaje.ebean.annotation.EnumValue;

/**
 * SNMP protocol versions. The constant name is what is sent to the monitor.
 */
public enum EnumSNMPVersion {

	/**
	 * The stored value matches the constant name for each version.
	 */
	@EnumValue("V1") V1,
	@EnumValue("V2C") V2C,
	@EnumValue("V3") V3;
}
