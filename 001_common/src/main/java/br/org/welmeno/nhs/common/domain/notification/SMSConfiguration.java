/*
 * Persists the SMS notification settings as an entity mapped to TB_CONFIGURACAO_SMS. It holds the
 * server host, port, credentials and an authentication flag, the serial port of the modem, a test
 * destination number and the list of notification phones. The phones are the inverse side of a
 * one-to-many relation, and persistence operations cascade to them. SMSConfigurationDAO reads the
 * settings by taking the first row that findAll returns.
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
 * Monitor que envia os SMS (pelo modem na porta serial) e a lista de telefones. Há uma única
 * linha.
 */
@Entity
@Table(name = "TB_CONFIGURACAO_SMS")
public class SMSConfiguration implements Serializable {

	private static final long serialVersionUID = 8049424474939613578L;

	@Id
	@Column(name = "CD_CONFIGURACAO_SMS")
	private Long id;

	@Column(name = "TX_HOSTNAME")
	private String hostname;

	@Column(name = "TX_PORTA")
	private String port;

	@Column(name = "TX_USUARIO")
	private String username;

	@Column(name = "TX_SENHA")
	private String password;

	@Column(name = "FL_AUTENTICACAO")
	private boolean authRequired;

	/**
	 * mappedBy names the owning field on NotificationPhone, so the link is kept in the phone rows.
	 * CascadeType.ALL makes saving or deleting this configuration also save or delete each phone
	 * in the list.
	 */
	@OneToMany(mappedBy = "configuration", cascade = CascadeType.ALL)
	private List<NotificationPhone> phones;

	/** Porta serial do modem no monitor. */
	@Column(name = "TX_PORTA_SERIAL")
	private String serialPort;

	/** Número usado no envio de teste. */
	@Column(name = "TX_DESTINO_TESTE")
	private String testTarget;

	/**
	 * No-argument constructor that JPA and Ebean use to build rows read from the table; every
	 * field starts null or false.
	 */
	public SMSConfiguration() {
	}

	/**
	 * Sets every field, including the id; the phone list reference is kept as given, so later
	 * changes to the caller's list show through getPhones.
	 */
	public SMSConfiguration(Long id, String hostname, String port, String username, String password,
			boolean authRequired, List<NotificationPhone> phones, String serialPort, String testTarget) {
		this.id = id;
		this.hostname = hostname;
		this.port = port;
		this.username = username;
		this.password = password;
		this.authRequired = authRequired;
		this.phones = phones;
		this.serialPort = serialPort;
		this.testTarget = testTarget;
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

	/**
	 * Returns the mapped list itself, so adding or removing phones here changes what a cascading
	 * save writes.
	 */
	public List<NotificationPhone> getPhones() {
		return phones;
	}

	public String getSerialPort() {
		return serialPort;
	}

	public void setSerialPort(String serialPort) {
		this.serialPort = serialPort;
	}

	public String getTestTarget() {
		return testTarget;
	}

	public void setTestTarget(String testTarget) {
		this.testTarget = testTarget;
	}
}
