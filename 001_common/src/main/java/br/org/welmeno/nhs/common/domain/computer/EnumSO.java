package br.org.welmeno.nhs.common.domain.computer;

import com.avaje.ebean.annotation.EnumValue;

/**
 * Sistemas operacionais dos computadores desligados pelo nobreak.
 */
public enum EnumSO {

	@EnumValue("WINDOWS") WINDOWS("Windows"),
	@EnumValue("LINUX") LINUX("Linux");

	private String description;

	private EnumSO(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Texto exibido nas listas de seleção.
	 */
	@Override
	public String toString() {
		// Returns the description, not the name, so use name() wherever the constant itself is
		// needed.
		return description;
	}
}
