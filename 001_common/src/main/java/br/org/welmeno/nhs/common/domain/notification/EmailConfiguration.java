/*
 * Persisted SMTP settings for notification mail, together with the list of recipient addresses.
 * Holds the server host and port, optional credentials, a security mode, an X.509 validation flag,
 * the sender and a test recipient. The recipient list is mapped through the configuration field of
 * NotificationEmail and is saved with this entity by cascade.
 */
package br.org.welmeno.nhs.common.domain.notification;

import java.io.Serializable;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * Servidor SMTP usado nas notificações e a lista de destinatários. Há uma única linha.
 */
@Entity
@Table(name = "TB_CONFIGURACAO_EMAIL")
public class EmailConfiguration implements Serializable {

	private static final long serialVersionUID = -1143581530446766209L;

	@Id
	@Column(name = "CD_CONFIGURACAO_EMAIL")
	private Long id;

	@Column(name = "TX_HOSTNAME")
	private String hostname;

	/**
	 * The port is kept as text; nothing in this class checks that it is a number.
	 */
	@Column(name = "TX_PORTA")
	private String port;

	@Column(name = "TX_USUARIO")
	private String username;

	@Column(name = "TX_SENHA")
	private String password;

	/**
	 * Tells whether the SMTP server needs a login; username and password are stored regardless of
	 * this flag.
	 */
	@Column(name = "FL_AUTENTICACAO")
	private boolean authRequired;

	@Column(name = "TX_SEGURANCA")
	private EnumEmailSecurity security;

	@Column(name = "FL_VALIDACAO_X509")
	private boolean x509Validation;

	/**
	 * Cascade ALL makes saving, updating or deleting the configuration do the same to each
	 * NotificationEmail in the list; the owning side is that class's configuration field.
	 */
	@OneToMany(mappedBy = "configuration", cascade = CascadeType.ALL)
	private List<NotificationEmail> emails;

	@Column(name = "TX_REMETENTE")
	private String senderAddress;

	/** Endereço usado no envio de teste. */
	@Column(name = "TX_DESTINO_TESTE")
	private String testTarget;

	public EmailConfiguration() {
	}

	/**
	 * Takes every field except testTarget, which stays null until setTestTarget is called.
	 */
	public EmailConfiguration(Long id, String hostname, String port, String username, String password,
			boolean authRequired, EnumEmailSecurity security, boolean x509Validation, List<NotificationEmail> emails,
			String senderAddress) {
		this.id = id;
		this.hostname = hostname;
		this.port = port;
		this.username = username;
		this.password = password;
		this.authRequired = authRequired;
		this.security = security;
		this.x509Validation = x509Validation;
		this.emails = emails;
		this.senderAddress = senderAddress;
	}

	public String getHostname() {
		return hostname;
	}

	public void setHostname(String hostname) {
		this.hostname = hostname;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isAuthRequired() {
		return authRequired;
	}

	public void setAuthRequired(boolean authRequired) {
		this.authRequired = authRequired;
	}

	public EnumEmailSecurity getSecurity() {
		return security;
	}

	public void setSecurity(EnumEmailSecurity security) {
		this.security = security;
	}

	public boolean getX509Validation() {
		return x509Validation;
	}

	public void setX509Validation(boolean x509Validation) {
		this.x509Validation = x509Validation;
	}

	/**
	 * Returns the same list object held in the field, so changes to it change this configuration's
	 * recipients; there is no setter for the list.
	 */
	public List<NotificationEmail> getEmails() {
		return emails;
	}

	public String getSenderAddress() {
		return senderAddress;
	}

	public void setSenderAddress(String senderAddress) {
		this.senderAddress = senderAddress;
	}

	public String getTestTarget() {
		return testTarget;
	}

	public void setTestTarget(String testTarget) {
		this.testTarget = testTarget;
	}
}
