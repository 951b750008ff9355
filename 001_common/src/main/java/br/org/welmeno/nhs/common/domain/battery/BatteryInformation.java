/*
 * Holds one battery reading of a nobreak as a persisted row and turns it into a CSV line.
 * getLogHeader and toStringArray work as a pair: eight column titles and eight values in the same
 * order, so adding a column means changing both. lastReposition is the one field with a setter;
 * the rest have only getters here.
 */
package br.org.welmeno.nhs.common.domain.battery;

import br.org.welmeno.nhs.common.domain.CsvExportable;
import br.org.welmeno.nhs.common.domain.nobreak.Nobreak;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Leitura das baterias de um nobreak, gravada pelo monitor a cada polling.
 */
@Entity
@Table(name = "TB_INFORMACAO_BATERIA")
public class BatteryInformation implements Serializable, CsvExportable {

	private static final long serialVersionUID = 2690351127845370651L;

	@Id
	@Column(name = "CD_INFORMACAO_BATERIA")
	private Long id;

	@ManyToOne
	@JoinColumn(name = "CD_NOBREAK", nullable = false)
	private Nobreak nobreak;

	/**
	 * Stored with date and time, unlike lastReposition, which keeps only the date.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DT_ULTIMA_ATUALIZACAO")
	private Date lastUpdate;

	/** Carga em porcentagem. */
	@Column(name = "NU_CARGA")
	private Integer charge;

	/** Autonomia em minutos. */
	@Column(name = "NU_AUTONOMIA")
	private Integer autonomy;

	/** Tempo em modo bateria, em minutos. */
	@Column(name = "NU_TEMPO_MODO_BATERIA")
	private Integer onBatteryModeTime;

	@Column(name = "NU_CICLO_VIDA")
	private Integer lifeCycle;

	/** Temperatura em graus Celsius. */
	@Column(name = "NU_TEMPERATURA")
	private Integer temperature;

	@Column(name = "NU_TENSAO_TOTAL")
	private Double totalTension;

	@Column(name = "NU_QUANTIDADE_BATERIAS")
	private Integer batteriesNumber;

	/** Tensão de cada bateria, separadas por "|", por exemplo "12.1|12.3". */
	@Column(name = "TX_TENSAO_BATERIAS")
	private String batteriesTension;

	@Temporal(TemporalType.DATE)
	@Column(name = "DT_ULTIMA_SUBSTITUICAO")
	private Date lastReposition;

	@Column(name = "TX_ESTADO")
	private EnumBatteryStatus status;

	@Column(name = "TX_SITUACAO")
	private EnumBatterySituation situation;

	/**
	 * Primitive booleans, so these getters never return null and an object built without values
	 * holds false.
	 */
	@Column(name = "FL_BATERIA_BAIXA")
	private boolean batteryLow;

	@Column(name = "FL_BATERIA_ESGOTADA")
	private boolean batteryDepleted;

	public Long getId() {
		return id;
	}

	public Nobreak getNobreak() {
		return nobreak;
	}

	public Date getLastUpdate() {
		return lastUpdate;
	}

	public Integer getCharge() {
		return charge;
	}

	public Integer getAutonomy() {
		return autonomy;
	}

	public Integer getOnBatteryModeTime() {
		return onBatteryModeTime;
	}

	public Integer getLifeCycle() {
		return lifeCycle;
	}

	public Integer getTemperature() {
		return temperature;
	}

	public Double getTotalTension() {
		return totalTension;
	}

	public Integer getBatteriesNumber() {
		return batteriesNumber;
	}

	public String getBatteriesTension() {
		return batteriesTension;
	}

	public Date getLastReposition() {
		return lastReposition;
	}

	public void setLastReposition(Date lastReposition) {
		this.lastReposition = lastReposition;
	}

	public EnumBatteryStatus getStatus() {
		return status;
	}

	public EnumBatterySituation getSituation() {
		return situation;
	}

	public boolean isBatteryLow() {
		return batteryLow;
	}

	public boolean isBatteryDepleted() {
		return batteryDepleted;
	}

	/**
	 * Must keep the same count and order as toStringArray; accented letters are written as Unicode
	 * escapes.
	 */
	@Override
	public String[] getLogHeader() {
		return new String[] { "Data", "Carga (%)", "Autonomia (min)", "Tempo em bateria (min)", "Temperatura (\u00b0C)",
				"Tens\u00e3o total (V)", "Estado", "Situa\u00e7\u00e3o" };
	}

	/**
	 * Positions match getLogHeader: date, charge, autonomy, battery-mode time, temperature, total
	 * tension, status, situation. Life cycle, battery count, per-battery tensions, last reposition
	 * and both flags are not exported. A null field gives an empty cell; for example, charge null
	 * and autonomy 35 yield "" and "35".
	 */
	@Override
	public String[] toStringArray() {
		return new String[] { format(lastUpdate), text(charge), text(autonomy), text(onBatteryModeTime), text(temperature),
				text(totalTension), status != null ? status.getName() : "", situation != null ? situation.getName() : "" };
	}

	/**
	 * Uses toString, so an Integer 80 prints as "80" and a Double 24.0 as "24.0".
	 */
	private static String text(Object value) {
		return value != null ? value.toString() : "";
	}

	/**
	 * Creates a new SimpleDateFormat on each call because an instance holds mutable parsing state
	 * and must not be shared across threads. The pattern gives day/month/four-digit year and
	 * 24-hour time with seconds; a null date gives "".
	 */
	private static String format(Date date) {
		return date != null ? new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(date) : "";
	}
}
