package br.org.welmeno.nhs.stub.monitor;

import br.org.welmeno.nhs.common.communication.rest.EnumService;
import br.org.welmeno.nhs.common.communication.rest.EnumServiceResult;
import br.org.welmeno.nhs.common.communication.socket.SocketHelper;
import br.org.welmeno.nhs.common.communication.socket.SocketHelperException;
import br.org.welmeno.nhs.common.communication.socket.SocketHelperListener;
import br.org.welmeno.nhs.common.communication.socket.SocketRequisition;
import br.org.welmeno.nhs.common.util.Environment;
import br.org.welmeno.nhs.common.util.RunnableCoordinator;

import com.avaje.ebean.EbeanServerFactory;
import com.avaje.ebean.config.DataSourceConfig;
import com.avaje.ebean.config.ServerConfig;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.StandardSocketOptions;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the monitor, the separate server that talks to the UPS devices (serial, SNMP,
 * GPRS) and writes their readings into the database it shares with the manager. The real monitor
 * is not part of this project and is not rebuilt: this is a plain simulation of the few devices
 * listed in devices.properties that lets the manager's code run. It answers the manager's services
 * over SocketHelper's line protocol from its own state, pushes NOBREAKS_CONNECTED,
 * NOBREAK_RECONNECTED and NOBREAK_NOTIFICATION, and writes the nobreak rows, readings, events and
 * test results through 001_common's classes. It never touches a real device, modem or SNMP agent.
 * <p>
 * Command line: {@code MonitorStub <port> [host]} (host 127.0.0.2 by default), with the system
 * properties dbAddress (localhost:5432), dbPassword (nhs), monitor.devices (a devices file; the
 * bundled devices.properties by default), monitor.records (folder of the SMS outbox, test and
 * notification records; "target" by default), monitor.interval (seconds between readings, 5) and
 * monitor.outageEvery (mean seconds between simulated one-minute power failures of a device; 600
 * from the command line, 0 = none in-process).
 */
public class MonitorStub implements Closeable {

	public static final String DEFAULT_HOST = "127.0.0.2";

	public static final String SMS_OUTBOX = "sms-outbox.txt";
	public static final String TEST_RECORDS = "tests.txt";
	public static final String NOTIFY_RECORDS = "notifications.txt";

	private static final Logger logger = LoggerFactory.getLogger(MonitorStub.class);

