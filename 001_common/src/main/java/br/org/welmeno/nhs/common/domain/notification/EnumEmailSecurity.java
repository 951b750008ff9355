package br.org.welmeno.nhs.common.domain.notification;

import com.avaje.ebean.annotation.EnumValue;

/**
 * Lista de tipos de segurança para o protocolo SMTP
 */
public enum EnumEmailSecurity {

	@EnumValue("NONE")
	NONE("Nenhuma"),

	@EnumValue("SSL")
	SSL("SSL"), 
	
	@EnumValue("TLS")
	TLS("TLS");

	private String text;

	EnumEmailSecurity(String text) {
		this.text = text;
	}

	/**
	 * Returns the display text, so NONE prints as "Nenhuma" and not as its constant name.
	 */
	public String toString() {
		return this.text;
	}
}
