/*
 * Persisted record of one event on a nobreak, with flags showing whether e-mail, SMS and popup
 * notices were sent. Exported as a five-column CSV row.
 */
package br.org.welmeno.nhs.common.domain.notification;

import br.org.welmeno.nhs.common.domain.CsvExportable;
import br.org.welmeno.nhs.common.domain.nobreak.Nobreak;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Registro de um evento ocorrido num nobreak e das notificações enviadas.
 */
@Entity
@Table(name = "TB_LOG_EVENTO")
public class EventLog implements Serializable, CsvExportable {

	private static final long serialVersionUID = 6443071286310928214L;

	@Id
	@Column(name = "CD_LOG_EVENTO")
	private Long id;

	@ManyToOne
	@JoinColumn(name = "CD_NOBREAK", nullable = false)
	private Nobreak nobreak;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DT_EVENTO")
	private Date datetime;

	/**
	 * Stored by constant name as text, so renaming a constant of EnumNobreakEventType breaks
	 * reading of existing rows.
	 */
	@Enumerated(EnumType.STRING)
	@Column(name = "TX_EVENTO")
	private EnumNobreakEventType event;

	@Column(name = "FL_EMAIL")
	private boolean email;

	@Column(name = "FL_SMS")
	private boolean sms;

	@Column(name = "FL_POPUP")
	private boolean popup;

	public Nobreak getNobreak() {
		return nobreak;
	}

	public Date getDatetime() {
		return datetime;
	}

	public EnumNobreakEventType getEvent() {
		return event;
	}

	public boolean isEmail() {
		return email;
	}

	public boolean isSms() {
		return sms;
	}

	public boolean isPopup() {
		return popup;
	}

	/**
	 * Five titles, matching the five values toStringArray gives, in the same order.
	 */
	@Override
	public String[] getLogHeader() {
		return new String[] { "Data", "Evento", "E-mail", "SMS", "Popup" };
	}

	/**
	 * The event column uses the type's description, not its name; a null date or null event gives
	 * an empty cell.
	 */
	@Override
	public String[] toStringArray() {
		return new String[] { datetime != null ? new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(datetime) : "",
				event != null ? event.getDescription() : "", yesNo(email), yesNo(sms), yesNo(popup) };
	}

	/**
	 * Turns each flag into Portuguese "Sim" or "Não", with the accent written as a Unicode escape;
	 * for example, email true and sms false give "Sim" and "Não".
	 */
	private static String yesNo(boolean value) {
		return value ? "Sim" : "N\u00e3o";
	}
}
