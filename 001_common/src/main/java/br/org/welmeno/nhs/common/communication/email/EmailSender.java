/*
 * Sends a UTF-8 email over SMTP with JavaMail, building a new session on every call from the
 * server settings passed in. Each public sendEmail call runs createSession, then createMessage,
 * then sets the body, then calls sendMessage. sendMessage connects, sends to all recipients in one
 * call and closes the transport. The security choice picks the protocol name, and every property
 * key is built from that name. Certificate validation is switched through SSLCertificateValidation
 * before each session is made.
 */
package br.org.welmeno.nhs.common.communication.email;

import br.org.welmeno.nhs.common.domain.notification.EnumEmailSecurity;
import br.org.welmeno.nhs.common.util.Environment;
import br.org.welmeno.nhs.common.util.SSLCertificateValidation;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.net.ssl.SSLHandshakeException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EmailSender {

	private static Logger logger = LoggerFactory.getLogger(EmailSender.class);

	/**
	 * Example: security SSL gives transport smtps and keys such as mail.smtps.host. TLS, any other
	 * value or null gives mail.smtp keys, and only TLS turns on STARTTLS.
	 */
	private static Session createSession(boolean authRequired, EnumEmailSecurity security, boolean validateX509, String hostname, String port) {
		Properties props = new Properties();
		String transport = null;
		if (security == EnumEmailSecurity.SSL) {
			transport = "smtps";
			props.put("mail." + transport + ".ssl.enable", "true");
		} else if (security == EnumEmailSecurity.TLS) {
			transport = "smtp";
			props.put("mail." + transport + ".starttls.enable", "true");
		} else {
			transport = "smtp";
		}
		SSLCertificateValidation.getInstance().setEnabled(validateX509);
		props.put("mail.transport.protocol", transport);
		props.put("mail." + transport + ".auth", authRequired);
		props.put("mail." + transport + ".host", hostname);
		props.put("mail." + transport + ".port", port);
		props.put("mail." + transport + ".connectiontimeout", Environment.EMAIL_CONNECTION_TIMEOUT);
		props.put("mail." + transport + ".timeout", Environment.EMAIL_TIMEOUT);
		logger.debug("Properties used: " + props.toString());
		// Session.getInstance returns a new session rather than the default one, so properties
		// from one call do not carry into the next.
		return Session.getInstance(props);
	}

	private static MimeMessage createMessage(Session session, String senderAddress, String subject) throws MessagingException {
		MimeMessage message = new MimeMessage(session);
		message.setFrom(new InternetAddress(senderAddress));
		message.setSubject(subject, "utf-8");
		return message;
	}

	private static void sendMessage(Session session, EnumEmailSecurity security, String username, String password, MimeMessage message,
			List<InternetAddress> destinations) throws MessagingException, SSLHandshakeException {
		// Debug is on for every send, so JavaMail prints the protocol exchange to its debug
		// output.
		session.setDebug(true);
		Transport t = session.getTransport();
		// Host and port come from the session properties. If connect throws, nothing is closed,
		// because the try block starts after it.
		t.connect(username, password);
		try {
			t.sendMessage(message, destinations.toArray(new InternetAddress[] {}));
		} finally {
			t.close();
		}
	}

	public static void sendEmail(String hostname, String port, boolean authRequired, EnumEmailSecurity security, boolean validateX509, String username,
			String password, String senderAddress, List<InternetAddress> destinations, String subject, String body, String bodyType) throws MessagingException,
			SSLHandshakeException {
		Session session = createSession(authRequired, security, validateX509, hostname, port);
		MimeMessage message = createMessage(session, senderAddress, subject);
		// Example: bodyType text/html becomes text/html; charset=utf-8.
		message.setContent(body, bodyType + "; charset=utf-8");
		sendMessage(session, security, username, password, message, destinations);
	}

	public static void sendEmail(String hostname, String port, boolean authRequired, EnumEmailSecurity security, boolean validateX509, String username,
			String password, String senderAddress, InternetAddress destination, String subject, String body, String bodyType) throws MessagingException,
			SSLHandshakeException {
		// Wraps the single recipient in a one-element list and delegates, so both overloads take
		// the same path.
		List<InternetAddress> destinations = new ArrayList<>();
		destinations.add(destination);
		sendEmail(hostname, port, authRequired, security, validateX509, username, password, senderAddress, destinations, subject, body, bodyType);
	}

}
