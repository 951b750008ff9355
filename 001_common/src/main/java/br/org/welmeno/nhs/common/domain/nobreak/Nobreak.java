/*
 * Persists one row of TB_NOBREAK as an Ebean entity: connection settings (hostname, SNMP host,
 * community and version), identifying data, shutdown and logging settings, and links to its group,
 * monitor, location and child records. Every public accessor goes through an _ebean_get_ or
 * _ebean_set_ method, which tells the per-instance EntityBeanIntercept about the access before the
 * field is read and both before and after it is written. The _ebean_getni_/_ebean_setni_ variants
 * and the index-based _ebean_getField/_ebean_setField skip the intercept. Health checks and
 * getNobreakSeverity work only from the ongoing flags in the events set, which populateDefaults
 * fills with one event per EnumNobreakEventType. The latest phase and battery readings are fetched
 * through NHSController on each call rather than taken from the mapped collections, and the named
 * updates change single columns by id without going through an instance.
 */
package br.org.welmeno.nhs.common.domain.nobreak;

import br.org.welmeno.nhs.common.communication.snmp.EnumSNMPVersion;
import br.org.welmeno.nhs.common.controller.NHSController;
import br.org.welmeno.nhs.common.domain.battery.BatteryInformation;
import br.org.welmeno.nhs.common.domain.computer.Computer;
import br.org.welmeno.nhs.common.domain.energy.InputEnergy;
import br.org.welmeno.nhs.common.domain.energy.OutputEnergy;
import br.org.welmeno.nhs.common.domain.energy.PhaseEnergy;
import br.org.welmeno.nhs.common.domain.location.Location;
import br.org.welmeno.nhs.common.domain.monitor.Monitor;
import br.org.welmeno.nhs.common.domain.monitor.NobreakEvent;
import br.org.welmeno.nhs.common.domain.notification.EnumEventPriority;
import br.org.welmeno.nhs.common.domain.notification.EnumNobreakEventType;
import br.org.welmeno.nhs.common.domain.notification.EventLog;
import br.org.welmeno.nhs.common.domain.notification.NotificationConfiguration;
import br.org.welmeno.nhs.common.domain.teste.NobreakTeste;

import com.avaje.ebean.annotation.NamedUpdate;
import com.avaje.ebean.annotation.NamedUpdates;
import com.avaje.ebean.bean.EntityBean;
import com.avaje.ebean.bean.EntityBeanIntercept;

import java.beans.PropertyChangeListener;
import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Each named update rewrites one or a few columns of the row whose CD_NOBREAK equals the :id
 * parameter, and all of them set notifyCache to true. They do not touch Nobreak objects already in
 * memory, which keep their old field values until reloaded. Parameter names must match the
 * placeholders as spelled, for example configShutdown needs id, shutdownBatteryTime,
 * shutdownEmailSend, shutdownSmsSend and shutdownLogRecord, updatDelayShutdown needs
 * delayShotdown, and updateOutputTension needs nominalOutputTention.
 */
@NamedUpdates(value = {
		@NamedUpdate(name = "updateStatus", notifyCache = true, update = "update Nobreak set TX_ESTADO = :estado where CD_NOBREAK = :id"),
		@NamedUpdate(name = "configShutdown", notifyCache = true, update = "update Nobreak set NU_TEMPO_EM_BATERIA = :shutdownBatteryTime, FL_ENVIA_EMAIL = :shutdownEmailSend,  FL_ENVIA_SMS = :shutdownSmsSend, FL_REGISTRA_LOG = :shutdownLogRecord where CD_NOBREAK = :id"),
		@NamedUpdate(name = "updateEventLog", notifyCache = true, update = "update Nobreak set NU_LOG_EVENT_DURATION = :logEventDuration where CD_NOBREAK = :id"),
		@NamedUpdate(name = "updateNobreakLog", notifyCache = true, update = "update Nobreak set NU_LOG_DURATION = :logDuration where CD_NOBREAK = :id"),
		@NamedUpdate(name = "updatDelayShutdown", notifyCache = true, update = "update Nobreak set TX_DESLIGAMENTO_ATRASO = :delayShotdown where CD_NOBREAK = :id"),
		@NamedUpdate(name = "updatAlarmState", notifyCache = true, update = "update Nobreak set TX_ALARME_SONORO = :alarmState where CD_NOBREAK = :id"),
		@NamedUpdate(name = "updateOutputTension", notifyCache = true, update = "update Nobreak set TX_TENSAO_SAIDA_NOMINAL = :nominalOutputTention where CD_NOBREAK = :id"),
		@NamedUpdate(name = "updateUnderVoltage", notifyCache = true, update = "update Nobreak set TX_SUBTENSAO = :underVoltage where CD_NOBREAK = :id"),
		@NamedUpdate(name = "updateOverVoltage", notifyCache = true, update = "update Nobreak set TX_SOBRETENSAO = :overVoltage where CD_NOBREAK = :id"),
		@NamedUpdate(name = "updateShutdownType", notifyCache = true, update = "update Nobreak set TX_TIPO_DESLIGAMENTO = :shutdownType where CD_NOBREAK = :id"),
		@NamedUpdate(name = "updateNobreakReclosing", notifyCache = true, update = "update Nobreak set TX_RELIGAMENTO = :nobreakReclosing where CD_NOBREAK = :id"),
		@NamedUpdate(name = "updateNobreakDateTime", notifyCache = true, update = "update Nobreak set TX_DATAHORA = :nobreakDateTime where CD_NOBREAK = :id"),		
		@NamedUpdate(name = "updateNobreakfirmware", notifyCache = true, update = "update Nobreak set TX_VERSAO_FIRMWARE = :nobreakFirmware where CD_NOBREAK = :id"),
		@NamedUpdate(name = "updateNobreakBoard", notifyCache = true, update = "update Nobreak set TX_VERSAO_PLACA = :nobreakBoard where CD_NOBREAK = :id"),
		@NamedUpdate(name = "updateNobreakModel", notifyCache = true, update = "update Nobreak set TX_MODELO = :nobreakModel where CD_NOBREAK = :id"),
		
		@NamedUpdate(name = "updateNobreakType", notifyCache = true, update = "update Nobreak set TX_TIPO_NOBREAK = :nobreakType where CD_NOBREAK = :id")})

@Entity
@Table(name = "TB_NOBREAK")
public class Nobreak implements Serializable, EntityBean {

	// Fixed stream version for Java serialization; changing it makes previously serialized
	// instances unreadable.
	private static final long serialVersionUID = -7793348343843017480L;

	// Primary key and the :id target of every named update. Together with serialNumber it drives
	// equals and hashCode, so changing it on an instance already stored in a HashSet or used as a
	// HashMap key leaves that instance in the wrong bucket.
	@Id
	@Column(name = "CD_NOBREAK")
	private Long id;

	// Required link to the group. Persist, merge and refresh cascade to the group, but removal
	// does not, so deleting a Nobreak leaves its NobreakGroup row in place.
	@ManyToOne(cascade = {CascadeType.MERGE, CascadeType.PERSIST, CascadeType.REFRESH})
	@JoinColumn(name = "CD_GRUPO_NOBREAK", nullable = false)
	private NobreakGroup group;
	
	@Column(name = "NM_RESPONSAVEL")
	private String responsible;
	
	// Required link to the monitor, with the same cascade set as group, so a Monitor row survives
	// deletion of its Nobreak.
	@ManyToOne(cascade = {CascadeType.MERGE, CascadeType.PERSIST, CascadeType.REFRESH})
	@JoinColumn(name = "CD_MONITOR", nullable = false)
	private Monitor monitor;

	// Unlike group and monitor, location cascades every operation, including removal, so deleting
	// this entity also deletes its Location row.
	@ManyToOne(cascade = CascadeType.ALL)
	@JoinColumn(name = "CD_LOCALIZACAO", nullable = false)
	private Location location;

	// Unique at column level, so saving a second Nobreak with a name already in use is rejected by
	// the database rather than by this class.
	@Column(name = "NM_NOBREAK", unique = true)
	private String name;

	// Read back by getAddress, which parses it as a URI.
	@Column(name = "TX_HOSTNAME")
	private String hostname;

	@Column(name = "TX_HOSTNAME_SNMP")
	private String snmpHostname;

	@Column(name = "TX_COMMUNITY_SNMP")
	private String snmpCommunity;

	@Column(name = "TX_VERSION_SNMP")
	private EnumSNMPVersion snmpVersion;

	// Second key of equals and hashCode after id, and also printed by toString.
	@Column(name = "TX_NUMERO_SERIE")
	private String serialNumber;

	// Model, firmwareVersion and boardVersion can each be rewritten alone through
	// updateNobreakModel, updateNobreakfirmware and updateNobreakBoard.
	@Column(name = "TX_MODELO")
	private String model;

	@Column(name = "TX_VERSAO_FIRMWARE")
	private String firmwareVersion;

	@Column(name = "TX_VERSAO_PLACA")
	private String boardVersion;

	@Column(name = "NU_POLLING")
	private EnumPollingInterval polling;

	@Column(name = "TP_CONEXAO")
	private EnumConnectionType connectionType;

	@Column(name = "TX_TIPO_NOBREAK")
	private EnumNobreakType nobreakType;

	// The column written by the updateStatus named update through its estado parameter.
	@Column(name = "TX_ESTADO")
	private EnumNobreakStatus status;

	// Integer, unlike the primitive settings below, so it can be null; callers that unbox it must
	// check first. Rewritten by updateUnderVoltage.
	@Column(name = "TX_SUBTENSAO")
	private Integer undervoltage;

	// Nullable like undervoltage; rewritten by updateOverVoltage through the overVoltage
	// parameter.
	@Column(name = "TX_SOBRETENSAO")
	private Integer overvoltage;
	
	@Column(name = "TX_TIPO_DESLIGAMENTO")
	private EnumshutdownType shutdownType;
	
	// Nullable Integer, rewritten by updateOutputTension through the parameter spelled
	// nominalOutputTention.
	@Column(name = "TX_TENSAO_SAIDA_NOMINAL")
	private Integer nominalOutputTension;
	
