package br.org.welmeno.nhs.stub.monitor;

import br.org.welmeno.nhs.common.communication.rest.EnumService;
import br.org.welmeno.nhs.common.controller.NHSController;
import br.org.welmeno.nhs.common.domain.battery.BatteryInformation;
import br.org.welmeno.nhs.common.domain.battery.EnumBatterySituation;
import br.org.welmeno.nhs.common.domain.battery.EnumBatteryStatus;
import br.org.welmeno.nhs.common.domain.energy.InputEnergy;
import br.org.welmeno.nhs.common.domain.energy.OutputEnergy;
import br.org.welmeno.nhs.common.domain.energy.PhaseEnergy;
import br.org.welmeno.nhs.common.domain.monitor.NobreakEvent;
import br.org.welmeno.nhs.common.domain.nobreak.EnumConnectionType;
import br.org.welmeno.nhs.common.domain.nobreak.EnumNobreakStatus;
import br.org.welmeno.nhs.common.domain.nobreak.EnumTestResult;
import br.org.welmeno.nhs.common.domain.nobreak.EnumTestType;
import br.org.welmeno.nhs.common.domain.nobreak.Nobreak;
import br.org.welmeno.nhs.common.domain.notification.EnumNobreakEventType;
import br.org.welmeno.nhs.common.domain.notification.EventLog;
import br.org.welmeno.nhs.common.domain.notification.NotificationConfiguration;
import br.org.welmeno.nhs.common.domain.teste.NobreakTeste;
import br.org.welmeno.nhs.common.persistence.dao.GenericDAO;
import br.org.welmeno.nhs.common.persistence.dao.NHSDatabaseException;
import br.org.welmeno.nhs.common.util.DatabaseCoordinator;
import br.org.welmeno.nhs.common.util.DatabaseItem;
import br.org.welmeno.nhs.common.util.DatabaseItem.ActionType;

import com.avaje.ebean.bean.EntityBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The devices' side of the stand-in: every interval it writes a reading set (battery, input and
 * output per phase) and the status of each registered device, runs its battery tests to the end,
 * and now and then puts it through a short power failure (on battery, then back), with the event
 * states and event-log rows the manager shows. Old readings and events are purged by the nobreak's
 * retention settings, as DatabaseCoordinator offers.
 */
class Simulation {

	private static final Logger logger = LoggerFactory.getLogger(Simulation.class);

	private static final long GENERAL_TEST_MILLIS = 5000;
	private static final long DEEP_TEST_MILLIS = 10000;
	private static final long OUTAGE_MILLIS = 60000;
	private static final long PURGE_MILLIS = 3600000;

