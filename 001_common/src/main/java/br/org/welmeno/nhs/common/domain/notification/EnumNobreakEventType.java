/*
 * Lists the monitored nobreak events, each with a priority from EnumEventPriority, a description
 * and an int readOnly value. A static map pairs eight fault events with the event that marks their
 * recovery, and hasCorrection, getCorrection and the two select methods all read from it. The
 * select methods turn a collection of events into a set, holding either the recovery events they
 * lead to or the events that have one.
 */
package br.org.welmeno.nhs.common.domain.notification;

import static br.org.welmeno.nhs.common.domain.notification.EnumEventPriority.ALERT;
import static br.org.welmeno.nhs.common.domain.notification.EnumEventPriority.CRITICAL;
import static br.org.welmeno.nhs.common.domain.notification.EnumEventPriority.INFORMATION;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public enum EnumNobreakEventType {

	/*
	 * Lista de eventos monitorados do nobreak: prioridade, descrição e readOnly.
	 */

	ONLINE_100(INFORMATION, "Nobreak online e com 100% de bateria"),

	CONFIG_CHANGE(INFORMATION, "Configurações do nobreak alteradas"),

	/**
	 * The only constant that passes a readOnly value; every other constant takes 0 through the
	 * two-argument constructor.
	 */
	BATERIA_BAIXA(CRITICAL, "Bateria baixa", 2), 

	BATERIA_LIMIT(ALERT, "Tempo limite de bateria excedido"),

	BATERIA_SUBST(ALERT, "Baterias necessitam de substituição"),

	BATERIA_INST(INFORMATION, "Baterias instaladas ou substituídas"),

	BATERIA_RUIM(CRITICAL, "Bateria ruim"),

	DESLIGAMENTO_START(ALERT, "Desligamento em progresso"),

	DESLIGAMENTO_SCHED(INFORMATION, "Desligamento administrativo agendado"),

	TEMP_INT_EXCEDIDA(CRITICAL, "Temperatura interna excedida"),

	CORRECAO_TEMP(INFORMATION, "Temperatura interna normalizada"),

	COMUNICACAO_ESTAB(INFORMATION, "Comunicação restabelecida"),

	PERDA_COMUNICACAO(CRITICAL, "Perda de comunicação"), 

	PERDA_COMUNICACAO_BATERIA(CRITICAL, "Perda de comunicação em modo bateria"),

	SOBRECARGA(CRITICAL, "Sobrecarga"),

	CORRECAO_SOBRECARGA(INFORMATION, "Corrigida sobrecarga"),

	FALHA_INT_NOBREAK(CRITICAL, "Falha interna"),

	CORRECAO_FALHA_INT_NOBREAK(INFORMATION, "Falha interna corrigida"),

	FALHA_ENERGIA(ALERT, "Falha da rede elétrica"),

	CORRECAO_ENERGIA(INFORMATION, "Rede elétrica normalizada"),

	FALHA_INT_BYPASS(CRITICAL, "Falha interna no bypass"),

	CORRECAO_BYPASS(INFORMATION, "Falha no bypass normalizada"),

	FALHA_NO_CARREGAMENTO(CRITICAL, "Falha no carregador"),

	CORRECAO_NO_CARREGAMENTO(INFORMATION, "Falha no carregador normalizada"),

	TEST_START(INFORMATION, "Teste de bateria iniciado"),

	TEST_DONE(INFORMATION, "Teste de bateria finalizado"),

	TEST_FAIL(ALERT, "Falha no teste de bateria"),

	TEST_CANC(INFORMATION, "Teste de bateria cancelado");

	/**
	 * Every constant is given ALERT, CRITICAL or INFORMATION here; none uses UNKNOWN.
	 */
	private EnumEventPriority	priority;

	private String				description;

	private int					readOnly;

	/**
	 * Runs for each constant before the static fields below are initialized, so it must not read
	 * CORRECTIONS.
	 */
	private EnumNobreakEventType(EnumEventPriority priority, String description, int readOnly) {
		this.priority = priority;
		this.description = description;
		this.readOnly = readOnly;
	}

	private EnumNobreakEventType(EnumEventPriority priority, String description) {
		this(priority, description, 0);
	}

	public String getDescription() {
		return description;
	}

	public EnumEventPriority getPriority() {
		return priority;
	}

	/**
	 * Indica se existe ajuste correspondente a este evento.
	 * 
	 * @return true se houver ajuste para este evento.
	 */
	public boolean hasCorrection() {
		return CORRECTIONS.get(this) != null;
	}

	/**
	 * Obtém o ajuste correspondente a este evento.
	 * 
	 * @return Ajuste ou null caso não exista ajuste para este evento.
	 */
	public EnumNobreakEventType getCorrection() {
		return CORRECTIONS.get(this);
	}

	public int getReadOnly() {
		return readOnly;
	}

	/**
	 * Filled in the static block below; a missing key returns null from get, which is how
	 * hasCorrection tells events without a recovery apart.
	 */
	private final static Map<EnumNobreakEventType, EnumNobreakEventType>	CORRECTIONS	= new HashMap<EnumNobreakEventType, EnumNobreakEventType>();

	private final static Set<EnumNobreakEventType>							ENABLED		= new HashSet<EnumNobreakEventType>();

	static {
		CORRECTIONS.put(SOBRECARGA, CORRECAO_SOBRECARGA);
		CORRECTIONS.put(FALHA_INT_NOBREAK, CORRECAO_FALHA_INT_NOBREAK);
		CORRECTIONS.put(FALHA_ENERGIA, CORRECAO_ENERGIA);
		CORRECTIONS.put(FALHA_NO_CARREGAMENTO, CORRECAO_NO_CARREGAMENTO);
		// Both communication-loss events share one recovery event, so the mapping is many-to-one.
		CORRECTIONS.put(PERDA_COMUNICACAO_BATERIA, COMUNICACAO_ESTAB);
		CORRECTIONS.put(PERDA_COMUNICACAO, COMUNICACAO_ESTAB);
		CORRECTIONS.put(TEMP_INT_EXCEDIDA, CORRECAO_TEMP);
		CORRECTIONS.put(FALHA_INT_BYPASS, CORRECAO_BYPASS);
	}

	/**
	 * Example: [SOBRECARGA, PERDA_COMUNICACAO, PERDA_COMUNICACAO_BATERIA, TEST_START] gives
	 * {CORRECAO_SOBRECARGA, COMUNICACAO_ESTAB}; the set drops the repeated COMUNICACAO_ESTAB and
	 * TEST_START adds nothing. A null collection throws NullPointerException in the loop.
	 */
	public static Set<EnumNobreakEventType> selectCorrections(Collection<EnumNobreakEventType> events) {
		Set<EnumNobreakEventType> corrections = new HashSet<EnumNobreakEventType>();
		for (EnumNobreakEventType ev : events) {
			if (ev.hasCorrection())
				corrections.add(ev.getCorrection());
		}
		return corrections;
	}

	/**
	 * Keeps the events themselves rather than their recoveries: the same input as above gives
	 * {SOBRECARGA, PERDA_COMUNICACAO, PERDA_COMUNICACAO_BATERIA}, and duplicates in the input
	 * collapse into one entry.
	 */
	public static Set<EnumNobreakEventType> selectCorrectible(Collection<EnumNobreakEventType> events) {
		Set<EnumNobreakEventType> selected = new HashSet<EnumNobreakEventType>();
		for (EnumNobreakEventType ev : events) {
			if (ev.hasCorrection())
				selected.add(ev);
		}
		return selected;
	}
}
