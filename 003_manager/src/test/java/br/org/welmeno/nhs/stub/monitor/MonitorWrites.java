package br.org.welmeno.nhs.stub.monitor;

import br.org.welmeno.nhs.common.communication.rest.EnumService;
import br.org.welmeno.nhs.common.communication.socket.SocketRequisition;
import br.org.welmeno.nhs.common.domain.nobreak.Nobreak;
import br.org.welmeno.nhs.common.domain.notification.EnumNobreakEventType;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Test access to the monitor stand-in's own writing code, for one device of its bundled
 * devices.properties: ADD_NOBREAK, a reading set, an event-log row. Needs the default Ebean server.
 */
public class MonitorWrites {

	private final Device device;
	private final Simulation simulation;
	private final MonitorServices services;

	public MonitorWrites(String serial) throws Exception {
		Properties p = new Properties();
		// devices.properties is read as UTF-8 from MonitorStub's package, not this class's.
		p.load(new InputStreamReader(MonitorStub.class.getResourceAsStream("devices.properties"), StandardCharsets.UTF_8));
		// Only the entry for this serial is used.
		device = new Device(serial, p);
		Map<String, Device> devices = Collections.singletonMap(serial, device);
		// The simulation covers this one device only.
		simulation = new Simulation(null, devices.values(), 1000, 0);
		services = new MonitorServices(null, devices, Collections.<String>emptySet(), simulation);
	}

	/** ADD_NOBREAK as the manager asks it; returns the stand-in's answer code. */
	public String addNobreak(long groupId, String host, String port) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("serialNumber", device.serial);
		// The connection type comes from the device's properties entry.
		params.put("connectionType", device.type.name());
		params.put("host", host);
		params.put("port", port);
		params.put("groupId", String.valueOf(groupId));
		// Returns the answer code unchanged, so callers compare it with the codes themselves.
		return services.handle(new SocketRequisition(EnumService.ADD_NOBREAK.getCode(), params));
	}

	/** One reading set (input and output per phase, battery), saved at once. */
	public void writeReadings(Nobreak n) throws Exception {
		simulation.writeReadings(device, n, false);
	}

	/** An event-log row as the simulation queues it, if the nobreak's settings log that event. */
	public void logEvent(Nobreak n, EnumNobreakEventType type) {
		simulation.logEvent(n, type);
	}
}