	private final MonitorStub stub;
	private final Collection<Device> devices;
	private final long interval;
	private final long outageEvery;
	private final Random random = new Random();
	private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "MonitorStub-simulation");
			thread.setDaemon(true);
			return thread;
		}
	});
	private long lastPurge;

	Simulation(MonitorStub stub, Collection<Device> devices, long interval, long outageEvery) {
		this.stub = stub;
		this.devices = devices;
		this.interval = interval;
		this.outageEvery = outageEvery;
		// an SNMP agent whose nobreak is registered was connected before the stand-in restarted
		for (Device d : devices) {
			d.snmpConnected = d.type == EnumConnectionType.SNMP && findNobreak(d.serial) != null;
		}
	}

	void start() {
		timer.scheduleWithFixedDelay(new Runnable() {
			@Override
			public void run() {
				tick();
			}
		}, interval, interval, TimeUnit.MILLISECONDS);
	}

	void stop() {
		timer.shutdownNow();
	}

	/**
	 * The registered nobreak of that serial, or null. GenericDAO reads on the calling thread; the
	 * simulation asks for every device on every tick.
	 */
	Nobreak findNobreak(String serial) {
		return serial == null ? null : GenericDAO.getByField(Nobreak.class, "serialNumber", serial);
	}

	/**
	 * Serials of the registered nobreaks whose device is attached, for NOBREAKS_CONNECTED.
	 */
	List<String> connectedSerials() {
		List<String> serials = new ArrayList<String>();
		for (Device d : devices) {
			if ((d.type != EnumConnectionType.SNMP || d.snmpConnected) && findNobreak(d.serial) != null) {
				serials.add(d.serial);
			}
		}
		return serials;
	}

	private void tick() {
		boolean purge = System.currentTimeMillis() - lastPurge >= PURGE_MILLIS;
		for (Device d : devices) {
			try {
				Nobreak n = findNobreak(d.serial);
				if (n == null) {
					// not registered, or deleted by the manager
					synchronized (d) {
						d.testId = null;
						d.outageEnd = 0;
					}
					continue;
				}
				if (d.type == EnumConnectionType.SNMP && !d.snmpConnected) {
					continue;
				}
				step(d, n);
				writeReadings(d, n, true);
				if (purge) {
					if (n.getLogRecordDuration() > 0) {
						queue(n, ActionType.DELETE_LOG_RECORD);
					}
					if (n.getLogEventDuration() > 0) {
						queue(n, ActionType.DELETE_LOG_EVENT);
					}
				}
			} catch (Exception e) {
				logger.warn("Falha simulando " + d.serial, e);
			}
		}
		if (purge) {
			lastPurge = System.currentTimeMillis();
		}
	}

	private void step(Device d, Nobreak n) {
		long now = System.currentTimeMillis();
		synchronized (d) {
			if (d.testId != null && now >= d.testEnd) {
				finishTest(d, n);
			}
			if (d.outageEnd != 0 && now >= d.outageEnd) {
				d.outageEnd = 0;
			} else if (d.outageEnd == 0 && d.testId == null && outageEvery > 0 && random.nextDouble() < (double) interval / outageEvery) {
				d.outageEnd = now + OUTAGE_MILLIS;
			}
			boolean onBattery = d.outageEnd != 0;
			if (onBattery) {
				d.charge = Math.max(5, d.charge - 3);
				d.onBatterySeconds += interval / 1000;
			} else {
				d.charge = Math.min(100, d.charge + 2);
				d.onBatterySeconds = 0;
			}
			// the row's event state follows the device (also after a restart of the stand-in)
			NobreakEvent powerFailure = n.getEvent(EnumNobreakEventType.FALHA_ENERGIA);
			if (powerFailure != null && powerFailure.isOngoing() != onBattery) {
				set(powerFailure, "ongoing", onBattery);
				DatabaseCoordinator.getInstance().addDatabaseItem(new DatabaseItem(n.getEvents(), ActionType.NOBREAK_EVENT_SAVE));
				logEvent(n, onBattery ? EnumNobreakEventType.FALHA_ENERGIA : EnumNobreakEventType.FALHA_ENERGIA.getCorrection());
			}
			d.status = d.testId != null ? EnumNobreakStatus.CALIBRATION
					: !onBattery ? EnumNobreakStatus.NORMAL
					: d.charge <= 20 ? EnumNobreakStatus.LOW_BATTERY : EnumNobreakStatus.BATTERY_MODE;
			if (n.getStatus() != d.status) {
				n.setStatus(d.status);
				queue(n, ActionType.STATUS_UPDATE);
			}
		}
	}

	/**
	 * Writes one reading set of the device: an input and an output row per phase and a battery
	 * row. Queued through DatabaseCoordinator as the monitor's polling does, or saved at once
	 * (ADD_NOBREAK, POLLING).
	 */
	void writeReadings(Device d, Nobreak n, boolean queued) throws NHSDatabaseException {
		Date now = new Date();
		List<InputEnergy> inputs = new ArrayList<InputEnergy>();
		List<OutputEnergy> outputs = new ArrayList<OutputEnergy>();
		BatteryInformation battery = new BatteryInformation();
		synchronized (d) {
			boolean onBattery = d.outageEnd != 0;
			for (int phase = 1; phase <= d.phases; phase++) {
				double current = 2.0 + random.nextDouble();
				InputEnergy input = new InputEnergy();
				double inputTension = onBattery ? 0.0 : vary(d.nominalInput, 0.02);
				phase(input, n, now, phase, inputTension, onBattery ? 0.0 : current * 1.1, onBattery ? 0.0 : vary(60, 0.002), d.nominalInput);
				inputs.add(input);
				OutputEnergy output = new OutputEnergy();
				phase(output, n, now, phase, vary(d.nominalOutput, 0.01), current, vary(60, 0.001), d.nominalOutput);
				outputs.add(output);
			}
			set(battery, "nobreak", n);
			set(battery, "lastUpdate", now);
			set(battery, "charge", d.charge);
			set(battery, "autonomy", d.charge * d.batteries / 4 + 5);
			set(battery, "onBatteryModeTime", d.onBatterySeconds / 60);
			set(battery, "lifeCycle", Math.max(0, 100 - (int) ((now.getTime() - d.batteryDate.getTime()) / (30L * 24 * 3600 * 1000))));
			set(battery, "temperature", 28 + random.nextInt(5));
			double each = round(12.0 + 1.6 * d.charge / 100.0 - random.nextDouble() * 0.2);
			StringBuilder tensions = new StringBuilder();
			for (int i = 0; i < d.batteries; i++) {
				tensions.append(i > 0 ? "|" : "").append(round(each + (random.nextDouble() - 0.5) * 0.2));
			}
			set(battery, "totalTension", round(each * d.batteries));
			set(battery, "batteriesNumber", d.batteries);
			set(battery, "batteriesTension", tensions.toString());
			set(battery, "lastReposition", d.batteryDate);
			set(battery, "status", d.charge <= 5 ? EnumBatteryStatus.DEPLETED : d.charge <= 20 ? EnumBatteryStatus.LOW : EnumBatteryStatus.NORMAL);
			set(battery, "situation", onBattery ? EnumBatterySituation.DISCHARGING
					: d.charge < 100 ? EnumBatterySituation.CHARGING : EnumBatterySituation.FLOATING);
			set(battery, "batteryLow", d.charge <= 20);
			set(battery, "batteryDepleted", d.charge <= 5);
		}
		if (queued) {
			DatabaseCoordinator coordinator = DatabaseCoordinator.getInstance();
			coordinator.addDatabaseItem(new DatabaseItem(inputs, ActionType.INPUT_ENERGY_SAVE));
			coordinator.addDatabaseItem(new DatabaseItem(outputs, ActionType.OUTPUT_ENERGY_SAVE));
			coordinator.addDatabaseItem(new DatabaseItem(battery, ActionType.BATTERY_INFO_SAVE));
		} else {
			NHSController.save(inputs);
			NHSController.save(outputs);
			NHSController.save(battery);
		}
	}

	private void phase(PhaseEnergy energy, Nobreak n, Date now, int phase, double tension, double current, double frequency, int nominal) {
		set(energy, "nobreak", n);
		set(energy, "lastUpdate", now);
		set(energy, "phaseNumber", phase);
		set(energy, "actualTension", round(tension));
		set(energy, "current", round(current));
		set(energy, "frequency", round(frequency));
		set(energy, "potency", (int) (tension * current * 0.8));
		set(energy, "minTension", round(tension == 0 ? 0 : nominal * 0.97));
		set(energy, "maxTension", round(tension == 0 ? 0 : nominal * 1.03));
		set(energy, "nominalTension", nominal);
	}

	void startTest(Device d, Nobreak n, long testId, EnumTestType type) {
		d.testId = testId;
		d.testType = type;
		d.testEnd = System.currentTimeMillis() + (type == EnumTestType.GERAL ? GENERAL_TEST_MILLIS : DEEP_TEST_MILLIS);
		stub.record(MonitorStub.TEST_RECORDS, d.serial + " START " + testId + " " + type.name());
		logEvent(n, EnumNobreakEventType.TEST_START);
	}

	void cancelTest(Device d, Nobreak n) {
		stub.record(MonitorStub.TEST_RECORDS, d.serial + " STOP " + d.testId);
		logEvent(n, EnumNobreakEventType.TEST_CANC);
		d.testId = null;
	}

	/**
	 * The test passes: its row gets the result and the execution date, unless the manager has
	 * already closed it.
	 */
	private void finishTest(Device d, Nobreak n) {
		NobreakTeste test = NHSController.getById(NobreakTeste.class, d.testId);
		if (test != null && test.getResult() == EnumTestResult.IN_PROGRESS) {
			test.setResult(EnumTestResult.PASSED);
			test.setExecutionDate(new Date());
			try {
				NHSController.update(test);
				stub.record(MonitorStub.TEST_RECORDS, d.serial + " DONE " + d.testId + " " + EnumTestResult.PASSED.name());
				logEvent(n, EnumNobreakEventType.TEST_DONE);
			} catch (NHSDatabaseException e) {
				logger.error("Falha gravando o resultado do teste {}: {}", d.testId, e.getMessage());
			}
		}
		d.testId = null;
	}

	/**
	 * The device takes the settings the manager stored in the nobreak's row (CONFIG_CHANGE).
	 */
	void reload(Device d, Nobreak n) {
		synchronized (d) {
			d.delayShutdown = n.getDelayShutdown();
			if (n.getAlarmState() != null) d.alarmState = n.getAlarmState();
			if (n.getNominalOutputTension() != null) d.nominalOutput = n.getNominalOutputTension();
			if (n.getUndervoltage() != null) d.undervoltage = n.getUndervoltage();
			if (n.getOvervoltage() != null) d.overvoltage = n.getOvervoltage();
			if (n.getShutdownType() != null) d.shutdownType = n.getShutdownType();
			if (n.getNobreakReclosing() != null) d.reclosing = n.getNobreakReclosing();
		}
	}

	/**
	 * Adds an event-log row when the nobreak's settings log that event, flagged with the channels
	 * its settings notify by (the stand-in itself sends no mail or SMS); the connected managers show
	 * it in a popup when its settings have the popup on.
	 */
	void logEvent(Nobreak n, EnumNobreakEventType type) {
		NotificationConfiguration config = n.getNotificationConfiguration(new NobreakEvent(type, false));
		// MonitorWrites (tests) runs a simulation with no stand-in, so with no managers connected
		if (config != null && config.isPopup() && stub != null) {
			stub.pushAll(EnumService.NOBREAK_NOTIFICATION, "title", type.getDescription(),
					"body", String.format("Nobreak %s (%s)", n.getName(), n.getSerialNumber()));
		}
		if (config != null && !config.isLog()) {
			return;
		}
		EventLog log = new EventLog();
		set(log, "nobreak", n);
		set(log, "datetime", new Date());
		set(log, "event", type);
		set(log, "email", config != null && config.isEmail());
		set(log, "sms", config != null && config.isSms());
		set(log, "popup", config != null && config.isPopup());
		DatabaseCoordinator.getInstance().addDatabaseItem(new DatabaseItem(log, ActionType.NOBREAK_EVENT_LOG_SAVE));
	}

	private static void queue(Nobreak n, ActionType action) {
		DatabaseCoordinator.getInstance().addDatabaseItem(new DatabaseItem(n, action));
	}

	/**
	 * Sets an entity property through its Ebean-enhanced accessors: the monitor-written entities
	 * of 001_common have getters only.
	 */
	private static void set(Object bean, String property, Object value) {
		EntityBean entity = (EntityBean) bean;
		String[] names = entity._ebean_getFieldNames();
		for (int i = 0; i < names.length; i++) {
			if (names[i].equals(property)) {
				entity._ebean_setFieldIntercept(i, bean, value);
				return;
			}
		}
		throw new IllegalArgumentException(bean.getClass().getSimpleName() + "." + property);
	}

	private double vary(double value, double fraction) {
		return value * (1 + (random.nextDouble() * 2 - 1) * fraction);
	}

	private static double round(double value) {
		return Math.round(value * 10) / 10.0;
	}
}
