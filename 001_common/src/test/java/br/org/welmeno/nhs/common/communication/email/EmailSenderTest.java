/*
 * Checks that EmailSender.sendEmail ends its SMTP session with QUIT instead of just dropping the
 * connection. A background task acts as a minimal one-connection SMTP server on a loopback port.
 * It greets the client, answers each command with 250, and after DATA replies 354 and skips lines
 * up to the lone dot that ends the message. The task returns the last line it read, so the test
 * passes only when that line is QUIT within five seconds.
 */
package br.org.welmeno.nhs.common.communication.email;

import static org.junit.jupiter.api.Assertions.assertEquals;

import br.org.welmeno.nhs.common.domain.notification.EnumEmailSecurity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.mail.internet.InternetAddress;

import org.junit.jupiter.api.Test;

/**
 * EmailSender against a one-connection SMTP server that answers every command.
 */
public class EmailSenderTest {

	@Test
	public void sendingEndsTheSmtpSession() throws Exception {
		// Port 0 lets the system pick a free port; a backlog of 1 is enough because only the
		// sender connects.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			CompletableFuture<String> last = CompletableFuture.supplyAsync(() -> {
				try (Socket client = server.accept();
						BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
						PrintWriter out = new PrintWriter(client.getOutputStream(), true)) {
					out.print("220 smtp\r\n");
					out.flush();
					String line;
					// A null line means the client closed without QUIT; the task then returns null
					// and the assertion fails.
					while ((line = in.readLine()) != null && !line.equals("QUIT")) {
						if (line.equals("DATA")) {
							out.print("354 go\r\n");
							out.flush();
							while (!".".equals(in.readLine())) {
							}
						}
						out.print("250 ok\r\n");
						out.flush();
					}
					return line;
				} catch (Exception e) {
					// Errors are returned as text rather than thrown, so the assertion shows them
					// as the mismatching value.
					return e.toString();
				}
			});

			EmailSender.sendEmail("127.0.0.1", String.valueOf(server.getLocalPort()), false, EnumEmailSecurity.NONE, false, null, null,
					"nhs@exemplo.com.br", new InternetAddress("admin@exemplo.com.br"), "[NHS] Teste", "corpo", "text/plain");

			assertEquals("QUIT", last.get(5, TimeUnit.SECONDS));
		}
	}
}
