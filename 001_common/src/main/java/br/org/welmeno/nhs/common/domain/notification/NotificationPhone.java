/*
 * Persisted phone number that receives SMS notifications; it presents itself as a notification
 * target through getDescription.
 */
package br.org.welmeno.nhs.common.domain.notification;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Telefone que recebe as notificações por SMS.
 */
@Entity
@Table(name = "TB_TELEFONE_NOTIFICACAO")
public class NotificationPhone implements Serializable, INotificationTarget {

	private static final long serialVersionUID = 4472087405553071849L;

	@Id
	@Column(name = "CD_TELEFONE_NOTIFICACAO")
	private Long id;

	/** Set when the configuration is saved with this item in its list. */
	@ManyToOne
	@JoinColumn(name = "CD_CONFIGURACAO_SMS")
	private SMSConfiguration configuration;

	@Column(name = "TX_TELEFONE")
	private String number;

	public NotificationPhone() {
	}

	/**
	 * Leaves id and configuration null.
	 */
	public NotificationPhone(String number) {
		this.number = number;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	/**
	 * Returns the raw number, the same value as getNumber, so setNumber also changes the
	 * description shown for this target.
	 */
	@Override
	public String getDescription() {
		return number;
	}
}