	private final ServerSocketChannel server;
	private final List<Connection> connections = new CopyOnWriteArrayList<Connection>();
	private final Map<String, Device> devices = new LinkedHashMap<String, Device>();
	private final Set<String> modemPorts = new HashSet<String>();
	private final File recordsDir;
	private final MonitorServices services;
	private final Simulation simulation;
	private volatile boolean closed;

	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("uso: MonitorStub <porta> [endereço, padrão " + DEFAULT_HOST + "]");
			System.exit(2);
		}
		// Ebean logs every transaction at info
		if (System.getProperty("org.slf4j.simpleLogger.log.org.avaje.ebean") == null) {
			System.setProperty("org.slf4j.simpleLogger.log.org.avaje.ebean", "warn");
		}
		// from the command line the devices have a power failure now and then; in-process, only if asked
		if (System.getProperty("monitor.outageEvery") == null) {
			System.setProperty("monitor.outageEvery", "600");
		}
		setupDatabase(System.getProperty("dbAddress", "localhost:5432"), System.getProperty("dbPassword", "nhs"));
		String host = args.length > 1 ? args[1] : DEFAULT_HOST;
		String devicesFile = System.getProperty("monitor.devices");
		MonitorStub stub = start(host, Integer.parseInt(args[0]), devicesFile != null ? new File(devicesFile) : null);
		System.out.println("Monitor (stand-in) ouvindo em " + host + ":" + args[0] + "; registros em "
				+ stub.getRecordsDir().getAbsolutePath());
	}

	/**
	 * Creates the default Ebean server as the manager does (InitializationHelper.setupDatabase):
	 * database and user nhs, DDL off, every entity of 001_common. Not needed in-process when the
	 * caller already has its default server.
	 */
	public static void setupDatabase(String hostPort, String password) {
		DataSourceConfig ds = new DataSourceConfig();
		ds.setDriver("org.postgresql.Driver");
		ds.setUsername("nhs");
		ds.setPassword(password);
		ds.setUrl("jdbc:postgresql://" + hostPort + "/nhs");
		ds.setHeartbeatSql("select 1");

		ServerConfig config = new ServerConfig();
		config.setName("pg");
		config.setDataSourceConfig(ds);
		config.setDdlGenerate(false);
		config.setDdlRun(false);
		config.setDefaultServer(true);
		for (Class<?> clazz : Environment.getEntitiesSet()) {
			config.addClass(clazz);
		}
		EbeanServerFactory.create(config);
	}

	/**
	 * Starts listening on host:port and simulating the devices of the given file (null: the
	 * bundled devices.properties). Uses the default Ebean server, which must exist. close() stops
	 * it and drops every manager connection.
	 */
	public static MonitorStub start(String host, int port, File devicesFile) throws IOException {
		return new MonitorStub(host, port, devicesFile);
	}

	private MonitorStub(String host, int port, File devicesFile) throws IOException {
		loadDevices(devicesFile);
		recordsDir = new File(System.getProperty("monitor.records", "target"));
		RunnableCoordinator.getInstance().init(20);
		simulation = new Simulation(this, devices.values(), Long.getLong("monitor.interval", 5L) * 1000,
				Long.getLong("monitor.outageEvery", 0L) * 1000);
		services = new MonitorServices(this, devices, modemPorts, simulation);

		server = ServerSocketChannel.open();
		// a stand-in restarted by tests binds again while its old connections are in TIME_WAIT
		server.setOption(StandardSocketOptions.SO_REUSEADDR, true);
		server.bind(new InetSocketAddress(host, port));
		Thread acceptor = new Thread(new Runnable() {
			@Override
			public void run() {
				acceptConnections();
			}
		}, "MonitorStub-accept");
		acceptor.start();
		simulation.start();
	}

	private void loadDevices(File devicesFile) throws IOException {
		Properties p = new Properties();
		InputStream in = devicesFile != null ? new FileInputStream(devicesFile)
				: MonitorStub.class.getResourceAsStream("devices.properties");
		try {
			p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		} finally {
			in.close();
		}
		for (String serial : p.getProperty("devices", "").split(",")) {
			if (!serial.trim().isEmpty()) {
				devices.put(serial.trim(), new Device(serial.trim(), p));
			}
		}
		for (String modemPort : p.getProperty("modemPorts", "").split(",")) {
			if (!modemPort.trim().isEmpty()) {
				modemPorts.add(modemPort.trim());
			}
		}
	}

	private void acceptConnections() {
		while (!closed) {
			try {
				SocketChannel channel = server.accept();
				// SocketHelper reads without blocking; a blocking channel would hold a pool thread
				channel.configureBlocking(false);
				Connection connection = new Connection(channel);
				connections.add(connection);
				connection.helper.start();
				connection.push(EnumService.NOBREAKS_CONNECTED, "nobreaks", join(simulation.connectedSerials(), ";"));
			} catch (ClosedChannelException e) {
				return;
			} catch (IOException | RuntimeException e) {
				logger.warn("Falha aceitando conexão: {}", e.getMessage());
			}
		}
	}

	/**
	 * Pushes one request to every connected manager, with its parameters as key, value, key, value...
	 */
	void pushAll(EnumService service, String... keysAndValues) {
		for (Connection connection : connections) {
			connection.push(service, keysAndValues);
		}
	}

	public File getRecordsDir() {
		return recordsDir;
	}

	/**
	 * Appends a time-stamped line to one of the record files (SMS_OUTBOX, TEST_RECORDS,
	 * NOTIFY_RECORDS) in the records folder.
	 */
	synchronized void record(String fileName, String line) {
		recordsDir.mkdirs();
		try {
			Writer out = new OutputStreamWriter(new FileOutputStream(new File(recordsDir, fileName), true), StandardCharsets.UTF_8);
			try {
				out.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + line + System.lineSeparator());
			} finally {
				out.close();
			}
		} catch (IOException e) {
			logger.error("Falha gravando " + fileName, e);
		}
	}

	@Override
	public void close() {
		closed = true;
		simulation.stop();
		try {
			server.close();
		} catch (IOException e) {
			logger.warn("Falha fechando o servidor: {}", e.getMessage());
		}
		for (Connection connection : connections) {
			connection.close();
		}
	}

	static String join(Iterable<String> values, String separator) {
		StringBuilder text = new StringBuilder();
		for (String value : values) {
			if (text.length() > 0) {
				text.append(separator);
			}
			text.append(value);
		}
		return text.toString();
	}

	/**
	 * One manager connection. Its own requests are answered on SocketHelper's poll thread; the
	 * stand-in's pushes go out one at a time from a thread of their own, since their answers are
	 * read by that same poll thread.
	 */
	private class Connection implements SocketHelperListener {

		final SocketHelper helper;
		final ExecutorService pushes = Executors.newSingleThreadExecutor();

		Connection(SocketChannel channel) {
			helper = new SocketHelper(channel);
			helper.setListener(this);
		}

		void push(final EnumService service, final String... keysAndValues) {
			pushes.execute(new Runnable() {
				@Override
				public void run() {
					HashMap<String, String> params = new HashMap<String, String>();
					for (int i = 0; i < keysAndValues.length; i += 2) {
						params.put(keysAndValues[i], keysAndValues[i + 1]);
					}
					try {
						helper.callService(service.getCode(), params, null);
						// the manager answers every push twice ("=OK", "=OK"); SocketHelper reads one
						// line per 50 ms poll, so the second one is consumed before the next push
						Thread.sleep(300);
					} catch (IOException e) {
						logger.warn("Falha enviando {}: {}", service, e.getMessage());
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
				}
			});
		}

		@Override
		public void onRequisitionReceived(SocketHelper socketHelper, SocketRequisition requisition) {
			String answer = services.handle(requisition);
			socketHelper.sendResponse(answer);
			if (EnumService.ADD_NOBREAK.getCode().equals(requisition.getName()) && EnumServiceResult.OK.getCode().equals(answer)) {
				pushAll(EnumService.NOBREAK_RECONNECTED, "nobreak", requisition.getParams().get("serialNumber"));
			}
		}

		@Override
		public void onError(SocketHelperException e) {
			connections.remove(this);
			pushes.shutdownNow();
		}

		void close() {
			connections.remove(this);
			pushes.shutdownNow();
			helper.close();
		}
	}
}
