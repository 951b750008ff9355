package br.org.welmeno.nhs.common.communication.control;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client of the shutdown agent found by {@link ControlChannelUtil#findServer(String)}.
 */
public class ControlChannelClientHandler {

	private static Logger logger = LoggerFactory.getLogger(ControlChannelClientHandler.class);

	private String hostname;

	/**
	 * Package-private, so handlers come only from ControlChannelUtil.findServer, which first
	 * checks that the agent answers PING.
	 */
	ControlChannelClientHandler(String hostname) {
		this.hostname = hostname;
	}

	/**
	 * Asks the agent to run the shutdown action stored for the computer.
	 * 
	 * @return true when the agent accepted the request
	 */
	public boolean requestShutdown(Long computerId) {
		// Anything other than OK counts as refused, including ERROR and the null from a failed
		// exchange.
		return ControlChannelUtil.OK.equals(send(ControlChannelUtil.SHUTDOWN + " " + computerId));
	}

	/**
	 * Sends one request line on a new connection and returns the reply line, or null on any
	 * failure.
	 */
	String send(String request) {
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(hostname, ControlChannelUtil.PORT), ControlChannelUtil.CONNECT_TIMEOUT);
			// Without a read timeout, readLine would block forever on a host that accepts the
			// connection but never replies.
			socket.setSoTimeout(ControlChannelUtil.READ_TIMEOUT);
			Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
			out.write(request + "\n");
			// The request stays in the writer's buffer until flushed, so reading before this would
			// wait for a reply to nothing.
			out.flush();
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			// Gives null if the agent closes the connection without sending a line.
			return in.readLine();
		} catch (IOException e) {
			logger.debug("Canal de controle sem resposta em " + hostname + ": " + e.getMessage());
			return null;
		}
	}
}
