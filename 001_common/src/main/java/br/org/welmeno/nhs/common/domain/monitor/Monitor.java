/*
 * Persisted TCP address of a nobreak monitor: host name and port. They are fixed after
 * construction, since the class has no setters.
 */
package br.org.welmeno.nhs.common.domain.monitor;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Endereço TCP de um monitor de nobreaks.
 */
@Entity
@Table(name = "TB_MONITOR")
public class Monitor implements Serializable {

	private static final long serialVersionUID = -6655184300961128470L;

	@Id
	@Column(name = "CD_MONITOR")
	private Long id;

	@Column(name = "TX_HOSTNAME")
	private String hostname;

	/**
	 * The port is kept as text, so it must be parsed before opening a socket; nothing here checks
	 * that it is numeric.
	 */
	@Column(name = "TX_PORTA_TCP")
	private String tcpPort;

	public Monitor() {
	}

	public Monitor(String hostname, String tcpPort) {
		this.hostname = hostname;
		this.tcpPort = tcpPort;
	}

	public Long getId() {
		return id;
	}

	public String getHostname() {
		return hostname;
	}

	public String getTcpPort() {
		return tcpPort;
	}
}
