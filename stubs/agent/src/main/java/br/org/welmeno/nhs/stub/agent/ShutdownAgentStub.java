package br.org.welmeno.nhs.stub.agent;

import br.org.welmeno.nhs.common.communication.control.ControlChannelUtil;
import br.org.welmeno.nhs.common.domain.computer.Computer;
import br.org.welmeno.nhs.common.domain.computer.EnumShutdownAction;
import br.org.welmeno.nhs.common.util.DatabaseCoordinator;
import br.org.welmeno.nhs.stub.monitor.MonitorStub;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * STAND-IN for the shutdown agent, the separate program that runs on each computer a nobreak feeds
 * and that the manager reaches through the control channel (ControlChannelUtil). It listens on
 * the given (loopback) address at ControlChannelUtil.PORT, answers PING, and on "SHUTDOWN id" reads
 * that Computer row through the project's DatabaseCoordinator and appends the action it would take
 * (SHUTDOWN, HIBERNAR, or EXECSCRIPT with the stored script) to a record file. It never shuts
 * anything down and never runs the script.
 * <p>
 * Command line: {@code ShutdownAgentStub <address> [recordFile]}, database from the system
 * properties dbAddress (default localhost:5432) and dbPassword (default nhs).
 */
public class ShutdownAgentStub implements Closeable {

	private final ServerSocket server;
	private final File recordFile;

	private ShutdownAgentStub(ServerSocket server, File recordFile) {
		this.server = server;
		this.recordFile = recordFile;
	}

	/**
	 * Starts listening; the Ebean default server must already be set up (main does it).
	 */
	public static ShutdownAgentStub start(String address, File recordFile) throws IOException {
		ServerSocket server = new ServerSocket(ControlChannelUtil.PORT, 50, InetAddress.getByName(address));
		final ShutdownAgentStub agent = new ShutdownAgentStub(server, recordFile);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				agent.serve();
			}
		}, "shutdown-agent-" + address);
		thread.setDaemon(true);
		thread.start();
		return agent;
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("uso: ShutdownAgentStub <endereco> [arquivoDeRegistro]  (-DdbAddress=localhost:5432 -DdbPassword=nhs)");
			System.exit(2);
		}
		File record = new File(args.length > 1 ? args[1] : "shutdown-requests.log");
		MonitorStub.setupDatabase(System.getProperty("dbAddress", "localhost:5432"), System.getProperty("dbPassword", "nhs"));
		start(args[0], record);
		System.out.println("Agente de desligamento (stand-in) em " + args[0] + ":" + ControlChannelUtil.PORT + ", registro em " + record.getAbsolutePath());
		Thread.currentThread().join();
	}

	private void serve() {
		while (!server.isClosed()) {
			try (Socket socket = server.accept()) {
				socket.setSoTimeout(ControlChannelUtil.READ_TIMEOUT);
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
				out.write(answer(in.readLine()) + "\n");
				out.flush();
			} catch (IOException e) {
				if (!server.isClosed()) {
					System.err.println("Agente: " + e);
				}
			}
		}
	}

	private String answer(String request) {
		if (ControlChannelUtil.PING.equals(request)) {
			return ControlChannelUtil.PONG;
		}
		if (request == null || !request.startsWith(ControlChannelUtil.SHUTDOWN + " ")) {
			return ControlChannelUtil.ERROR;
		}
		try {
			long id = Long.parseLong(request.substring(ControlChannelUtil.SHUTDOWN.length()).trim());
			Computer computer = DatabaseCoordinator.getInstance().getComputerById(Computer.class, id);
			if (computer == null) {
				return ControlChannelUtil.ERROR;
			}
			record(computer);
			return ControlChannelUtil.OK;
		} catch (RuntimeException | IOException e) {
			System.err.println("Agente: " + request + ": " + e);
			return ControlChannelUtil.ERROR;
		}
	}

	/**
	 * One line per request; for EXECSCRIPT the stored script follows, each line indented by four
	 * spaces.
	 */
	private synchronized void record(Computer computer) throws IOException {
		StringBuilder text = new StringBuilder(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
				.append(" computer=").append(computer.getId())
				.append(" host=").append(computer.getHostname())
				.append(" so=").append(computer.getTypeSO().name())
				.append(" action=").append(computer.getShutdownAction().name());
		if (computer.getShutdownAction() == EnumShutdownAction.EXECSCRIPT) {
			text.append(" script=").append(computer.getScriptPath());
			for (String line : computer.getScript().split("\n")) {
				text.append("\n    ").append(line);
			}
		}
		text.append("\n");
		System.out.print(text);
		try (Writer out = new OutputStreamWriter(new FileOutputStream(recordFile, true), StandardCharsets.UTF_8)) {
			out.write(text.toString());
		}
	}

	@Override
	public void close() throws IOException {
		server.close();
	}
}
