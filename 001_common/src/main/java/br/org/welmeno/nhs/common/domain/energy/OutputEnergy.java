/*
 * Output phase readings with the same fields and CSV export as PhaseEnergy, kept in a separate
 * table.
 */
package br.org.welmeno.nhs.common.domain.energy;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Energia de saída, por fase.
 */
@Entity
@Table(name = "TB_ENERGIA_SAIDA")
public class OutputEnergy extends PhaseEnergy {

	private static final long serialVersionUID = 7355013861428097341L;
}
