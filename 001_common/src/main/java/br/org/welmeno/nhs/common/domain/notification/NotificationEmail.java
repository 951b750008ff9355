package br.org.welmeno.nhs.common.domain.notification;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Endereço que recebe as notificações por e-mail.
 */
@Entity
@Table(name = "TB_EMAIL_NOTIFICACAO")
public class NotificationEmail implements Serializable, INotificationTarget {

	private static final long serialVersionUID = -5168815150683326513L;

	@Id
	@Column(name = "CD_EMAIL_NOTIFICACAO")
	private Long id;

	/** Set when the configuration is saved with this item in its list. */
	@ManyToOne
	@JoinColumn(name = "CD_CONFIGURACAO_EMAIL")
	private EmailConfiguration configuration;

	@Column(name = "TX_EMAIL")
	private String email;

	public NotificationEmail() {
	}

	/**
	 * Only the address is set; the id and configuration stay null.
	 */
	public NotificationEmail(String email) {
		this.email = email;
	}

	@Override
	public String getDescription() {
		// The address itself is the text shown for this target.
		return email;
	}
}