	@Column(name ="TX_ALARME_SONORO")
	private EnumNobreakAlarmState alarmState;
	
	@Column(name ="TX_RELIGAMENTO")
	private EnumNobreakReclosing nobreakReclosing;

	// Primitive long, so it defaults to 0 and cannot hold null; _ebean_setField and
	// _ebean_setFieldIntercept unbox a Long into it.
	@Column(name = "TX_DESLIGAMENTO_ATRASO")
	private long delayShutdown;
	
	// The four shutdown settings below are written together by the configShutdown named update.
	@Column(name = "NU_TEMPO_EM_BATERIA")
	private int shutdownBatteryTime;
	
	@Column(name = "FL_ENVIA_EMAIL")
	private boolean shutdownEmailSend;
	
	@Column(name = "FL_ENVIA_SMS")
	private boolean shutdownSmsSend;
	
	@Column(name = "FL_REGISTRA_LOG")
	private boolean shutdownLogRecord;
	
	// Read by getLogRecordDuration and written by setLogDuration; updateNobreakLog rewrites it
	// directly.
	@Column(name = "NU_LOG_DURATION")
	private int logDuration;
	
	// Rewritten by updateEventLog; defaults to 0 like the other primitive settings.
	@Column(name = "NU_LOG_EVENT_DURATION")
	private int logEventDuration;
	
	// Filled by populateDefaults with one entry per EnumNobreakEventType; cascading every
	// operation means new entries added here are saved and removed with the Nobreak.
	@OneToMany(mappedBy = "nobreak", cascade = CascadeType.ALL, fetch = FetchType.LAZY)
	private List<NotificationConfiguration> configs;
	
	// Looked up by type in getEvent; the health checks and getNobreakSeverity read only the
	// ongoing flag of these events.
	@OneToMany(mappedBy = "nobreak", cascade = CascadeType.ALL, fetch = FetchType.LAZY)
	private Set<NobreakEvent> events;
	
	// Cascades every operation like configs but has no public setter; callers change it through
	// the live list from getEventsLog.
	@OneToMany(mappedBy = "nobreak", cascade = CascadeType.ALL, fetch = FetchType.LAZY)
	private List<EventLog> eventsLog;
	
	// Inputs, outputs and batteries cascade only removal, so deleting a Nobreak deletes its
	// readings while saving it never saves them. No public accessor returns these lists;
	// getLastInputs, getLastOutputs and getLastBattery query instead.
	@OneToMany(mappedBy="nobreak", cascade=CascadeType.REMOVE, fetch=FetchType.LAZY)
	private List<InputEnergy> inputs;
	
	@OneToMany(mappedBy="nobreak", cascade=CascadeType.REMOVE, fetch=FetchType.LAZY)
	private List<OutputEnergy> outputs;
	
	@OneToMany(mappedBy="nobreak", cascade=CascadeType.REMOVE, fetch=FetchType.LAZY)
	private List<BatteryInformation> batteries;

	// Computers and tests cascade every operation and, having no fetch attribute, use the JPA
	// default for one-to-many, which is lazy.
	@OneToMany(mappedBy = "nobreak", cascade = CascadeType.ALL)
	private List<Computer> computers;
	
	@OneToMany(mappedBy="nobreak", cascade=CascadeType.ALL)
	private List<NobreakTeste> tests;

	// Stored as a timestamp; updateNobreakDateTime rewrites it directly.
	@Column(name = "TX_DATAHORA")	
	@Temporal(TemporalType.TIMESTAMP)
	private Date datetime;

	// Instance field initializers, including _ebean_intercept, run before this body, so the
	// intercept already exists here. Only configs and events start as Java collections; the other
	// lists stay null until their _ebean_get_ method replaces null with an Ebean BeanList.
	// populateDefaults is not called here and must be invoked separately to seed configs and
	// events.
	public Nobreak() {
		this.configs = new ArrayList<NotificationConfiguration>();
		this.events = new HashSet<NobreakEvent>();
	}

	// Seeds one notification configuration and one event per EnumNobreakEventType. It appends
	// without checking existing content, so calling it twice gives two configurations per type in
	// the list; whether the events set keeps duplicates depends on NobreakEvent equality.
	public void populateDefaults() {
		for (EnumNobreakEventType e : EnumNobreakEventType.values()) {
			// Goes through _ebean_get_configs so the intercept is told of the access; each
			// configuration starts with a null first argument, all four boolean flags true and the
			// read-only flag taken from the event type.
			_ebean_get_configs().add(new NotificationConfiguration(null, e, true, true, true, true, e.getReadOnly()));
			// Each event is created with false as its second argument, one per type, so that
			// getEvent can later find a match for every type.
			_ebean_get_events().add(new NobreakEvent(e, false));
		}
	}

	// Unlike the other getters, _ebean_get_id does not call preGetter, so reading the id never
	// triggers the intercept.
	public Long getId() {
		return _ebean_get_id();
	}

	// _ebean_set_id passes false as the first preSetter argument, while scalar properties such as
	// name pass true.
	public void setId(Long id) {
		_ebean_set_id(id);
	}

	public String getName() {
		return _ebean_get_name();
	}

	// Routed through the intercept, so listeners added by addPropertyChangeListener receive the
	// old and new name.
	public void setName(String name) {
		_ebean_set_name(name);
	}
	
	public EnumPollingInterval getPolling() {
		return _ebean_get_polling();
	}
	
	public void setPolling(EnumPollingInterval polling) {
		_ebean_set_polling(polling);
	}

	public String getSerialNumber() {
		return _ebean_get_serialNumber();
	}

	public void setSerialNumber(String serialNumber) {
		_ebean_set_serialNumber(serialNumber);
	}

	public String getModel() {
		return _ebean_get_model();
	}

	public void setModel(String model) {
		_ebean_set_model(model);
	}

	public EnumNobreakType getNobreakType() {
		return _ebean_get_nobreakType();
	}

	public void setNobreakType(EnumNobreakType nobreakType) {
		_ebean_set_nobreakType(nobreakType);
	}

	public String getFirmwareVersion() {
		return _ebean_get_firmwareVersion();
	}

	public void setFirmwareVersion(String firmwareVersion) {
		_ebean_set_firmwareVersion(firmwareVersion);
	}

	public String getBoardVersion() {
		return _ebean_get_boardVersion();
	}

	public void setBoardVersion(String boardVersion) {
		_ebean_set_boardVersion(boardVersion);
	}
	
	public String getResponsible() {
		return _ebean_get_responsible();
	}
	
	public void setResponsible(String responsible) {
		_ebean_set_responsible(responsible);
	}

	public NobreakGroup getGroup() {
		return _ebean_get_group();
	}

	public void setGroup(NobreakGroup group) {
		_ebean_set_group(group);
	}

	public Monitor getMonitor() {
		return _ebean_get_monitor();
	}

	public void setMonitor(Monitor monitor) {
		_ebean_set_monitor(monitor);
	}

	public Location getLocation() {
		return _ebean_get_location();
	}

	public void setLocation(Location location) {
		_ebean_set_location(location);
	}
	
	public EnumNobreakReclosing getNobreakReclosing() {
		return _ebean_get_nobreakReclosing();
	}
	
	public void setNobreakReclosing(EnumNobreakReclosing nobreakReclosing) {
		_ebean_set_nobreakReclosing(nobreakReclosing);
	}
	
	public EnumshutdownType getShutdownType() {
		return _ebean_get_shutdownType();
	}
	
	public void setShutdownType(EnumshutdownType shutdownType) {
		_ebean_set_shutdownType(shutdownType);
	}
	
	// Returns a primitive, so an unset delay reads as 0 rather than null.
	public long getDelayShutdown() {
		return _ebean_get_delayShutdown();
	}
	
	public void setDelayShutdown(long delayShutdown) {
		_ebean_set_delayShutdown(delayShutdown);
	}
	
	public EnumNobreakAlarmState getAlarmState() {
		return _ebean_get_alarmState();
	}
	
	public void setAlarmState(EnumNobreakAlarmState alarmState) {
		_ebean_set_alarmState(alarmState);
	}

	public EnumConnectionType getConnectionType() {
		return _ebean_get_connectionType();
	}

	public void setConnectionType(EnumConnectionType connectionType) {
		_ebean_set_connectionType(connectionType);
	}

	public String getHostname() {
		return _ebean_get_hostname();
	}

	public void setHostname(String hostname) {
		_ebean_set_hostname(hostname);
	}

	public String getSnmpHostname() {
		return _ebean_get_snmpHostname();
	}

	public void setSnmpHostname(String snmpHostname) {
		_ebean_set_snmpHostname(snmpHostname);
	}

	public String getSnmpCommunity() {
		return _ebean_get_snmpCommunity();
	}

	public void setSnmpCommunity(String snmpCommunity) {
		_ebean_set_snmpCommunity(snmpCommunity);
	}

	public EnumSNMPVersion getSnmpVersion() {
		return _ebean_get_snmpVersion();
	}

	public void setSnmpVersion(EnumSNMPVersion snmpVersion) {
		_ebean_set_snmpVersion(snmpVersion);
	}

	public EnumNobreakStatus getStatus() {
		return _ebean_get_status();
	}

	public void setStatus(EnumNobreakStatus status) {
		_ebean_set_status(status);
	}

	// May return null, since the field is an Integer with no default.
	public Integer getNominalOutputTension() {
		return _ebean_get_nominalOutputTension();
	}

	public void setNominalOutputTension(Integer nominalOutputTension) {
		_ebean_set_nominalOutputTension(nominalOutputTension);
	}

	public Integer getUndervoltage() {
		return _ebean_get_undervoltage();
	}

	public void setUndervoltage(Integer undervoltage) {
		_ebean_set_undervoltage(undervoltage);
	}

	public Integer getOvervoltage() {
		return _ebean_get_overvoltage();
	}

	public void setOvervoltage(Integer overvoltage) {
		_ebean_set_overvoltage(overvoltage);
	}
	
	// Re-runs the phase query on every call, so fetching three phases this way issues three
	// queries; returns null when no recent record has that phase number.
	public InputEnergy getLastInput(int phase) {
		return getLastPhaseEnergy(InputEnergy.class, phase);
	}
	
