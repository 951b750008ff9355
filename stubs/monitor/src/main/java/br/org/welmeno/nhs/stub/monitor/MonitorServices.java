/*
 * Answers each manager service by name from the simulated devices and writes through the shared
 * database classes, turning a RuntimeException inside any service into the ERROR code. A device
 * must be added first, so that simulation.findNobreak finds its row, before EXEC_COMMAND, NOTIFY,
 * POLLING or POLLING_TEST can succeed.
 */
package br.org.welmeno.nhs.stub.monitor;

import br.org.welmeno.nhs.common.communication.rest.EnumService;
import br.org.welmeno.nhs.common.communication.rest.EnumServiceResult;
import br.org.welmeno.nhs.common.communication.snmp.EnumSNMPVersion;
import br.org.welmeno.nhs.common.communication.socket.SocketRequisition;
import br.org.welmeno.nhs.common.controller.NHSController;
import br.org.welmeno.nhs.common.domain.error.EnumCommunicationError;
import br.org.welmeno.nhs.common.domain.location.Location;
import br.org.welmeno.nhs.common.domain.monitor.Monitor;
import br.org.welmeno.nhs.common.domain.nobreak.EnumConnectionType;
import br.org.welmeno.nhs.common.domain.nobreak.EnumPollingInterval;
import br.org.welmeno.nhs.common.domain.nobreak.EnumTestResult;
import br.org.welmeno.nhs.common.domain.nobreak.EnumTestType;
import br.org.welmeno.nhs.common.domain.nobreak.Nobreak;
import br.org.welmeno.nhs.common.domain.nobreak.NobreakGroup;
import br.org.welmeno.nhs.common.domain.notification.EnumNobreakEventType;
import br.org.welmeno.nhs.common.domain.teste.NobreakTeste;
import br.org.welmeno.nhs.common.persistence.DbInfo;
import br.org.welmeno.nhs.common.persistence.dao.MonitorDAO;
import br.org.welmeno.nhs.common.persistence.dao.NHSDatabaseException;
import br.org.welmeno.nhs.common.util.DatabaseCoordinator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Computes the stand-in's answer to each service the manager calls (hosts.md §1.4, §3.2) from
 * the simulated devices and the shared database.
 */
class MonitorServices {

	private static final Logger logger = LoggerFactory.getLogger(MonitorServices.class);

	private static final String OK = EnumServiceResult.OK.getCode();
	private static final String FAILED = EnumServiceResult.FAILED.getCode();
	private static final String ERROR = EnumServiceResult.ERROR.getCode();

	private final MonitorStub stub;
	private final Map<String, Device> devices;
	private final Set<String> modemPorts;
	private final Simulation simulation;

	MonitorServices(MonitorStub stub, Map<String, Device> devices, Set<String> modemPorts, Simulation simulation) {
		this.stub = stub;
		this.devices = devices;
		this.modemPorts = modemPorts;
		this.simulation = simulation;
	}

	String handle(SocketRequisition requisition) {
		EnumService service = EnumService.getService(requisition.getName());
		Map<String, String> p = requisition.getParams();
		logger.debug("{} {}", requisition.getName(), p);
		if (service == null) {
			return ERROR;
		}
		try {
			switch (service) {
			case PING:
				return OK;
			case VALIDATE:
				return validate(p.get("dbId"));
			case CONNECT:
				return connect(p.get("snmpIp"), p.get("community"), p.get("snmpVersion"));
			case LIST_NOBREAK:
				return listNobreaks(connectionType(p));
			case ADD_NOBREAK:
				return addNobreak(p.get("serialNumber"), connectionType(p), p.get("host"), p.get("port"), p.get("groupId"));
			case EXEC_COMMAND:
				return execCommand(p.get("serialNumber"), p.get("command"));
			case NOTIFY:
				return notify(p.get("serialNumber"), p.get("event"));
			case POLLING:
				return polling(p.get("serialNumber"));
			case POLLING_TEST:
				return pollingTest(p.get("serialNumber"), p.get("testId"), p.get("action"), p.get("testCommand"));
			case SEND_SMS:
				return sendSMS(p.get("message"), p.get("number"), p.get("port"));
			default:
				return ERROR;
			}
		} catch (RuntimeException e) {
			logger.error("Falha atendendo " + service, e);
			return ERROR;
		}
	}

