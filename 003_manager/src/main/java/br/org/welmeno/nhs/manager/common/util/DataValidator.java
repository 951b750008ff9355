package br.org.welmeno.nhs.manager.common.util;

import br.org.welmeno.nhs.common.domain.location.Location;

import org.apache.commons.validator.routines.DomainValidator;
import org.apache.commons.validator.routines.EmailValidator;
import org.apache.commons.validator.routines.InetAddressValidator;

public class DataValidator {
	
	public static boolean validateMaxLength(String value) {
		// Strict limit: 254 characters pass and 255 fail. A null value throws.
		return value.length() < 255;
	}
	
	public static boolean validateRequired(String value) {
		return !value.isEmpty();
	}

	public static boolean validateRequired(Boolean required, String value) {
		// A value that is not required always passes. A required value must be non-empty.
		return !required || validateRequired(value);
	}
	
	public static boolean validateNotNull(Object value) {
		return value != null;
	}

	public static boolean validateEmail(String email) {
		return EmailValidator.getInstance().isValid(email);
	}

	public static boolean validateHost(String host) {
		boolean result = false;
		// The empty host is rejected before the validators run. The argument true makes
		// DomainValidator also accept local domain names.
		if ("".equals(host)) {
			result = false;
		} else {
			result = (DomainValidator.getInstance(true).isValid(host) 
					|| InetAddressValidator.getInstance().isValid(host));
		}
		return result;
	}

	public static boolean validatePassword(String password, String confirmation) {
		// A null password never matches, even when the confirmation is also null.
		return password == null ? false : password.equals(confirmation);
	}

	public static Location validateAddress(String address) {
		Location ret = null;
		// Accepts "lat, long", "(lat long)" and similar forms: parentheses are stripped, then the
		// text is split on runs of spaces and commas. Any other text, such as "Sao Paulo", gives
		// null.
		String[] cord = address.replaceAll("[()]", "").trim().split("[ ,]+");
		if (cord.length == 2) {
			try {
				Double latitude = Double.valueOf(cord[0]);
				Double longitude = Double.valueOf(cord[1]);
				ret = new Location(null, address, latitude, longitude);
			} catch (NumberFormatException e) {
				// not coordinates: the caller saves the text without a map position
			}
		}
		return ret;
	}

	public static boolean validatePort(String port) {
		boolean ret = false;
		try{
			int portNumber = Integer.parseInt(port);
			// Accepts 1 to 65535. A non-numeric value returns false.
			if(portNumber > 0 && portNumber <= 65535){
				ret = true;
			}
		}catch (NumberFormatException ex){}
		return ret;
	}
	
	/**
	 * Check if Phone number is formatted correctly
	 * 
	 * @param newPhone
	 * @return
	 */
	public static boolean validatePhone(String newPhone) {
		// Matches e.g. "(81) 3456-7890" or "(81) 98765-4321". The area code and the first digit of
		// the number cannot start with 0.
		return newPhone.matches("(\\(" +
                                   "[1-9][0-9]" +
                                   "\\)) (" +
                                   "[1-9][0-9]{3,4})-" +
                                   "([0-9]{4})");		
	}
	
	public static String checkNull(String s) {
		return (s != null) ? s : "";
	}
}