	// At most one record per phase number, sorted by ascending phase; see getLastPhaseEnergies.
	public List<InputEnergy> getLastInputs() {
		return getLastPhaseEnergies(InputEnergy.class);
	}
	
	// Same selection as getLastInputs, applied to OutputEnergy records.
	public List<OutputEnergy> getLastOutputs() {
		return getLastPhaseEnergies(OutputEnergy.class);
	}
	
	// Same lookup as getLastInput for output records; null when the phase is absent.
	public OutputEnergy getLastOutput(int phase){
		return getLastPhaseEnergy(OutputEnergy.class, phase);
	}
	
	// Passes BatteryInformation.class, the "nobreak" property, this entity and "lastUpdate" to
	// NHSController.findLast on each call instead of reading the batteries collection.
	public BatteryInformation getLastBattery() {
		return NHSController.findLast(BatteryInformation.class, "nobreak", this, "lastUpdate"); 
	}

	// Returns the live collection held by the entity, not a copy, so adding or removing entries
	// here changes what is cascaded on save.
	public List<NotificationConfiguration> getConfigs() {
		return _ebean_get_configs();
	}
	
	// Live set, not a copy; getEvent and the health checks read this same set.
	public Set<NobreakEvent> getEvents() {
		return _ebean_get_events();
	}
	
	public List<EventLog> getEventsLog() {
		return _ebean_get_eventsLog();
	}

	public List<Computer> getComputers() {
		return _ebean_get_computers();
	}
	
	// Replaces the whole list reference through preSetterMany; items in the old list are not
	// touched here.
	public void setComputers(List<Computer> computers) {
		_ebean_set_computers(computers);
	}
	
	public int getShutdownBatteryTime() {
		return _ebean_get_shutdownBatteryTime();
	}
	
	public void setShutdownBatteryTime(int shutdownBatteryTime) {
		_ebean_set_shutdownBatteryTime(shutdownBatteryTime);
	}

	public List<NobreakTeste> getTests() {
		return _ebean_get_tests();
	}

	public void setTests(List<NobreakTeste> tests) {
		_ebean_set_tests(tests);
	}
	
	public boolean isShutdownEmailSend() {
		return _ebean_get_shutdownEmailSend();
	}
	
	public void setShutdownEmailSend(boolean shutdownEmailSend) {
		_ebean_set_shutdownEmailSend(shutdownEmailSend);
	}
	
	public boolean isShutdownSmsSend() {
		return _ebean_get_shutdownSmsSend();
	}
	
	public void setShutdownSmsSend(boolean shutdownSmsSend) {
		_ebean_set_shutdownSmsSend(shutdownSmsSend);
	}
	
	public boolean isShutdownLogRecord() {
		return _ebean_get_shutdownLogRecord();
	}
	
	public void setShutdownLogRecord(boolean shutdownLogRecord) {
		_ebean_set_shutdownLogRecord(shutdownLogRecord);
	}
	
	// Reads the logDuration field; its setter is setLogDuration.
	public int getLogRecordDuration() {
		return _ebean_get_logDuration();
	}
	
	public void setLogDuration(int duration) {
		_ebean_set_logDuration(duration);
	}
	
	public int getLogEventDuration() {
		return _ebean_get_logEventDuration();
	}
	
	public void setLogEventDuration(int duration) {
		_ebean_set_logEventDuration(duration);
	}
	
	public Date getDatetime() {
		return _ebean_get_datetime();
	}
	
	public void setDatetime(Date datetime) {
		_ebean_set_datetime(datetime);
	}
 
	// Compares the configuration's event with ev.getType() by reference, which matches because
	// both sides are enum constants. It returns the first match in list order or null when none
	// matches, and ev must be non-null whenever configs has any entry.
	public NotificationConfiguration getNotificationConfiguration(NobreakEvent ev){
		for (NotificationConfiguration c : (List<NotificationConfiguration>) _ebean_get_configs()) {
			if (c.getEvent() == ev.getType()){
				return c;
			}
		}
		return null;
	}
	
	// Linear scan of the events set returning the first event of the requested type, or null when
	// none exists; with several events of one type the result depends on set iteration order.
	public NobreakEvent getEvent(EnumNobreakEventType ev) {
		for (NobreakEvent e : getEvents()) {
			if (e.getType() == ev) {
				return e;
			}
		}
		return null;
	}
	
	// Each is*Ok check is the negation of one ongoing flag, so a check returns true when the
	// matching event exists and is not ongoing.
	public boolean isByPassOk(){
		return !isOngoing(EnumNobreakEventType.FALHA_INT_BYPASS);
	}
	
	public boolean isInputOk(){
		return !isOngoing(EnumNobreakEventType.FALHA_ENERGIA);
	}
	
	public boolean isOutputOk(){
		return !isOngoing(EnumNobreakEventType.SOBRECARGA);
	}

	public boolean isTemperatureOk(){
		return !isOngoing(EnumNobreakEventType.TEMP_INT_EXCEDIDA);
	}
	
	// False as soon as any of the four battery-related events is ongoing; the && chain stops at
	// the first ongoing one. For example, with only BATERIA_SUBST ongoing the first two checks
	// pass and the third makes the result false.
	public boolean isBatteryOk(){
		return !isOngoing(EnumNobreakEventType.BATERIA_BAIXA) && !isOngoing(EnumNobreakEventType.FALHA_NO_CARREGAMENTO) 
				&& !isOngoing(EnumNobreakEventType.BATERIA_SUBST) && !isOngoing(EnumNobreakEventType.BATERIA_RUIM);
	}
	
	// Tracks only TEST_FAIL, separately from isBatteryOk.
	public boolean isBatteryTestOk(){
		return !isOngoing(EnumNobreakEventType.TEST_FAIL);
	}
	
	public boolean isNobreakOk(){
		return !isOngoing(EnumNobreakEventType.FALHA_INT_NOBREAK);
	}
	
	// A bare name such as device1 parses as a relative URI whose path, not host, holds the name; a
	// hostname containing a space raises URISyntaxException, which is turned into a null return.
	public URI getAddress() {
		try {
			return new URI(getHostname());
		} catch (URISyntaxException e) {
			return null;
		}
	}
	
	@Override
	public String toString() {
		// Reads the fields directly rather than through _ebean_get_, so printing never calls
		// preGetter and shows whatever the fields currently hold.
		return "Nobreak [id=" + id + ", polling=" + polling + ", serialNumber=" + serialNumber + ", model=" + model + ", nobreakType=" + nobreakType
				+ ", firmwareVersion=" + firmwareVersion + ", boardVersion=" + boardVersion + "]";
	}

