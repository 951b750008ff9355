/*
 * Input phase readings, stored in their own table with the columns inherited from PhaseEnergy.
 */
package br.org.welmeno.nhs.common.domain.energy;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Energia de entrada, por fase.
 */
@Entity
@Table(name = "TB_ENERGIA_ENTRADA")
public class InputEnergy extends PhaseEnergy {

	private static final long serialVersionUID = -4178807164735541208L;
}
