/*
 * Carries a line protocol over a non-blocking SocketChannel in both directions: lines starting
 * with "^" are requests of the form method?key=hex&key=hex, and lines starting with "=" carry a
 * reply. After start, RunnableCoordinator calls run repeatedly, and each call reads at most one
 * line, passes requests to the listener and stores replies in the two volatile fields. callService
 * writes a request and polls those fields until run clears the waiting flag, so replies are seen
 * only once start has registered the helper. Failures in run or callService report to the
 * listener's onError and then close the helper.
 */
package br.org.welmeno.nhs.common.communication.socket;

import br.org.welmeno.nhs.common.communication.rest.EnumService;
import br.org.welmeno.nhs.common.util.Environment;
import br.org.welmeno.nhs.common.util.NIOSocketUtil;
import br.org.welmeno.nhs.common.util.RunnableCoordinator;
import br.org.welmeno.nhs.common.util.StringUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.channels.SocketChannel;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SocketHelper implements Runnable {

	private SocketChannel socket;
	
	private SocketHelperListener listener;
	
	/**
	 * Set by callService before it writes; run clears it on a reply, an unknown line or a failure,
	 * which ends callService's wait.
	 */
	private volatile Boolean waitingForResponse = false;
	private volatile String response = null;
	
	private Logger logger = LoggerFactory.getLogger(SocketHelper.class);
	
	/**
	 * Stays null when built from an existing channel, and close sets it to null, so getAddress
	 * returns null after close.
	 */
	private URI address;
	NIOSocketUtil nioSocketUtil;
	Boolean running = false;
	
	public SocketHelper(SocketChannel socket)  {
		this.socket = socket;
		nioSocketUtil= new NIOSocketUtil(socket);
	}
	
	/**
	 * On a non-blocking channel connect may return before the connection completes; start waits
	 * for it to finish.
	 */
	public SocketHelper(URI address) throws IOException {
		socket =  SocketChannel.open();
		socket.configureBlocking(false);
		socket.connect(new InetSocketAddress(address.getHost(), address.getPort()));
		nioSocketUtil = new NIOSocketUtil(socket);
		this.address = address;
	}

	public void setListener(SocketHelperListener listener) {
		this.listener = listener;
	}

	public URI getAddress() {
		return address;
	}
	
	/**
	 * Must run before callService can receive replies, since only the registered run reads. I/O
	 * errors and timeouts both close the helper before throwing.
	 */
	public void start() throws IOException {
		boolean connected = false;
		
		try{
			connected = nioSocketUtil.waitFinishConnection(Environment.SOCKET_CONNECTION_TIMEOUT);
		}
		catch (IOException e){
			close();
			throw new IOException("Connection error.", e);
		}
		
		if(connected){
			// Locks on the Boolean held in running, and the assignment below then swaps that
			// object, so only one caller at a time guards registration while that object is current.
			synchronized (running) {
				if(!running) {
					running = true;
					RunnableCoordinator.getInstance().addRunnable(this, 50L, 0L, false);
				}
			}
		}
		else {
			close();
			throw new IOException("Connection timeout.");
		}
	}

	/**
	 * Reached from start, run and callService on failure as well as from callers, so it may run
	 * more than once; each call clears the address and deregisters.
	 */
	public void close() {
		address = null;
		RunnableCoordinator.getInstance().removeRunnable(this);
		
		// A channel already closed is left alone, one still connecting is closed too; removal from
		// the coordinator happens either way.
		if (socket.socket().isClosed()) {
			return;
		}
		try {
			socket.close();
		} catch (IOException e) {
			logger.error("Erro ao fechar socket: " + e.getMessage());
		}
	}
	
	/**
	 * Example: "=OK" sets response to "OK", "=" sets it to "", and "#x" sets it to null, each
	 * ending a pending wait. A null read leaves the state unchanged.
	 */
	public void run() {
		boolean failed = false;
		
		try {
			String line;
			
			line = nioSocketUtil.readLineNonBlock();
			if(line != null){
					logger.trace(String.format("Line read: '%s'", line));
	
					if (line.startsWith("^")) {
						logger.trace("... it's a requisition");
	
						SocketRequisition requisition = parseRequisition(line.substring(1));
						
						// The listener runs on this polling thread, so the next line is not read
						// until it returns.
						if (listener != null) {
							listener.onRequisitionReceived(this, requisition);
						}
					} else if (line.startsWith("=")) {
						logger.trace("... it's a response");
	
						// Stored before the flag is cleared, so callService, which exits on the
						// flag, returns the new value.
						response = line.substring(1);
						waitingForResponse = false;
					} else {
						logger.trace("... unknown");
	
						response = null;
						waitingForResponse = false;
					}
			}
		} catch (IOException e) {
			logger.warn(String.format("Socket communication failed: %s", e.getMessage()));
			logger.trace("Stack trace:", e);
			failed = true;
		} catch (IllegalArgumentException e) {
			logger.warn(String.format("SocketHelper failed parsing response: %s", e.getMessage()));
			logger.trace("Stack trace:", e);
			failed = true;
		} catch (Exception e) {
			logger.warn(String.format("General communication failed: %s", e.getMessage()));
			logger.trace("Stack trace:", e);
			failed = true;
		}
		
		// onError runs before close so the exception still carries the address; clearing the flag
		// makes a waiting callService return at once rather than at its timeout.
		if (failed) {
			if (listener != null) {
				listener.onError(new SocketHelperException(this, getAddress(), null));
			}
			waitingForResponse = false;
			close();
		}
	}
	
	/**
	 * Splits on "?", then "&", then "=", and StringTokenizer skips empty tokens. Example:
	 * "get?a=4142&b&c=" gives method "get", a mapped to the hex-decoded bytes read as
	 * default-charset text, and b and c mapped to "". Text after a second "?" is dropped, and a
	 * later duplicate key overwrites an earlier one. An empty string makes the first nextToken
	 * throw NoSuchElementException, which run treats as a failure.
	 */
	private SocketRequisition parseRequisition(String requisition) {
		String method = "";
		HashMap<String,String> paramsMap = new HashMap<String,String>();
		StringTokenizer tokenizer = new StringTokenizer(requisition, "?");
		
		method = tokenizer.nextToken();
		
		if (tokenizer.hasMoreElements()) {
			String params = tokenizer.nextToken();
			
			StringTokenizer paramsTokenizer = new StringTokenizer(params, "&");
			while (paramsTokenizer.hasMoreTokens()) {
				String keyValue = paramsTokenizer.nextToken();
				StringTokenizer keyValueTokenizer = new StringTokenizer(keyValue, "=");
				
				String key = keyValueTokenizer.nextToken();
				String value = "";
				if (keyValueTokenizer.hasMoreTokens()) {
					value = new String(StringUtil.fromHexString(keyValueTokenizer.nextToken()));
				}
				
				paramsMap.put(key, value);
			}
		}
		
		return new SocketRequisition(method, paramsMap);
	}

	public void dumpRequest(String methodName, Map<String, String> params) {
		logger.debug("<Request>");
		logger.debug(String.format("    [%s]", EnumService.getService(methodName)));
		for (Map.Entry<String,String> p : params.entrySet()) {
			logger.debug(String.format("    %s = %s", p.getKey(), p.getValue()));
		}
		logger.debug("</Request>");
	}
	
	private void writeLine(String line) throws IOException {
		synchronized (socket) {
			nioSocketUtil.writeLine(line);
		}
	}

	/**
	 * A null reply is sent as "=", which the peer's run reads as "" rather than null. Write errors
	 * are only logged.
	 */
	public void sendResponse(String response) {
		try {
			if (response != null) {
				writeLine("=" + response);
			} else {
				writeLine("=");
			}
		} catch (Exception e) {
			logger.error("Erro ao escrever no socket.", e);
		}
	}
	
	/**
	 * Synchronized because the two volatile fields hold a single pending call. Every value must be
	 * non-null and is hex-encoded from its default-charset bytes, so "&" or "=" inside it cannot
	 * split the request. Empty params give "^name?". Returns the reply text, or null for an
	 * unknown line or a failure seen by run.
	 */
	public synchronized String callService(String serviceName, HashMap<String,String> params, Long timeout) throws IOException {
		// Monta a requisicao
		String request = "^" + serviceName + "?";
		String separador = "";
		for (String chave: params.keySet()) {
			String valor = params.get(chave);
			request += separador + chave + "=" + StringUtil.toHexString(valor.getBytes());
			separador = "&";
		}
		
		// Inicializa o semaforo
		response = null;
		// Set before writing, since run on another thread may consume the reply before this thread
		// reaches the loop.
		waitingForResponse = true;
		
		// Escreve um linha com a requisicao
		try {
			writeLine(request);
		} catch (Exception e) {
			if (listener != null) {
				listener.onError(new SocketHelperException(this, getAddress(), null));
			}
			
			close();
			throw e;
		}
		
		// Passiva espera a resposta chegar
		if (timeout == null)
			timeout = Environment.SOCKET_TOTAL_TIMEOUT; // 3 min
		// Back-off sleeps grow 50, 150, 450 ms and then stay at 450, so a response is seen at most
		// 450 ms after it arrives; each is clipped to the time left, so with the 3 min default the
		// total lands exactly on the timeout before the throw. An interrupt ends the wait as the
		// timeout does, with the thread's interrupt flag set again.
		long sleepTime = Environment.SOCKET_FIRST_SLEEP;
		long totalSleepTime = 0;
		while (waitingForResponse) {
			if (totalSleepTime >= timeout) {
				if (listener != null) {
					listener.onError(new SocketHelperException(this, getAddress(), null));
				}
				
				close();
				throw new IOException("SocketHelper timeout");
			}
			
			if (totalSleepTime + sleepTime >= timeout)
				sleepTime = timeout - totalSleepTime;
			
			try {
				Thread.sleep(sleepTime);
			} catch (InterruptedException e) {
				logger.warn("Thread interrupted", e);
				Thread.currentThread().interrupt();
				totalSleepTime = timeout;
			}
			totalSleepTime += sleepTime;
			sleepTime = Math.min(sleepTime * 3, 450L);
		}
		return response;
	}
}
