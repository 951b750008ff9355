/*
 * Describes one computer powered by a nobreak and how it is to be shut down: host name, operating
 * system, chosen action and, for the script action, the script path and content. Its id is the
 * value that a control-channel SHUTDOWN request carries to the agent on that host.
 */
package br.org.welmeno.nhs.common.domain.computer;

import br.org.welmeno.nhs.common.domain.nobreak.Nobreak;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Computador alimentado pelo nobreak, que recebe o pedido de desligamento.
 */
@Entity
@Table(name = "TB_COMPUTADOR")
public class Computer implements Serializable {

	private static final long serialVersionUID = -3015467350934207311L;

	@Id
	@Column(name = "CD_COMPUTADOR")
	private Long id;

	/**
	 * The join column is not nullable, so a computer cannot be saved without its nobreak.
	 */
	@ManyToOne
	@JoinColumn(name = "CD_NOBREAK", nullable = false)
	private Nobreak nobreak;

	@Column(name = "TX_HOSTNAME")
	private String hostname;

	@Column(name = "TP_SO")
	private EnumSO typeSO;

	/** Caminho do script escolhido pelo usuário. */
	@Column(name = "TX_CAMINHO_SCRIPT")
	private String scriptPath;

	/** Conteúdo do script executado na ação EXECSCRIPT. */
	@Lob
	@Column(name = "TX_SCRIPT")
	private String script;

	@Column(name = "TP_ACAO_DESLIGAMENTO")
	private EnumShutdownAction shutdownAction;

	/**
	 * Needed by JPA, which builds entities through a no-argument constructor.
	 */
	public Computer() {
	}

	/**
	 * Leaves id unset, and the class has no id setter, so the id is not chosen by callers.
	 */
	public Computer(Nobreak nobreak, String hostname, EnumSO typeSO, String scriptPath, String script,
			EnumShutdownAction shutdownAction) {
		this.nobreak = nobreak;
		this.hostname = hostname;
		this.typeSO = typeSO;
		this.scriptPath = scriptPath;
		this.script = script;
		this.shutdownAction = shutdownAction;
	}

	public Long getId() {
		return id;
	}

	public Nobreak getNobreak() {
		return nobreak;
	}

	public String getHostname() {
		return hostname;
	}

	public void setHostname(String hostname) {
		this.hostname = hostname;
	}

	public EnumSO getTypeSO() {
		return typeSO;
	}

	public void setTypeSO(EnumSO typeSO) {
		this.typeSO = typeSO;
	}

	public String getScriptPath() {
		return scriptPath;
	}

	public void setScriptPath(String scriptPath) {
		this.scriptPath = scriptPath;
	}

	public String getScript() {
		return script;
	}

	public void setScript(String script) {
		this.script = script;
	}

	public EnumShutdownAction getShutdownAction() {
		return shutdownAction;
	}

	public void setShutdownAction(EnumShutdownAction shutdownAction) {
		this.shutdownAction = shutdownAction;
	}
}
