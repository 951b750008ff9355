package br.org.welmeno.nhs.common.domain.computer;

import com.avaje.ebean.annotation.EnumValue;

/**
 * O que o computador faz quando o nobreak pede o desligamento.
 */
public enum EnumShutdownAction {

	@EnumValue("SHUTDOWN") SHUTDOWN("Desligar"),
	@EnumValue("HIBERNAR") HIBERNAR("Hibernar"),
	@EnumValue("EXECSCRIPT") EXECSCRIPT("Executar script");

	private String description;

	private EnumShutdownAction(String description) {
		this.description = description;
	}

	/**
	 * Texto exibido nas listas de seleção.
	 */
	@Override
	public String toString() {
		return description;
	}
}
