/*
 * Shared mapping for the per-phase electrical readings of a nobreak, reused by the input, output
 * and bypass subclasses. As a mapped superclass it has no table of its own; each subclass's table
 * carries these columns. It also supplies the six-column CSV header and the matching row used when
 * readings are exported.
 */
package br.org.welmeno.nhs.common.domain.energy;

import br.org.welmeno.nhs.common.domain.CsvExportable;
import br.org.welmeno.nhs.common.domain.nobreak.Nobreak;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Leitura elétrica de uma fase do nobreak. Cada subclasse tem sua própria tabela com estas
 * colunas.
 */
@MappedSuperclass
public abstract class PhaseEnergy implements Serializable, CsvExportable {

	private static final long serialVersionUID = -1820431524458735627L;

	@Id
	@Column(name = "CD_ENERGIA")
	private Long id;

	@ManyToOne
	@JoinColumn(name = "CD_NOBREAK", nullable = false)
	private Nobreak nobreak;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DT_ULTIMA_ATUALIZACAO")
	private Date lastUpdate;

	@Column(name = "NU_FASE")
	private Integer phaseNumber;

	@Column(name = "NU_TENSAO")
	private Double actualTension;

	@Column(name = "NU_CORRENTE")
	private Double current;

	@Column(name = "NU_FREQUENCIA")
	private Double frequency;

	@Column(name = "NU_POTENCIA")
	private Integer potency;

	@Column(name = "NU_TENSAO_MINIMA")
	private Double minTension;

	@Column(name = "NU_TENSAO_MAXIMA")
	private Double maxTension;

	@Column(name = "NU_TENSAO_NOMINAL")
	private Integer nominalTension;

	public Long getId() {
		return id;
	}

	public Nobreak getNobreak() {
		return nobreak;
	}

	public Date getLastUpdate() {
		return lastUpdate;
	}

	public Integer getPhaseNumber() {
		return phaseNumber;
	}

	public Double getActualTension() {
		return actualTension;
	}

	public Double getCurrent() {
		return current;
	}

	public Double getFrequency() {
		return frequency;
	}

	public Integer getPotency() {
		return potency;
	}

	public Double getMinTension() {
		return minTension;
	}

	public Double getMaxTension() {
		return maxTension;
	}

	public Integer getNominalTension() {
		return nominalTension;
	}

	/**
	 * Six titles in the order toStringArray fills them; minimum, maximum and nominal tension have
	 * no column here.
	 */
	@Override
	public String[] getLogHeader() {
		return new String[] { "Data", "Fase", "Tens\u00e3o (V)", "Corrente (A)", "Pot\u00eancia (W)", "Frequ\u00eancia (Hz)" };
	}

	/**
	 * Potency comes before frequency here, matching the header, even though the fields are
	 * declared in the opposite order. Null values and a null date give empty cells.
	 */
	@Override
	public String[] toStringArray() {
		return new String[] { lastUpdate != null ? new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(lastUpdate) : "",
				text(phaseNumber), text(actualTension), text(current), text(potency), text(frequency) };
	}

	/**
	 * Null gives ""; otherwise toString, so a tension of 220.5 prints as "220.5".
	 */
	private static String text(Object value) {
		return value != null ? value.toString() : "";
	}
}
