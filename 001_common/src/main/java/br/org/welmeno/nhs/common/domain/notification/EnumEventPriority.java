package br.org.welmeno.nhs.common.domain.notification;

/**
 * Severity of an event, with a display text for each level.
 */
public enum EnumEventPriority {

	/**
	 * INFORMATION displays as "Ok".
	 */
	CRITICAL("Crítico"), ALERT("Alerta"), INFORMATION("Ok"), UNKNOWN("Desconhecido");

	private String text;

	private EnumEventPriority(String text) {
		this.text = text;
	}

	/**
	 * Obtém o texto que representa a prioridade.
	 * 
	 * @return Texto.
	 */
	public String getText() {
		return text;
	}

}