	private String validate(String dbId) {
		try {
			DbInfo info = DatabaseCoordinator.getInstance().getDbInfoById(DbInfo.class, "id", UUID.fromString(dbId));
			return info != null ? OK : ERROR;
		} catch (IllegalArgumentException | NullPointerException e) {
			return ERROR;
		}
	}

	/**
	 * FAILED when the agent is already connected and its nobreak registered; ERROR when no agent
	 * answers at that address with that community and version.
	 */
	private String connect(String snmpIp, String community, String snmpVersion) {
		// No SNMP agent is queried here. The address, community and version are only compared with
		// the devices-file entries, and a match marks that device connected.
		for (Device d : devices.values()) {
			if (d.type == EnumConnectionType.SNMP && d.snmpIp.equals(snmpIp)) {
				if (!d.community.equals(community) || !d.snmpVersion.equals(snmpVersion)) {
					return ERROR;
				}
				if (d.snmpConnected && simulation.findNobreak(d.serial) != null) {
					return FAILED;
				}
				d.snmpConnected = true;
				return OK;
			}
		}
		return ERROR;
	}

	private String listNobreaks(EnumConnectionType type) {
		List<String> serials = new ArrayList<String>();
		for (Device d : devices.values()) {
			if (d.type == type && (type != EnumConnectionType.SNMP || d.snmpConnected)) {
				serials.add(d.serial);
			}
		}
		return MonitorStub.join(serials, ",");
	}

	/**
	 * Writes the new nobreak's row (with its Location, default notification settings and event
	 * states) and a first set of readings, before answering OK.
	 */
	private String addNobreak(String serial, EnumConnectionType type, String host, String port, String groupId) {
		if (simulation.findNobreak(serial) != null) {
			return FAILED;
		}
		Device d = devices.get(serial);
		if (d == null || d.type != type || (type == EnumConnectionType.SNMP && !d.snmpConnected)) {
			return ERROR;
		}
		NobreakGroup group = NHSController.getById(NobreakGroup.class, Long.valueOf(groupId));
		if (group == null) {
			return ERROR;
		}
		Monitor monitor = MonitorDAO.getByHostnamePort(host, port);
		if (monitor == null) {
			monitor = new Monitor(host, port);
		}

		Nobreak n = new Nobreak();
		n.setGroup(group);
		n.setMonitor(monitor);
		n.setLocation(new Location(null, d.address, d.latitude, d.longitude));
		n.setName(serial);
		n.setHostname(String.format("socket://%s:%s", host, port));
		n.setSerialNumber(serial);
		n.setConnectionType(d.type);
		if (d.type == EnumConnectionType.SNMP) {
			n.setSnmpHostname(d.snmpIp);
			n.setSnmpCommunity(d.community);
			n.setSnmpVersion(EnumSNMPVersion.valueOf(d.snmpVersion));
		}
		n.setModel(d.model);
		n.setFirmwareVersion(d.firmware);
		n.setBoardVersion(d.board);
		n.setNobreakType(d.nobreakType);
		n.setPolling(EnumPollingInterval.MINUTES_1);
		n.setLogDuration(30);
		n.setLogEventDuration(30);
		synchronized (d) {
			n.setStatus(d.status);
			n.setDelayShutdown(d.delayShutdown);
			n.setAlarmState(d.alarmState);
			n.setNominalOutputTension(d.nominalOutput);
			n.setUndervoltage(d.undervoltage);
			n.setOvervoltage(d.overvoltage);
			n.setShutdownType(d.shutdownType);
			n.setNobreakReclosing(d.reclosing);
			n.setDatetime(d.clock);
		}
		n.populateDefaults();
		try {
			NHSController.save(n);
			simulation.writeReadings(d, n, false);
		} catch (NHSDatabaseException e) {
			logger.error("Falha gravando o nobreak {}: {}", serial, e.getMessage());
			return ERROR;
		}
		return OK;
	}

