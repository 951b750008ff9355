/*
 * Persisted notification choice for one event type of a nobreak: four flags for e-mail, log, popup
 * and SMS, plus a bit mask marking which flags may not be changed. The flags have setters; the
 * mask is fixed at construction and read through isFieldReadOnly.
 */
package br.org.welmeno.nhs.common.domain.notification;

import br.org.welmeno.nhs.common.domain.nobreak.Nobreak;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Como um tipo de evento de um nobreak é notificado: e-mail, log, popup e SMS.
 */
@Entity
@Table(name = "TB_CONFIGURACAO_NOTIFICACAO")
public class NotificationConfiguration implements Serializable {

	private static final long serialVersionUID = -8380934035815962190L;

	/**
	 * Campos da configuração. O bit (1 &lt;&lt; ordinal) de readOnly marca o campo como somente
	 * leitura: EMAIL = 1, LOG = 2, POPUP = 4, SMS = 8.
	 */
	public enum NotificationConfigurationFields {
		/**
		 * Each field's bit is derived from its ordinal, so reordering or inserting constants
		 * shifts every stored mask bit onto a different field.
		 */
		EMAIL, LOG, POPUP, SMS
	}

	@Id
	@Column(name = "CD_CONFIGURACAO_NOTIFICACAO")
	private Long id;

	@ManyToOne
	@JoinColumn(name = "CD_NOBREAK", nullable = false)
	private Nobreak nobreak;

	@Enumerated(EnumType.STRING)
	@Column(name = "TX_EVENTO")
	private EnumNobreakEventType event;

	@Column(name = "FL_EMAIL")
	private boolean email;

	@Column(name = "FL_LOG")
	private boolean log;

	@Column(name = "FL_POPUP")
	private boolean popup;

	@Column(name = "FL_SMS")
	private boolean sms;

	/** Campos somente leitura, ver {@link NotificationConfigurationFields}. */
	@Column(name = "NU_SOMENTE_LEITURA")
	private int readOnly;

	public NotificationConfiguration() {
	}

	/**
	 * The nobreak is not among the arguments and has no setter here.
	 */
	public NotificationConfiguration(Long id, EnumNobreakEventType event, boolean email, boolean log, boolean popup,
			boolean sms, int readOnly) {
		this.id = id;
		this.event = event;
		this.email = email;
		this.log = log;
		this.popup = popup;
		this.sms = sms;
		this.readOnly = readOnly;
	}

	public EnumNobreakEventType getEvent() {
		return event;
	}

	public boolean isEmail() {
		return email;
	}

	public void setEmail(boolean email) {
		this.email = email;
	}

	public boolean isLog() {
		return log;
	}

	public void setLog(boolean log) {
		this.log = log;
	}

	public boolean isPopup() {
		return popup;
	}

	public void setPopup(boolean popup) {
		this.popup = popup;
	}

	public boolean isSms() {
		return sms;
	}

	public void setSms(boolean sms) {
		this.sms = sms;
	}

	/**
	 * Shifts 1 left by the field's ordinal and tests that bit in readOnly. For example, readOnly =
	 * 6 (binary 110) makes LOG (bit 2) and POPUP (bit 4) read-only, while EMAIL (bit 1) and SMS
	 * (bit 8) stay editable. The setters do not consult this mask.
	 */
	public boolean isFieldReadOnly(NotificationConfigurationFields field) {
		return (readOnly & (1 << field.ordinal())) != 0;
	}
}
