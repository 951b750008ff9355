/*
 * Lists the nobreak types, each persisted by its @EnumValue label, and converts a numeric code
 * into one of them.
 */
package br.org.welmeno.nhs.common.domain.nobreak;

import com.avaje.ebean.annotation.EnumValue;

public enum EnumNobreakType {

	@EnumValue("Senoidal") SENOIDAL,
	
	@EnumValue("Online") ONLINE,
	
	@EnumValue("Semi-Senoidal") SEMI_SENOIDAL;
	
	   /**
	    * Codes 0, 1 and 2 follow declaration order. Any other code throws
	    * IllegalArgumentException.
	    */
	   public static EnumNobreakType getEnumNobreakType(int nobreakTypeCode) {
	        if (nobreakTypeCode == 0) {
	            return EnumNobreakType.SENOIDAL;
	        } else if (nobreakTypeCode == 1) {
	            return EnumNobreakType.ONLINE;
	        } else if (nobreakTypeCode == 2) {
	            return EnumNobreakType.SEMI_SENOIDAL;
	        } else {
	            throw new IllegalArgumentException();
	        }		
	}
}
