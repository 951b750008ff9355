/*
 * Exercises the request and response protocol of SocketHelper over loopback. The manager-side
 * helper is built from a socket URI, and the monitor-side helper wraps a channel accepted by a
 * ServerSocketChannel. Each side has an Answering listener, so either can callService and get the
 * other's reply. The first test sends requests both ways, including a parameter with accents and
 * reserved characters, then times a reply delayed past two seconds. The second test closes a
 * helper whose connect is still pending and expects later calls to fail.
 */
package br.org.welmeno.nhs.common.communication.socket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.org.welmeno.nhs.common.communication.rest.EnumService;
import br.org.welmeno.nhs.common.communication.rest.EnumServiceResult;
import br.org.welmeno.nhs.common.util.RunnableCoordinator;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The monitor line protocol between two SocketHelpers over loopback: the manager's side built on
 * a URI, the monitor's side on an accepted channel.
 */
public class SocketHelperTest {

	/** Answers LIST_NOBREAK with the decoded connectionType and NOBREAKS_CONNECTED with OK. */
	private static class Answering implements SocketHelperListener {
		/**
		 * Parameters of the last request this listener handled; the test reads them after
		 * callService returns to see what reached this side.
		 */
		Map<String, String> lastParams;
		/**
		 * Milliseconds to sleep before answering, raised later to make this side a slow peer.
		 */
		long delay;

		public void onRequisitionReceived(SocketHelper helper, SocketRequisition requisition) {
			lastParams = requisition.getParams();
			try {
				Thread.sleep(delay);
			} catch (InterruptedException e) {
			}
			EnumService service = EnumService.getService(requisition.getName());
			// LIST_NOBREAK echoes connectionType back, so the caller can see the value survived
			// the round trip; every other service gets OK's code.
			helper.sendResponse(service == EnumService.LIST_NOBREAK ? lastParams.get("connectionType")
					: EnumServiceResult.OK.getCode());
		}

		public void onError(SocketHelperException e) {
		}
	}

	@Test
	public void requestsAndAnswersBothWays() throws Exception {
		RunnableCoordinator.getInstance().init(4);
		try (ServerSocketChannel server = ServerSocketChannel.open()) {
			server.bind(new InetSocketAddress("127.0.0.1", 0));
			int port = ((InetSocketAddress) server.getLocalAddress()).getPort();
			SocketHelper manager = new SocketHelper(new URI("socket://127.0.0.1:" + port));
			// Blocks until the manager helper's connection arrives; the accepted channel is
			// switched to non-blocking before SocketHelper wraps it.
			SocketChannel accepted = server.accept();
			accepted.configureBlocking(false);
			SocketHelper monitor = new SocketHelper(accepted);
			Answering managerSide = new Answering();
			Answering monitorSide = new Answering();
			manager.setListener(managerSide);
			monitor.setListener(monitorSide);
			manager.start();
			monitor.start();

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("connectionType", "SERIAL");
			// The accented letters, colon, ampersand, equals sign and question mark check that
			// such characters reach the peer unchanged.
			params.put("message", "Ação: a=1&b?");
			assertEquals("SERIAL", manager.callService(EnumService.LIST_NOBREAK.getCode(), params, 5000L));
			assertEquals("Ação: a=1&b?", monitorSide.lastParams.get("message"));

			HashMap<String, String> push = new HashMap<String, String>();
			push.put("nobreaks", "SN01;SN02");
			String answer = monitor.callService(EnumService.NOBREAKS_CONNECTED.getCode(), push, 5000L);
			assertEquals(EnumServiceResult.OK, EnumServiceResult.getServiceResult(answer));
			assertEquals("SN01;SN02", managerSide.lastParams.get("nobreaks"));

			// an answer after some seconds is taken soon after it arrives (without a bound on the
			// back-off, the wait would go on to about 6 s)
			monitorSide.delay = 2100;
			long start = System.currentTimeMillis();
			assertEquals("SERIAL", manager.callService(EnumService.LIST_NOBREAK.getCode(), params, 10000L));
			// Elapsed time must stay under 4500 ms: the 2100 ms delay plus a short poll gap
			// passes, while a wait near 6 s fails.
			assertTrue(System.currentTimeMillis() - start < 4500);

			manager.close();
			monitor.close();
		}
	}

	@Test
	public void closeReleasesAChannelStillConnecting() throws Exception {
		// a backlog of one, filled, leaves the next connect pending
		try (ServerSocketChannel server = ServerSocketChannel.open().bind(new InetSocketAddress("127.0.0.1", 0), 1);
				SocketChannel first = SocketChannel.open(server.getLocalAddress());
				SocketChannel second = SocketChannel.open(server.getLocalAddress())) {
			int port = ((InetSocketAddress) server.getLocalAddress()).getPort();
			// The full backlog keeps this helper's connect from completing, so the close below
			// meets a channel still connecting.
			SocketHelper helper = new SocketHelper(new URI("socket://127.0.0.1:" + port));

			helper.close();

			// After close, a call must fail with ClosedChannelException, which shows that close
			// released the pending channel.
			assertThrows(ClosedChannelException.class,
					() -> helper.callService(EnumService.PING.getCode(), new HashMap<String, String>(), 1000L));
		}
	}
}
