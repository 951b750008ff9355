/*
 * Persisted on/off state of one event type for one nobreak. For collections, identity is the event
 * type alone: equals and hashCode ignore id, nobreak and ongoing.
 */
package br.org.welmeno.nhs.common.domain.monitor;

import br.org.welmeno.nhs.common.domain.nobreak.Nobreak;
import br.org.welmeno.nhs.common.domain.notification.EnumNobreakEventType;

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
 * Estado atual (em andamento ou não) de um tipo de evento de um nobreak. Cada nobreak tem um por
 * tipo, por isso dois eventos são iguais quando têm o mesmo tipo.
 */
@Entity
@Table(name = "TB_EVENTO_NOBREAK")
public class NobreakEvent implements Serializable {

	private static final long serialVersionUID = 1390751326380263540L;

	@Id
	@Column(name = "CD_EVENTO_NOBREAK")
	private Long id;

	@ManyToOne
	@JoinColumn(name = "CD_NOBREAK", nullable = false)
	private Nobreak nobreak;

	@Enumerated(EnumType.STRING)
	@Column(name = "TX_EVENTO")
	private EnumNobreakEventType type;

	@Column(name = "FL_EM_ANDAMENTO")
	private boolean ongoing;

	public NobreakEvent() {
	}

	/**
	 * Leaves id and nobreak unset; this class has no setters for them.
	 */
	public NobreakEvent(EnumNobreakEventType type, boolean ongoing) {
		this.type = type;
		this.ongoing = ongoing;
	}

	public Nobreak getNobreak() {
		return nobreak;
	}

	public EnumNobreakEventType getType() {
		return type;
	}

	public boolean isOngoing() {
		return ongoing;
	}

	/**
	 * Consistent with equals: the hash depends only on type, with 0 for a null type.
	 */
	@Override
	public int hashCode() {
		return getType() == null ? 0 : getType().hashCode();
	}

	/**
	 * Events of different nobreaks, or one ongoing and one not, compare equal when the type
	 * matches, so a HashSet keeps one per type. Two null types are also equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof NobreakEvent)) {
			return false;
		}
		return getType() == ((NobreakEvent) obj).getType();
	}
}
