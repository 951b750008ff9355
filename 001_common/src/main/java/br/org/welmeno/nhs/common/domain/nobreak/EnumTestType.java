/*
 * Lists the kinds of test a nobreak can run, each stored by its @EnumValue key and shown through
 * its toString label.
 */
package br.org.welmeno.nhs.common.domain.nobreak;

import com.avaje.ebean.annotation.EnumValue;

public enum EnumTestType {

	@EnumValue("geral") GERAL("Teste Geral"),
	@EnumValue("teste_profundo") PROFUNDO("Teste Profundo de Descarga");
	
	private String text;
	
	private EnumTestType(String text) {
		this.text = text;
	}
	
	public String toString() {
		return text;
	}
}