	private String execCommand(String serial, String command) {
		Device d = devices.get(serial);
		if (d == null || simulation.findNobreak(serial) == null) {
			return EnumCommunicationError.NOBREAK_NOT_FOUND.getText();
		}
		if (d.type == EnumConnectionType.SNMP && !d.snmpConnected) {
			return EnumCommunicationError.ERROR_NOBREAK_DISCONNECTED.getText();
		}
		// The command only changes the in-memory Device fields, and no device receives it; the
		// answer is 1 when it was applied and 0 otherwise.
		boolean accepted = d.type.isSEC2400() ? d.execSEC2400(command) : d.execSNMP(command);
		return accepted ? "1" : "0";
	}

	private String notify(String serial, String event) {
		Device d = devices.get(serial);
		Nobreak n = simulation.findNobreak(serial);
		EnumNobreakEventType type;
		try {
			type = EnumNobreakEventType.valueOf(event);
		} catch (IllegalArgumentException | NullPointerException e) {
			return FAILED;
		}
		if (d == null || n == null) {
			return FAILED;
		}
		stub.record(MonitorStub.NOTIFY_RECORDS, serial + " " + type.name() + " " + type.getDescription());
		simulation.logEvent(n, type);
		if (type == EnumNobreakEventType.CONFIG_CHANGE) {
			simulation.reload(d, n);
		}
		return OK;
	}

	private String polling(String serial) {
		Device d = devices.get(serial);
		Nobreak n = simulation.findNobreak(serial);
		if (d == null || n == null || (d.type == EnumConnectionType.SNMP && !d.snmpConnected)) {
			return ERROR;
		}
		try {
			simulation.writeReadings(d, n, false);
		} catch (NHSDatabaseException e) {
			return ERROR;
		}
		return OK;
	}

	/**
	 * START runs the asked test on an idle device whose manager-side test row exists; STOP with
	 * the cancel command stops the running one. Anything else is FAILED.
	 */
	private String pollingTest(String serial, String testId, String action, String command) {
		Device d = devices.get(serial);
		Nobreak n = simulation.findNobreak(serial);
		if (d == null || n == null) {
			return FAILED;
		}
		EnumTestType test;
		try {
			test = d.parseTestCommand(command);
		} catch (IllegalArgumentException e) {
			return FAILED;
		}
		synchronized (d) {
			if ("START".equals(action) && test != null && !d.isBusy()) {
				NobreakTeste row;
				try {
					row = NHSController.getById(NobreakTeste.class, Long.valueOf(testId));
				} catch (NumberFormatException e) {
					return FAILED;
				}
				if (row == null || row.getResult() != EnumTestResult.IN_PROGRESS || !n.getId().equals(row.getNobreak().getId())) {
					return FAILED;
				}
				simulation.startTest(d, n, row.getId(), test);
				return OK;
			}
			if ("STOP".equals(action) && test == null && d.testId != null) {
				simulation.cancelTest(d, n);
				return OK;
			}
		}
		return FAILED;
	}

	private String sendSMS(String message, String number, String port) {
		// No modem is used. The port must be one listed under modemPorts in the devices file, and
		// a valid request is only appended as a line to the SMS outbox record, with line breaks
		// turned into spaces.
		if (message == null || number == null || !number.matches("\\+\\d{10,13}") || !modemPorts.contains(port)) {
			return FAILED;
		}
		stub.record(MonitorStub.SMS_OUTBOX, port + " " + number + " " + message.replace("\r", " ").replace("\n", " "));
		return OK;
	}

	private static EnumConnectionType connectionType(Map<String, String> p) {
		try {
			return EnumConnectionType.valueOf(p.get("connectionType"));
		} catch (IllegalArgumentException | NullPointerException e) {
			return null;
		}
	}
}
