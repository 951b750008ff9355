package br.org.welmeno.nhs.common.communication.control;

/**
 * Control channel to the shutdown agent that runs on each computer fed by a nobreak.
 * <p>
 * Plain TCP to {@link #PORT} on the computer's host; each exchange is one connection carrying one
 * request line and one reply line, in UTF-8:
 * <pre>
 * PING               -&gt; PONG
 * SHUTDOWN &lt;id&gt;      -&gt; OK | ERROR   (id = Computer.getId(); the agent reads that row and runs its action)
 * </pre>
 */
public class ControlChannelUtil {

	/** TCP port the shutdown agent listens on. */
	public static final int PORT = 7070;

	/** Short timeouts, so a host without agent does not keep the caller waiting. */
	public static final int CONNECT_TIMEOUT = 3000;
	/**
	 * Both timeouts are in milliseconds: at most 3 s to connect and 5 s to wait for the reply.
	 */
	public static final int READ_TIMEOUT = 5000;

	public static final String PING = "PING";
	public static final String PONG = "PONG";
	public static final String SHUTDOWN = "SHUTDOWN";
	public static final String OK = "OK";
	public static final String ERROR = "ERROR";

	/**
	 * @return a handler for the agent at hostname, or null when no agent answers there
	 */
	public static ControlChannelClientHandler findServer(String hostname) {
		// The handler is returned only after a PING got PONG back. A null result means no agent
		// answered at this host.
		ControlChannelClientHandler handler = new ControlChannelClientHandler(hostname);
		return PONG.equals(handler.send(PING)) ? handler : null;
	}
}
