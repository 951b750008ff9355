/*
 * Bypass phase readings. All columns and the CSV export come from PhaseEnergy; only the table
 * differs.
 */
package br.org.welmeno.nhs.common.domain.energy;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Energia do bypass, por fase.
 */
@Entity
@Table(name = "TB_ENERGIA_BYPASS")
public class BypassEnergy extends PhaseEnergy {

	private static final long serialVersionUID = -2250838468069104425L;
}