	// Hashes the same two values equals compares, keeping the two consistent. With id 5 and
	// serialNumber null: result = 31*1 + 5 = 36, then 31*36 + 0 = 1116; with both null the result
	// is 961.
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((_ebean_get_id() == null) ? 0 : _ebean_get_id().hashCode());
		result = prime * result + ((_ebean_get_serialNumber() == null) ? 0 : _ebean_get_serialNumber().hashCode());
		return result;
	}

	// Exact class match is required, so an instance of a subclass never equals a plain Nobreak.
	// Two instances with null ids and equal serial numbers are equal, so two unsaved copies of one
	// device collapse to one entry in a HashSet.
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Nobreak other = (Nobreak) obj;
		// A null id matches only another null id; otherwise Long.equals compares the values.
		if (_ebean_get_id() == null) {
			if (other._ebean_get_id() != null)
				return false;
		} else if (!_ebean_get_id().equals(other._ebean_get_id()))
			return false;
		// The same null-aware comparison applied to serialNumber; both keys must match.
		if (_ebean_get_serialNumber() == null) {
			if (other._ebean_get_serialNumber() != null)
				return false;
		} else if (!_ebean_get_serialNumber().equals(other._ebean_get_serialNumber()))
			return false;
		return true;
	}

	// Relies on getEvent finding an event of the requested type, which populateDefaults supplies
	// for every type.
	private boolean isOngoing(EnumNobreakEventType ev) {
		return getEvent(ev).isOngoing();
	}
	
	// Keeps only the first record seen for each phase number, then orders the survivors by phase.
	// The query passes the class, the "nobreak" property, this entity, "lastUpdate" and 3 to
	// NHSController.findNLast.
	private <T extends PhaseEnergy> List<T> getLastPhaseEnergies(Class<T> c){
		List<T> lastRecords = NHSController.findNLast(c, "nobreak", this, "lastUpdate", 3);
		List<T> ret = new ArrayList<T>();
		Set<Integer> phases = new HashSet<Integer>();
		for (T o : lastRecords){
			Integer phase = o.getPhaseNumber();
			// First record wins: if findNLast returns phases 3, 1, 3 in that order, the first
			// phase-3 and the phase-1 records are kept and the second phase-3 record is skipped.
			if (!phases.contains(phase)){
				phases.add(phase);
				ret.add(o);
			}
		}
		// Continuing the example, the kept list [3, 1] becomes [1, 3]; subtraction as comparison
		// is sound for small phase numbers.
		Collections.sort(ret, new Comparator<T>() {
			@Override
			public int compare(T o1, T o2) {
				return o1.getPhaseNumber() - o2.getPhaseNumber();
			}			
		});		
		return ret;
	}
	
	// Calls getLastPhaseEnergies and returns the record whose phase equals the argument. For
	// example, asking for phase 2 when only phases 1 and 3 were returned gives null.
	private <T extends PhaseEnergy> T getLastPhaseEnergy(Class<T> c, int phase){
		for (T o : getLastPhaseEnergies(c)){			
			if (o.getPhaseNumber() == phase){
				return o;
			}
		}
		return null;
	}

	// Collects the priorities of ongoing events into a set and returns the highest present in the
	// order UNKNOWN, CRITICAL, ALERT, then INFORMATION.
	public EnumEventPriority getNobreakSeverity() {
		EnumEventPriority result = null;
		
		Set<EnumEventPriority> onGoingEventsPriority = new HashSet<EnumEventPriority>();
		// Reads the raw set through _ebean_get_events, so the intercept is told of the access
		// before iteration.
		for(NobreakEvent event : (Set<NobreakEvent>) _ebean_get_events()) {
			if(event.isOngoing()) {
				onGoingEventsPriority.add(event.getType().getPriority());
			}
		}
		
		// With ongoing priorities {ALERT, CRITICAL} the result is CRITICAL; with none ongoing, or
		// only priorities outside the three named, the final else gives INFORMATION, so the method
		// never returns null.
		if(onGoingEventsPriority.contains(EnumEventPriority.UNKNOWN))
			result = EnumEventPriority.UNKNOWN;
		else if(onGoingEventsPriority.contains(EnumEventPriority.CRITICAL))
			result = EnumEventPriority.CRITICAL;
		else if(onGoingEventsPriority.contains(EnumEventPriority.ALERT))
			result = EnumEventPriority.ALERT;
		else
			result = EnumEventPriority.INFORMATION;

		return result;
	}
	// FIELDS FOR EBEAN ENHANCEMENT
	private static String _EBEAN_MARKER = "br.org.welmeno.nhs.common.domain.nobreak.Nobreak";

	// One intercept per instance, bound to this object when the field initializer runs; all
	// listener methods and _ebean_get_/_ebean_set_ methods use this field directly.
	protected EntityBeanIntercept _ebean_intercept = new EntityBeanIntercept(this);

	// Transient, so it is left out of Java serialization.
	protected transient Object _ebean_identity;

	// END OF EBEAN FIELDS
	public String _ebean_getMarker() {
		// Returns the static marker string, which holds the fully qualified class name.
		return _EBEAN_MARKER;
	}

	// Returns the field as it is, which may be null; _ebean_intercept creates one first when it is
	// missing.
	public com.avaje.ebean.bean.EntityBeanIntercept _ebean_getIntercept() {
		return _ebean_intercept;
	}

	// Replaces a null intercept with a new one bound to this instance before returning it, so
	// callers of this method always get a non-null intercept.
	public com.avaje.ebean.bean.EntityBeanIntercept _ebean_intercept() {
		if (_ebean_intercept == null) {
			_ebean_intercept = new com.avaje.ebean.bean.EntityBeanIntercept(
					this);
		}
		return _ebean_intercept;
	}

	// Listener registration is delegated to the intercept, so only changes made through the
	// _ebean_set_ methods reach listeners; the _ebean_setni_ and _ebean_setField paths bypass
	// them.
	public void addPropertyChangeListener(
			PropertyChangeListener listener) {
		_ebean_intercept.addPropertyChangeListener(listener);
	}

	public void addPropertyChangeListener(java.lang.String name,
			PropertyChangeListener listener) {
		_ebean_intercept.addPropertyChangeListener(name, listener);
	}

	public void removePropertyChangeListener(
			PropertyChangeListener listener) {
		_ebean_intercept.removePropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(java.lang.String name,
			PropertyChangeListener listener) {
		_ebean_intercept.removePropertyChangeListener(name, listener);
	}

	// Returns the field without calling preGetter, which is also why the public getId never
	// triggers the intercept.
	protected java.lang.Long _ebean_get_id() {
		return id;
	}

	protected void _ebean_set_id(java.lang.Long newValue) {
		// Reads the old value first, then assigns, then hands the event from preSetter to
		// postSetter; the old value must be captured before the assignment for the change event to
		// carry it.
		java.beans.PropertyChangeEvent evt = _ebean_intercept.preSetter(false,
				"id", _ebean_get_id(), newValue);
		this.id = newValue;
		_ebean_intercept.postSetter(evt);
	}

	// The _ebean_getni_ and _ebean_setni_ pairs read and write the field directly, with no
	// intercept calls and no change events.
	protected java.lang.Long _ebean_getni_id() {
		return id;
	}

	protected void _ebean_setni_id(java.lang.Long _newValue) {
		this.id = _newValue;
	}

	protected br.org.welmeno.nhs.common.domain.nobreak.NobreakGroup _ebean_get_group() {
		// Scalar and reference getters call preGetter with the property name before returning the
		// field; the name string must match the entry in _ebean_getFieldNames.
		_ebean_intercept.preGetter("group");
		return group;
	}

	protected void _ebean_set_group(
			br.org.welmeno.nhs.common.domain.nobreak.NobreakGroup newValue) {
		// Reference properties pass true as the first preSetter argument, like the scalar ones;
		// the old value comes from _ebean_get_group, so the intercept's getter hook also runs
		// during a set.
		java.beans.PropertyChangeEvent evt = _ebean_intercept.preSetter(true,
				"group", _ebean_get_group(), newValue);
		this.group = newValue;
		_ebean_intercept.postSetter(evt);
	}

	protected br.org.welmeno.nhs.common.domain.nobreak.NobreakGroup _ebean_getni_group() {
		return group;
	}

	protected void _ebean_setni_group(
			br.org.welmeno.nhs.common.domain.nobreak.NobreakGroup _newValue) {
		this.group = _newValue;
	}

	protected java.lang.String _ebean_get_responsible() {
		_ebean_intercept.preGetter("responsible");
		return responsible;
	}

	protected void _ebean_set_responsible(java.lang.String newValue) {
		java.beans.PropertyChangeEvent evt = _ebean_intercept.preSetter(true,
				"responsible", _ebean_get_responsible(), newValue);
		this.responsible = newValue;
		_ebean_intercept.postSetter(evt);
	}

	protected java.lang.String _ebean_getni_responsible() {
		return responsible;
	}

	protected void _ebean_setni_responsible(java.lang.String _newValue) {
		this.responsible = _newValue;
	}

	protected br.org.welmeno.nhs.common.domain.monitor.Monitor _ebean_get_monitor() {
		_ebean_intercept.preGetter("monitor");
		return monitor;
	}

	protected void _ebean_set_monitor(
			br.org.welmeno.nhs.common.domain.monitor.Monitor newValue) {
		java.beans.PropertyChangeEvent evt = _ebean_intercept.preSetter(true,
				"monitor", _ebean_get_monitor(), newValue);
		this.monitor = newValue;
		_ebean_intercept.postSetter(evt);
	}

	protected br.org.welmeno.nhs.common.domain.monitor.Monitor _ebean_getni_monitor() {
		return monitor;
	}

	protected void _ebean_setni_monitor(
			br.org.welmeno.nhs.common.domain.monitor.Monitor _newValue) {
		this.monitor = _newValue;
	}

	protected br.org.welmeno.nhs.common.domain.location.Location _ebean_get_location() {
		_ebean_intercept.preGetter("location");
		return location;
	}

	protected void _ebean_set_location(
			br.org.welmeno.nhs.common.domain.location.Location newValue) {
		java.beans.PropertyChangeEvent evt = _ebean_intercept.preSetter(true,
				"location", _ebean_get_location(), newValue);
		this.location = newValue;
		_ebean_intercept.postSetter(evt);
	}

	protected br.org.welmeno.nhs.common.domain.location.Location _ebean_getni_location() {
		return location;
	}

	protected void _ebean_setni_location(
			br.org.welmeno.nhs.common.domain.location.Location _newValue) {
		this.location = _newValue;
	}

	protected java.lang.String _ebean_get_name() {
		_ebean_intercept.preGetter("name");
		return name;
	}

	protected void _ebean_set_name(java.lang.String newValue) {
		java.beans.PropertyChangeEvent evt = _ebean_intercept.preSetter(true,
				"name", _ebean_get_name(), newValue);
		this.name = newValue;
		_ebean_intercept.postSetter(evt);
	}

	protected java.lang.String _ebean_getni_name() {
		return name;
	}

	protected void _ebean_setni_name(java.lang.String _newValue) {
		this.name = _newValue;
	}

	protected java.lang.String _ebean_get_hostname() {
		_ebean_intercept.preGetter("hostname");
		return hostname;
	}

	protected void _ebean_set_hostname(java.lang.String newValue) {
		java.beans.PropertyChangeEvent evt = _ebean_intercept.preSetter(true,
				"hostname", _ebean_get_hostname(), newValue);
		this.hostname = newValue;
		_ebean_intercept.postSetter(evt);
	}

	protected java.lang.String _ebean_getni_hostname() {
		return hostname;
	}

	protected void _ebean_setni_hostname(java.lang.String _newValue) {
		this.hostname = _newValue;
	}

	protected java.lang.String _ebean_get_snmpHostname() {
		_ebean_intercept.preGetter("snmpHostname");
		return snmpHostname;
	}

	protected void _ebean_set_snmpHostname(java.lang.String newValue) {
		java.beans.PropertyChangeEvent evt = _ebean_intercept.preSetter(true,
				"snmpHostname", _ebean_get_snmpHostname(), newValue);
		this.snmpHostname = newValue;
		_ebean_intercept.postSetter(evt);
	}

	protected java.lang.String _ebean_getni_snmpHostname() {
		return snmpHostname;
	}

	protected void _ebean_setni_snmpHostname(java.lang.String _newValue) {
		this.snmpHostname = _newValue;
	}

	protected java.lang.String _ebean_get_snmpCommunity() {
		_ebean_intercept.preGetter("snmpCommunity");
		return snmpCommunity;
	}

	protected void _ebean_set_snmpCommunity(java.lang.String newValue) {
		java.beans.PropertyChangeEvent evt = _ebean_intercept.preSetter(true,
				"snmpCommunity", _ebean_get_snmpCommunity(), newValue);
		this.snmpCommunity = newValue;
		_ebean_intercept.postSetter(evt);
	}

	protected java.lang.String _ebean_getni_snmpCommunity() {
		return snmpCommunity;
	}

	protected void _ebean_setni_snmpCommunity(java.lang.String _newValue) {
		this.snmpCommunity = _newValue;
	}

	protected br.org.welmeno.nhs.common.communication.snmp.EnumSNMPVersion _ebean_get_snmpVersion() {
		_ebean_intercept.preGetter("snmpVersion");
		return snmpVersion;
	}

	protected void _ebean_set_snmpVersion(
			br.org.welmeno.nhs.common.communication.snmp.EnumSNMPVersion newValue) {
		java.beans.PropertyChangeEvent evt = _ebean_intercept.preSetter(true,
				"snmpVersion", _ebean_get_snmpVersion(), newValue);
		this.snmpVersion = newValue;
		_ebean_intercept.postSetter(evt);
	}

	protected br.org.welmeno.nhs.common.communication.snmp.EnumSNMPVersion _ebean_getni_snmpVersion() {
		return snmpVersion;
	}

	protected void _ebean_setni_snmpVersion(
			br.org.welmeno.nhs.common.communication.snmp.EnumSNMPVersion _newValue) {
		this.snmpVersion = _newValue;
	}

	protected java.lang.String _ebean_get_serialNumber() {
		_ebean_intercept.preGetter("serialNumber");
		return serialNumber;
	}

	protected void _ebean_set_serialNumber(java.lang.String newValue) {
		java.beans.PropertyChangeEvent evt = _ebean_intercept.preSetter(true,
				"serialNumber", _ebean_get_serialNumber(), newValue);
		this.serialNumber = newValue;
		_ebean_intercept.postSetter(evt);
	}

	protected java.lang.String _ebean_getni_serialNumber() {
		return serialNumber;
	}

	protected void _ebean_setni_serialNumber(java.lang.String _newValue) {
		this.serialNumber = _newValue;
	}

	protected java.lang.String _ebean_get_model() {
		_ebean_intercept.preGetter("model");
		return model;
	}

	protected void _ebean_set_model(java.lang.String newValue) {
		java.beans.PropertyChangeEvent evt = _ebean_intercept.preSetter(true,
				"model", _ebean_get_model(), newValue);
		this.model = newValue;
		_ebean_intercept.postSetter(evt);
	}

	protected java.lang.String _ebean_getni_model() {
		return model;
	}

	protected void _ebean_setni_model(java.lang.String _newValue) {
		this.model = _newValue;
	}

	protected java.lang.String _ebean_get_firmwareVersion() {
		_ebean_intercept.preGetter("firmwareVersion");
		return firmwareVersion;
	}

	protected void _ebean_set_firmwareVersion(java.lang.String newValue) {
		java.beans.PropertyChangeEvent evt = _ebean_intercept.preSetter(true,
				"firmwareVersion", _ebean_get_firmwareVersion(), newValue);
		this.firmwareVersion = newValue;
		_ebean_intercept.postSetter(evt);
	}

	protected java.lang.String _ebean_getni_firmwareVersion() {
		return firmwareVersion;
	}

	protected void _ebean_setni_firmwareVersion(java.lang.String _newValue) {
		this.firmwareVersion = _newValue;
	}

	protected java.lang.String _ebean_get_boardVersion() {
		_ebean_intercept.preGetter("boardVersion");
		return boardVersion;
	}

	protected void _ebean_set_boardVersion(java.lang.String newValue) {
		java.beans.PropertyChangeEvent evt = _ebean_intercept.preSetter(true,
				"boardVersion", _ebean_get_boardVersion(), newValue);
		this.boardVersion = newValue;
		_ebean_intercept.postSetter(evt);
	}

	protected java.lang.String _ebean_getni_boardVersion() {
		return boardVersion;
	}

	protected void _ebean_setni_boardVersion(java.lang.String _newValue) {
		this.boardVersion = _newValue;
	}

	protected br.org.welmeno.nhs.common.domain.nobreak.EnumPollingInterval _ebean_get_polling() {
		_ebean_intercept.preGetter("polling");
		return polling;
	}

	protected void _ebean_set_polling(
			br.org.welmeno.nhs.common.domain.nobreak.EnumPollingInterval newValue) {
		java.beans.PropertyChangeEvent evt = _ebean_intercept.preSetter(true,
				"polling", _ebean_get_polling(), newValue);
		this.polling = newValue;
		_ebean_intercept.postSetter(evt);
	}

	protected br.org.welmeno.nhs.common.domain.nobreak.EnumPollingInterval _ebean_getni_polling() {
		return polling;
	}

	protected void _ebean_setni_polling(
			br.org.welmeno.nhs.common.domain.nobreak.EnumPollingInterval _newValue) {
		this.polling = _newValue;
	}

	protected br.org.welmeno.nhs.common.domain.nobreak.EnumConnectionType _ebean_get_connectionType() {
		_ebean_intercept.preGetter("connectionType");
		return connectionType;
	}

	protected void _ebean_set_connectionType(
			br.org.welmeno.nhs.common.domain.nobreak.EnumConnectionType newValue) {
		java.beans.PropertyChangeEvent evt = _ebean_intercept.preSetter(true,
				"connectionType", _ebean_get_connectionType(), newValue);
		this.connectionType = newValue;
		_ebean_intercept.postSetter(evt);
	}

	protected br.org.welmeno.nhs.common.domain.nobreak.EnumConnectionType _ebean_getni_connectionType() {
		return connectionType;
	}

	protected void _ebean_setni_connectionType(
			br.org.welmeno.nhs.common.domain.nobreak.EnumConnectionType _newValue) {
		this.connectionType = _newValue;
	}

	protected br.org.welmeno.nhs.common.domain.nobreak.EnumNobreakType _ebean_get_nobreakType() {
		_ebean_intercept.preGetter("nobreakType");
		return nobreakType;
	}

	protected void _ebean_set_nobreakType(
			br.org.welmeno.nhs.common.domain.nobreak.EnumNobreakType newValue) {
		java.beans.PropertyChangeEvent evt = _ebean_intercept.preSetter(true,
				"nobreakType", _ebean_get_nobreakType(), newValue);
		this.nobreakType = newValue;
		_ebean_intercept.postSetter(evt);
	}

	protected br.org.welmeno.nhs.common.domain.nobreak.EnumNobreakType _ebean_getni_nobreakType() {
		return nobreakType;
	}

	protected void _ebean_setni_nobreakType(
			br.org.welmeno.nhs.common.domain.nobreak.EnumNobreakType _newValue) {
		this.nobreakType = _newValue;
	}

	protected br.org.welmeno.nhs.common.domain.nobreak.EnumNobreakStatus _ebean_get_status() {
		_ebean_intercept.preGetter("status");
		return status;
	}

	protected void _ebean_set_status(
			br.org.welmeno.nhs.common.domain.nobreak.EnumNobreakStatus newValue) {
		java.beans.PropertyChangeEvent evt = _ebean_intercept.preSetter(true,
				"status", _ebean_get_status(), newValue);
		this.status = newValue;
		_ebean_intercept.postSetter(evt);
	}

	protected br.org.welmeno.nhs.common.domain.nobreak.EnumNobreakStatus _ebean_getni_status() {
		return status;
	}

	protected void _ebean_setni_status(
			br.org.welmeno.nhs.common.domain.nobreak.EnumNobreakStatus _newValue) {
		this.status = _newValue;
	}

	protected java.lang.Integer _ebean_get_undervoltage() {
		_ebean_intercept.preGetter("undervoltage");
		return undervoltage;
	}

	protected void _ebean_set_undervoltage(java.lang.Integer newValue) {
		// Boxed Integers, including null, are passed to preSetter as the old and new values.
		java.beans.PropertyChangeEvent evt = _ebean_intercept.preSetter(true,
				"undervoltage", _ebean_get_undervoltage(), newValue);
		this.undervoltage = newValue;
		_ebean_intercept.postSetter(evt);
	}

	protected java.lang.Integer _ebean_getni_undervoltage() {
		return undervoltage;
	}

	protected void _ebean_setni_undervoltage(java.lang.Integer _newValue) {
		this.undervoltage = _newValue;
	}

	protected java.lang.Integer _ebean_get_overvoltage() {
		_ebean_intercept.preGetter("overvoltage");
		return overvoltage;
	}

	protected void _ebean_set_overvoltage(java.lang.Integer newValue) {
		java.beans.PropertyChangeEvent evt = _ebean_intercept.preSetter(true,
				"overvoltage", _ebean_get_overvoltage(), newValue);
		this.overvoltage = newValue;
		_ebean_intercept.postSetter(evt);
	}

	protected java.lang.Integer _ebean_getni_overvoltage() {
		return overvoltage;
	}

	protected void _ebean_setni_overvoltage(java.lang.Integer _newValue) {
		this.overvoltage = _newValue;
	}
	
	protected br.org.welmeno.nhs.common.domain.nobreak.EnumshutdownType _ebean_get_shutdownType() {
		_ebean_intercept.preGetter("shutdownType");
		return shutdownType;
	}

	protected void _ebean_set_shutdownType(br.org.welmeno.nhs.common.domain.nobreak.EnumshutdownType newValue) {
		java.beans.PropertyChangeEvent evt = _ebean_intercept.preSetter(true,
				"shutdownType", _ebean_get_shutdownType(), newValue);
		this.shutdownType = newValue;
		_ebean_intercept.postSetter(evt);
	}

	protected br.org.welmeno.nhs.common.domain.nobreak.EnumshutdownType _ebean_getni_shutdownType() {
		return shutdownType;
	}

	protected void _ebean_setni_shutdownType(br.org.welmeno.nhs.common.domain.nobreak.EnumshutdownType _newValue) {
		this.shutdownType = _newValue;
	}
	
	protected java.lang.Integer _ebean_get_nominalOutputTension() {
		_ebean_intercept.preGetter("nominalOutputTension");
		return nominalOutputTension;
	}

	protected void _ebean_set_nominalOutputTension(java.lang.Integer newValue) {
		java.beans.PropertyChangeEvent evt = _ebean_intercept.preSetter(true,
				"nominalOutputTension", _ebean_get_nominalOutputTension(), newValue);
		this.nominalOutputTension = newValue;
		_ebean_intercept.postSetter(evt);
	}

	protected java.lang.Integer _ebean_getni_nominalOutputTension() {
		return nominalOutputTension;
	}

	protected void _ebean_setni_nominalOutputTension(java.lang.Integer _newValue) {
		this.nominalOutputTension = _newValue;
	}
	
	protected br.org.welmeno.nhs.common.domain.nobreak.EnumNobreakAlarmState _ebean_get_alarmState() {
		_ebean_intercept.preGetter("alarmState");
		return alarmState;
	}

	protected void _ebean_set_alarmState(br.org.welmeno.nhs.common.domain.nobreak.EnumNobreakAlarmState newValue) {
		java.beans.PropertyChangeEvent evt = _ebean_intercept.preSetter(true,
				"alarmState", _ebean_get_alarmState(), newValue);
		this.alarmState = newValue;
		_ebean_intercept.postSetter(evt);
	}

	protected br.org.welmeno.nhs.common.domain.nobreak.EnumNobreakAlarmState _ebean_getni_alarmState() {
		return alarmState;
	}

	protected void _ebean_setni_alarmState(br.org.welmeno.nhs.common.domain.nobreak.EnumNobreakAlarmState _newValue) {
		this.alarmState = _newValue;
	}
	
	protected br.org.welmeno.nhs.common.domain.nobreak.EnumNobreakReclosing _ebean_get_nobreakReclosing() {
		_ebean_intercept.preGetter("nobreakReclosing");
		return nobreakReclosing;
	}

	protected void _ebean_set_nobreakReclosing(br.org.welmeno.nhs.common.domain.nobreak.EnumNobreakReclosing newValue) {
		java.beans.PropertyChangeEvent evt = _ebean_intercept.preSetter(true,
				"nobreakReclosing", _ebean_get_nobreakReclosing(), newValue);
		this.nobreakReclosing = newValue;
		_ebean_intercept.postSetter(evt);
	}

	protected br.org.welmeno.nhs.common.domain.nobreak.EnumNobreakReclosing _ebean_getni_nobreakReclosing() {
		return nobreakReclosing;
	}

	protected void _ebean_setni_nobreakReclosing(br.org.welmeno.nhs.common.domain.nobreak.EnumNobreakReclosing _newValue) {
		this.nobreakReclosing = _newValue;
	}

	protected long _ebean_get_delayShutdown() {
		_ebean_intercept.preGetter("delayShutdown");
		return delayShutdown;
	}

	protected void _ebean_set_delayShutdown(long newValue) {
		// Old and new values are primitive longs here, so a change from 0 to 0 still goes through
		// preSetter and postSetter.
		java.beans.PropertyChangeEvent evt = _ebean_intercept.preSetter(true,
				"delayShutdown", _ebean_get_delayShutdown(), newValue);
		this.delayShutdown = newValue;
		_ebean_intercept.postSetter(evt);
	}

	protected long _ebean_getni_delayShutdown() {
		return delayShutdown;
	}

	protected void _ebean_setni_delayShutdown(long _newValue) {
		this.delayShutdown = _newValue;
	}
	
	protected int _ebean_get_shutdownBatteryTime() {
		_ebean_intercept.preGetter("shutdownBatteryTime");
		return shutdownBatteryTime;
	}

	protected void _ebean_set_shutdownBatteryTime(int newValue) {
		java.beans.PropertyChangeEvent evt = _ebean_intercept.preSetter(true,
				"shutdownBatteryTime", _ebean_get_shutdownBatteryTime(), newValue);
		this.shutdownBatteryTime = newValue;
		_ebean_intercept.postSetter(evt);
	}

	protected int _ebean_getni_shutdownBatteryTime() {
		return shutdownBatteryTime;
	}

	protected void _ebean_setni_shutdownBatteryTime(int _newValue) {
		this.shutdownBatteryTime = _newValue;
	}

	protected boolean _ebean_get_shutdownEmailSend() {
		_ebean_intercept.preGetter("shutdownEmailSend");
		return shutdownEmailSend;
	}

	protected void _ebean_set_shutdownEmailSend(boolean newValue) {
		java.beans.PropertyChangeEvent evt = _ebean_intercept.preSetter(true,
				"shutdownEmailSend", _ebean_get_shutdownEmailSend(), newValue);
		this.shutdownEmailSend = newValue;
		_ebean_intercept.postSetter(evt);
	}

	protected boolean _ebean_getni_shutdownEmailSend() {
		return shutdownEmailSend;
	}

	protected void _ebean_setni_shutdownEmailSend(boolean _newValue) {
		this.shutdownEmailSend = _newValue;
	}

	protected boolean _ebean_get_shutdownSmsSend() {
		_ebean_intercept.preGetter("shutdownSmsSend");
		return shutdownSmsSend;
	}

	protected void _ebean_set_shutdownSmsSend(boolean newValue) {
		java.beans.PropertyChangeEvent evt = _ebean_intercept.preSetter(true,
				"shutdownSmsSend", _ebean_get_shutdownSmsSend(), newValue);
		this.shutdownSmsSend = newValue;
		_ebean_intercept.postSetter(evt);
	}

	protected boolean _ebean_getni_shutdownSmsSend() {
		return shutdownSmsSend;
	}

	protected void _ebean_setni_shutdownSmsSend(boolean _newValue) {
		this.shutdownSmsSend = _newValue;
	}
	
	protected boolean _ebean_get_shutdownLogRecord() {
		_ebean_intercept.preGetter("shutdownLogRecord");
		return shutdownLogRecord;
	}

	protected void _ebean_set_shutdownLogRecord(boolean newValue) {
		java.beans.PropertyChangeEvent evt = _ebean_intercept.preSetter(true,
				"shutdownLogRecord", _ebean_get_shutdownLogRecord(), newValue);
		this.shutdownLogRecord = newValue;
		_ebean_intercept.postSetter(evt);
	}

	protected boolean _ebean_getni_shutdownLogRecord() {
		return shutdownLogRecord;
	}

	protected void _ebean_setni_shutdownLogRecord(boolean _newValue) {
		this.shutdownLogRecord = _newValue;
	}

	protected int _ebean_get_logDuration() {
		_ebean_intercept.preGetter("logDuration");
		return logDuration;
	}

	protected void _ebean_set_logDuration(int newValue) {
		java.beans.PropertyChangeEvent evt = _ebean_intercept.preSetter(true,
				"logDuration", _ebean_get_logDuration(), newValue);
		this.logDuration = newValue;
		_ebean_intercept.postSetter(evt);
	}

	protected int _ebean_getni_logDuration() {
		return logDuration;
	}

	protected void _ebean_setni_logDuration(int _newValue) {
		this.logDuration = _newValue;
	}
	
	protected int _ebean_get_logEventDuration() {
		_ebean_intercept.preGetter("logEventDuration");
		return logEventDuration;
	}

	protected void _ebean_set_logEventDuration(int newValue) {
		java.beans.PropertyChangeEvent evt = _ebean_intercept.preSetter(true,
				"logEventDuration", _ebean_get_logEventDuration(), newValue);
		this.logEventDuration = newValue;
		_ebean_intercept.postSetter(evt);
	}

	protected int _ebean_getni_logEventDuration() {
		return logEventDuration;
	}

	protected void _ebean_setni_logEventDuration(int _newValue) {
		this.logEventDuration = _newValue;
	}

	// Calls preGetter first and only then replaces a null list with an Ebean BeanList, so a caller
	// always gets a non-null list even for an entity loaded without configs.
	protected java.util.List _ebean_get_configs() {
		_ebean_intercept.preGetter("configs");
		if (configs == null) {
			configs = new com.avaje.ebean.common.BeanList();
		}
		return configs;
	}

	protected void _ebean_set_configs(java.util.List newValue) {
		// Collections use preSetterMany instead of preSetter and pass false as the first argument;
		// the old value comes from _ebean_get_configs, which may create an empty BeanList before
		// it is replaced.
		java.beans.PropertyChangeEvent evt = _ebean_intercept.preSetterMany(
				false, "configs", _ebean_get_configs(), newValue);
		this.configs = newValue;
		_ebean_intercept.postSetter(evt);
	}

	protected java.util.List _ebean_getni_configs() {
		return configs;
	}

	protected void _ebean_setni_configs(java.util.List _newValue) {
		this.configs = _newValue;
	}

	// The set-valued collection gets an Ebean BeanSet instead of a BeanList when null.
	protected java.util.Set _ebean_get_events() {
		_ebean_intercept.preGetter("events");
		if (events == null) {
			events = new com.avaje.ebean.common.BeanSet();
		}
		return events;
	}

	protected void _ebean_set_events(java.util.Set newValue) {
		java.beans.PropertyChangeEvent evt = _ebean_intercept.preSetterMany(
				false, "events", _ebean_get_events(), newValue);
		this.events = newValue;
		_ebean_intercept.postSetter(evt);
	}

	protected java.util.Set _ebean_getni_events() {
		return events;
	}

	protected void _ebean_setni_events(java.util.Set _newValue) {
		this.events = _newValue;
	}

	// Same null-replacement pattern as configs, applied to the events log list.
	protected java.util.List _ebean_get_eventsLog() {
		_ebean_intercept.preGetter("eventsLog");
		if (eventsLog == null) {
			eventsLog = new com.avaje.ebean.common.BeanList();
		}
		return eventsLog;
	}

	protected void _ebean_set_eventsLog(java.util.List newValue) {
		java.beans.PropertyChangeEvent evt = _ebean_intercept.preSetterMany(
				false, "eventsLog", _ebean_get_eventsLog(), newValue);
		this.eventsLog = newValue;
		_ebean_intercept.postSetter(evt);
	}

	protected java.util.List _ebean_getni_eventsLog() {
		return eventsLog;
	}

	protected void _ebean_setni_eventsLog(java.util.List _newValue) {
		this.eventsLog = _newValue;
	}

	// No public method calls this getter, but _ebean_getFieldIntercept does, so it still turns a
	// null list into a BeanList for index 34.
	protected java.util.List _ebean_get_inputs() {
		_ebean_intercept.preGetter("inputs");
		if (inputs == null) {
			inputs = new com.avaje.ebean.common.BeanList();
		}
		return inputs;
	}

	protected void _ebean_set_inputs(java.util.List newValue) {
		java.beans.PropertyChangeEvent evt = _ebean_intercept.preSetterMany(
				false, "inputs", _ebean_get_inputs(), newValue);
		this.inputs = newValue;
		_ebean_intercept.postSetter(evt);
	}

	protected java.util.List _ebean_getni_inputs() {
		return inputs;
	}

	protected void _ebean_setni_inputs(java.util.List _newValue) {
		this.inputs = _newValue;
	}

	protected java.util.List _ebean_get_outputs() {
		_ebean_intercept.preGetter("outputs");
		if (outputs == null) {
			outputs = new com.avaje.ebean.common.BeanList();
		}
		return outputs;
	}

	protected void _ebean_set_outputs(java.util.List newValue) {
		java.beans.PropertyChangeEvent evt = _ebean_intercept.preSetterMany(
				false, "outputs", _ebean_get_outputs(), newValue);
		this.outputs = newValue;
		_ebean_intercept.postSetter(evt);
	}

	protected java.util.List _ebean_getni_outputs() {
		return outputs;
	}

	protected void _ebean_setni_outputs(java.util.List _newValue) {
		this.outputs = _newValue;
	}

	protected java.util.List _ebean_get_batteries() {
		_ebean_intercept.preGetter("batteries");
		if (batteries == null) {
			batteries = new com.avaje.ebean.common.BeanList();
		}
		return batteries;
	}

	protected void _ebean_set_batteries(java.util.List newValue) {
		java.beans.PropertyChangeEvent evt = _ebean_intercept.preSetterMany(
				false, "batteries", _ebean_get_batteries(), newValue);
		this.batteries = newValue;
		_ebean_intercept.postSetter(evt);
	}

	protected java.util.List _ebean_getni_batteries() {
		return batteries;
	}

	protected void _ebean_setni_batteries(java.util.List _newValue) {
		this.batteries = _newValue;
	}

	// Backs getComputers; null is replaced with an empty BeanList after preGetter.
	protected java.util.List _ebean_get_computers() {
		_ebean_intercept.preGetter("computers");
		if (computers == null) {
			computers = new com.avaje.ebean.common.BeanList();
		}
		return computers;
	}

	protected void _ebean_set_computers(java.util.List newValue) {
		java.beans.PropertyChangeEvent evt = _ebean_intercept.preSetterMany(
				false, "computers", _ebean_get_computers(), newValue);
		this.computers = newValue;
		_ebean_intercept.postSetter(evt);
	}

	protected java.util.List _ebean_getni_computers() {
		return computers;
	}

	protected void _ebean_setni_computers(java.util.List _newValue) {
		this.computers = _newValue;
	}

	// Backs getTests with the same null replacement.
	protected java.util.List _ebean_get_tests() {
		_ebean_intercept.preGetter("tests");
		if (tests == null) {
			tests = new com.avaje.ebean.common.BeanList();
		}
		return tests;
	}

	protected void _ebean_set_tests(java.util.List newValue) {
		java.beans.PropertyChangeEvent evt = _ebean_intercept.preSetterMany(
				false, "tests", _ebean_get_tests(), newValue);
		this.tests = newValue;
		_ebean_intercept.postSetter(evt);
	}

	protected java.util.List _ebean_getni_tests() {
		return tests;
	}

	protected void _ebean_setni_tests(java.util.List _newValue) {
		this.tests = _newValue;
	}

	// Returns the same Date object held in the field, so mutating that Date changes the entity
	// without passing through _ebean_set_datetime.
	protected java.util.Date _ebean_get_datetime() {
		_ebean_intercept.preGetter("datetime");
		
		return datetime;
	}

	protected void _ebean_set_datetime(java.util.Date newValue) {
		java.beans.PropertyChangeEvent evt = _ebean_intercept.preSetter(true,
				"datetime", _ebean_get_datetime(), newValue);
		this.datetime = newValue;
		_ebean_intercept.postSetter(evt);
	}

	protected java.util.Date _ebean_getni_datetime() {
		return datetime;
	}

	protected void _ebean_setni_datetime(java.util.Date _newValue) {
		this.datetime = _newValue;
	}

	// Builds a shallow copy: every field is assigned from this instance, including all collections
	// and referenced entities, so both copies share the same lists, sets, group, monitor and
	// location objects.
	public Object _ebean_createCopy() {
		// Runs the normal constructor, so the copy gets its own intercept and a fresh configs list
		// and events set, which the assignments below then replace with this instance's
		// collections.
		Nobreak p = new Nobreak();
		p.id = this.id;
		p.group = this.group;
		p.responsible = this.responsible;
		p.monitor = this.monitor;
		p.location = this.location;
		p.name = this.name;
		p.hostname = this.hostname;
		p.snmpHostname = this.snmpHostname;
		p.snmpCommunity = this.snmpCommunity;
		p.snmpVersion = this.snmpVersion;
		p.serialNumber = this.serialNumber;
		p.model = this.model;
		p.firmwareVersion = this.firmwareVersion;
		p.boardVersion = this.boardVersion;
		p.polling = this.polling;
		p.connectionType = this.connectionType;
		p.nobreakType = this.nobreakType;
		p.status = this.status;
		p.undervoltage = this.undervoltage;
		p.overvoltage = this.overvoltage;
		p.shutdownType = this.shutdownType;
		p.nominalOutputTension = this.nominalOutputTension;
		p.alarmState = this.alarmState;
		p.nobreakReclosing = this.nobreakReclosing;
		p.delayShutdown = this.delayShutdown;
		p.shutdownBatteryTime = this.shutdownBatteryTime;
		p.shutdownEmailSend = this.shutdownEmailSend;
		p.shutdownSmsSend = this.shutdownSmsSend;
		p.shutdownLogRecord = this.shutdownLogRecord;
		p.logDuration = this.logDuration;
		p.logEventDuration = this.logEventDuration;
		// Assigning the reference makes later additions through either instance visible in both.
		p.configs = this.configs;
		p.events = this.events;
		p.eventsLog = this.eventsLog;
		p.inputs = this.inputs;
		p.outputs = this.outputs;
		p.batteries = this.batteries;
		p.computers = this.computers;
		p.tests = this.tests;
		p.datetime = this.datetime;
		return p;
	}

	// Reads raw fields by position without intercept calls; positions 0 to 39 must stay in the
	// same order as _ebean_getFieldNames and the other three switches.
	public Object _ebean_getField(int index, Object bean) {
		Nobreak p = (Nobreak) bean;
		switch (index) {
		case 0:
			return p.id;
		case 1:
			return p.group;
		case 2:
			return p.responsible;
		case 3:
			return p.monitor;
		case 4:
			return p.location;
		case 5:
			return p.name;
		case 6:
			return p.hostname;
		case 7:
			return p.snmpHostname;
		case 8:
			return p.snmpCommunity;
		case 9:
			return p.snmpVersion;
		case 10:
			return p.serialNumber;
		case 11:
			return p.model;
		case 12:
			return p.firmwareVersion;
		case 13:
			return p.boardVersion;
		case 14:
			return p.polling;
		case 15:
			return p.connectionType;
		case 16:
			return p.nobreakType;
		case 17:
			return p.status;
		case 18:
			return p.undervoltage;
		case 19:
			return p.overvoltage;
		case 20:
			return p.shutdownType;
		case 21:
			return p.nominalOutputTension;
		case 22:
			return p.alarmState;
		case 23:
			return p.nobreakReclosing;
		case 24:
			// Primitive fields at positions 24 to 30 are autoboxed into Long, Integer or Boolean
			// when returned.
			return p.delayShutdown;
		case 25:
			return p.shutdownBatteryTime;
		case 26:
			return p.shutdownEmailSend;
		case 27:
			return p.shutdownSmsSend;
		case 28:
			return p.shutdownLogRecord;
		case 29:
			return p.logDuration;
		case 30:
			return p.logEventDuration;
		case 31:
			return p.configs;
		case 32:
			return p.events;
		case 33:
			return p.eventsLog;
		case 34:
			return p.inputs;
		case 35:
			return p.outputs;
		case 36:
			return p.batteries;
		case 37:
			return p.computers;
		case 38:
			return p.tests;
		case 39:
			return p.datetime;
		default:
			// Any index outside 0 to 39 throws a RuntimeException naming the index.
			throw new RuntimeException("Invalid index " + index);
		}

	}

	// Same positions as _ebean_getField, but through the _ebean_get_ methods, so preGetter runs
	// and null collections come back as empty Ebean collections.
	public Object _ebean_getFieldIntercept(int index, Object bean) {
		Nobreak p = (Nobreak) bean;
		switch (index) {
		case 0:
			return p._ebean_get_id();
		case 1:
			return p._ebean_get_group();
		case 2:
			return p._ebean_get_responsible();
		case 3:
			return p._ebean_get_monitor();
		case 4:
			return p._ebean_get_location();
		case 5:
			return p._ebean_get_name();
		case 6:
			return p._ebean_get_hostname();
		case 7:
			return p._ebean_get_snmpHostname();
		case 8:
			return p._ebean_get_snmpCommunity();
		case 9:
			return p._ebean_get_snmpVersion();
		case 10:
			return p._ebean_get_serialNumber();
		case 11:
			return p._ebean_get_model();
		case 12:
			return p._ebean_get_firmwareVersion();
		case 13:
			return p._ebean_get_boardVersion();
		case 14:
			return p._ebean_get_polling();
		case 15:
			return p._ebean_get_connectionType();
		case 16:
			return p._ebean_get_nobreakType();
		case 17:
			return p._ebean_get_status();
		case 18:
			return p._ebean_get_undervoltage();
		case 19:
			return p._ebean_get_overvoltage();
		case 20:
			return p._ebean_get_shutdownType();
		case 21:
			return p._ebean_get_nominalOutputTension();
		case 22:
			return p._ebean_get_alarmState();
		case 23:
			return p._ebean_get_nobreakReclosing();
		case 24:
			return p._ebean_get_delayShutdown();
		case 25:
			return p._ebean_get_shutdownBatteryTime();
		case 26:
			return p._ebean_get_shutdownEmailSend();
		case 27:
			return p._ebean_get_shutdownSmsSend();
		case 28:
			return p._ebean_get_shutdownLogRecord();
		case 29:
			return p._ebean_get_logDuration();
		case 30:
			return p._ebean_get_logEventDuration();
		case 31:
			return p._ebean_get_configs();
		case 32:
			return p._ebean_get_events();
		case 33:
			return p._ebean_get_eventsLog();
		case 34:
			return p._ebean_get_inputs();
		case 35:
			return p._ebean_get_outputs();
		case 36:
			return p._ebean_get_batteries();
		case 37:
			return p._ebean_get_computers();
		case 38:
			return p._ebean_get_tests();
		case 39:
			return p._ebean_get_datetime();
		default:
			throw new RuntimeException("Invalid index " + index);
		}

	}

	// Writes raw fields by position with no intercept calls and no change events; value must be of
	// the type cast for that position or a ClassCastException results.
	public void _ebean_setField(int index, Object bean, Object value) {
		Nobreak p = (Nobreak) bean;
		switch (index) {
		case 0:
			p.id = (java.lang.Long) value;
			return;
		case 1:
			p.group = (br.org.welmeno.nhs.common.domain.nobreak.NobreakGroup) value;
			return;
		case 2:
			p.responsible = (java.lang.String) value;
			return;
		case 3:
			p.monitor = (br.org.welmeno.nhs.common.domain.monitor.Monitor) value;
			return;
		case 4:
			p.location = (br.org.welmeno.nhs.common.domain.location.Location) value;
			return;
		case 5:
			p.name = (java.lang.String) value;
			return;
		case 6:
			p.hostname = (java.lang.String) value;
			return;
		case 7:
			p.snmpHostname = (java.lang.String) value;
			return;
		case 8:
			p.snmpCommunity = (java.lang.String) value;
			return;
		case 9:
			p.snmpVersion = (br.org.welmeno.nhs.common.communication.snmp.EnumSNMPVersion) value;
			return;
		case 10:
			p.serialNumber = (java.lang.String) value;
			return;
		case 11:
			p.model = (java.lang.String) value;
			return;
		case 12:
			p.firmwareVersion = (java.lang.String) value;
			return;
		case 13:
			p.boardVersion = (java.lang.String) value;
			return;
		case 14:
			p.polling = (br.org.welmeno.nhs.common.domain.nobreak.EnumPollingInterval) value;
			return;
		case 15:
			p.connectionType = (br.org.welmeno.nhs.common.domain.nobreak.EnumConnectionType) value;
			return;
		case 16:
			p.nobreakType = (br.org.welmeno.nhs.common.domain.nobreak.EnumNobreakType) value;
			return;
		case 17:
			p.status = (br.org.welmeno.nhs.common.domain.nobreak.EnumNobreakStatus) value;
			return;
		case 18:
			p.undervoltage = (java.lang.Integer) value;
			return;
		case 19:
			p.overvoltage = (java.lang.Integer) value;
			return;
		case 20:
			p.shutdownType = (br.org.welmeno.nhs.common.domain.nobreak.EnumshutdownType) value;
			return;
		case 21:
			p.nominalOutputTension = (java.lang.Integer) value;
			return;	
		case 22:
			p.alarmState = (br.org.welmeno.nhs.common.domain.nobreak.EnumNobreakAlarmState) value;
			return;
		case 23:
			p.nobreakReclosing = (br.org.welmeno.nhs.common.domain.nobreak.EnumNobreakReclosing) value;
			return;	
		case 24:
			// Positions 24 to 30 unbox into primitives, so a null value there throws
			// NullPointerException instead of storing null.
			p.delayShutdown = (java.lang.Long) value;
			return;
		case 25:
			p.shutdownBatteryTime = (java.lang.Integer) value;
			return;
		case 26:
			p.shutdownEmailSend = (java.lang.Boolean) value;
			return;
		case 27:
			p.shutdownSmsSend = (java.lang.Boolean) value;
			return;
		case 28:
			p.shutdownLogRecord = (java.lang.Boolean) value;
			return;
		case 29:
			p.logDuration = (java.lang.Integer) value;
			return;
		case 30:
			p.logEventDuration = (java.lang.Integer) value;
			return;			
		case 31:
			p.configs = (java.util.List) value;
			return;
		case 32:
			p.events = (java.util.Set) value;
			return;
		case 33:
			p.eventsLog = (java.util.List) value;
			return;
		case 34:
			p.inputs = (java.util.List) value;
			return;
		case 35:
			p.outputs = (java.util.List) value;
			return;
		case 36:
			p.batteries = (java.util.List) value;
			return;
		case 37:
			p.computers = (java.util.List) value;
			return;
		case 38:
			p.tests = (java.util.List) value;
			return;
		case 39:
			p.datetime = (java.util.Date) value;
			return;
		default:
			// Unknown indexes are rejected the same way as in the getters.
			throw new RuntimeException("Invalid index " + index);
		}

	}

	// Same positions as _ebean_setField but through the _ebean_set_ methods, so each write
	// produces the preSetter and postSetter calls and reaches property change listeners.
	public void _ebean_setFieldIntercept(int index, Object bean, Object value) {
		Nobreak p = (Nobreak) bean;
		switch (index) {
		case 0:
			p._ebean_set_id((java.lang.Long) value);
			return;
		case 1:
			p._ebean_set_group((br.org.welmeno.nhs.common.domain.nobreak.NobreakGroup) value);
			return;
		case 2:
			p._ebean_set_responsible((java.lang.String) value);
			return;
		case 3:
			p._ebean_set_monitor((br.org.welmeno.nhs.common.domain.monitor.Monitor) value);
			return;
		case 4:
			p._ebean_set_location((br.org.welmeno.nhs.common.domain.location.Location) value);
			return;
		case 5:
			p._ebean_set_name((java.lang.String) value);
			return;
		case 6:
			p._ebean_set_hostname((java.lang.String) value);
			return;
		case 7:
			p._ebean_set_snmpHostname((java.lang.String) value);
			return;
		case 8:
			p._ebean_set_snmpCommunity((java.lang.String) value);
			return;
		case 9:
			p._ebean_set_snmpVersion((br.org.welmeno.nhs.common.communication.snmp.EnumSNMPVersion) value);
			return;
		case 10:
			p._ebean_set_serialNumber((java.lang.String) value);
			return;
		case 11:
			p._ebean_set_model((java.lang.String) value);
			return;
		case 12:
			p._ebean_set_firmwareVersion((java.lang.String) value);
			return;
		case 13:
			p._ebean_set_boardVersion((java.lang.String) value);
			return;
		case 14:
			p._ebean_set_polling((br.org.welmeno.nhs.common.domain.nobreak.EnumPollingInterval) value);
			return;
		case 15:
			p._ebean_set_connectionType((br.org.welmeno.nhs.common.domain.nobreak.EnumConnectionType) value);
			return;
		case 16:
			p._ebean_set_nobreakType((br.org.welmeno.nhs.common.domain.nobreak.EnumNobreakType) value);
			return;
		case 17:
			p._ebean_set_status((br.org.welmeno.nhs.common.domain.nobreak.EnumNobreakStatus) value);
			return;
		case 18:
			p._ebean_set_undervoltage((java.lang.Integer) value);
			return;
		case 19:
			p._ebean_set_overvoltage((java.lang.Integer) value);
			return;
		case 20:
			p._ebean_set_shutdownType((br.org.welmeno.nhs.common.domain.nobreak.EnumshutdownType) value);
			return;
		case 21:
			p._ebean_set_nominalOutputTension((java.lang.Integer) value);
			return;
		case 22:
			p._ebean_set_alarmState((br.org.welmeno.nhs.common.domain.nobreak.EnumNobreakAlarmState) value);
			return;
		case 23:
			p._ebean_set_nobreakReclosing((br.org.welmeno.nhs.common.domain.nobreak.EnumNobreakReclosing) value);
			return;	
		case 24:
			// The Long is unboxed before _ebean_set_delayShutdown is called, so null fails here as
			// well.
			p._ebean_set_delayShutdown((java.lang.Long) value);
			return;
		case 25:
			p._ebean_set_shutdownBatteryTime((java.lang.Integer) value);
			return;
		case 26:
			p._ebean_set_shutdownEmailSend((java.lang.Boolean) value);
			return;
		case 27:
			p._ebean_set_shutdownSmsSend((java.lang.Boolean) value);
			return;
		case 28:
			p._ebean_set_shutdownLogRecord((java.lang.Boolean) value);
			return;
		case 29:
			p._ebean_set_logDuration((java.lang.Integer) value);
			return;
		case 30:
			p._ebean_set_logEventDuration((java.lang.Integer) value);
			return;
		case 31:
			p._ebean_set_configs((java.util.List) value);
			return;
		case 32:
			p._ebean_set_events((java.util.Set) value);
			return;
		case 33:
			p._ebean_set_eventsLog((java.util.List) value);
			return;
		case 34:
			p._ebean_set_inputs((java.util.List) value);
			return;
		case 35:
			p._ebean_set_outputs((java.util.List) value);
			return;
		case 36:
			p._ebean_set_batteries((java.util.List) value);
			return;
		case 37:
			p._ebean_set_computers((java.util.List) value);
			return;
		case 38:
			p._ebean_set_tests((java.util.List) value);
			return;
		case 39:
			p._ebean_set_datetime((java.util.Date) value);
			return;
		default:
			throw new RuntimeException("Invalid index " + index);
		}

	}

	// Builds a new array of 40 names on every call; the position of each name is the index used by
	// the four switch methods, so adding a property means inserting it at the same position
	// everywhere.
	public String[] _ebean_getFieldNames() {
		return new String[] {"id", "group", "responsible", "monitor", "location",
				"name", "hostname", "snmpHostname", "snmpCommunity",
				"snmpVersion", "serialNumber", "model", "firmwareVersion",
				"boardVersion", "polling", "connectionType", "nobreakType",
				"status", "undervoltage", "overvoltage","shutdownType", "nominalOutputTension",
				"alarmState", "nobreakReclosing", "delayShutdown", "shutdownBatteryTime", "shutdownEmailSend", 
				"shutdownSmsSend", "shutdownLogRecord","logDuration", "logEventDuration", "configs", "events", "eventsLog", "inputs", "outputs", "batteries",
				"computers", "tests", "datetime"};

	}

	// The class declares no embedded properties, so there is nothing to mark as loaded.
	public void _ebean_setEmbeddedLoaded() {
	}

	// Always false for the same reason: no embedded property exists to be new or dirty.
	public boolean _ebean_isEmbeddedNewOrDirty() {
		return false;
	}

	// Uses the no-argument constructor, so the new instance starts with an empty configs list, an
	// empty events set and its own intercept.
	public Object _ebean_newInstance() {
		return new Nobreak();
	}

}
