package br.org.welmeno.nhs.common.domain.user;

import com.avaje.ebean.annotation.EnumValue;

/**
 * Perfis de usuário: somente leitura ou leitura e escrita.
 */
public enum EnumUserRole {

	/**
	 * The EnumValue strings are what ID_PERFIL holds. Renaming a constant keeps stored rows
	 * readable only while its string stays the same.
	 */
	@EnumValue("READONLY") READONLY("Somente leitura"),
	@EnumValue("READWRITE") READWRITE("Leitura e escrita");

	private String description;

	private EnumUserRole(String description) {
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
		return description;
	}
}
