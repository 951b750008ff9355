/*
 * Drives the password-recovery flow of the login screen end to end, against the reset test
 * database and a local GreenMail SMTP server. Each recover call opens the recovery dialog from the
 * login form and submits an address, and result reads and dismisses the info dialog that follows.
 * The test walks three cases in order: an unregistered address, a mail server that cannot be
 * reached, and a working one. After each case it checks whether the stored admin password changed.
 * It ends by logging in with the password taken from the received mail, so the login field must be
 * set before recover runs.
 */
package br.org.welmeno.nhs.manager.user;

import static br.org.welmeno.nhs.manager.FxTestManager.dialog;
import static br.org.welmeno.nhs.manager.FxTestManager.fx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.org.welmeno.nhs.common.TestDatabase;
import br.org.welmeno.nhs.common.controller.NHSController;
import br.org.welmeno.nhs.common.domain.notification.EmailConfiguration;
import br.org.welmeno.nhs.common.domain.notification.EnumEmailSecurity;
import br.org.welmeno.nhs.common.domain.notification.NotificationEmail;
import br.org.welmeno.nhs.common.domain.user.NHSUser;
import br.org.welmeno.nhs.common.security.KeyCypher;
import br.org.welmeno.nhs.manager.FxTestManager;
import br.org.welmeno.nhs.manager.common.controllers.DialogInfoController;
import br.org.welmeno.nhs.manager.user.controllers.DialogRecoverPasswordController;
import br.org.welmeno.nhs.manager.user.events.LoginEvent;
import br.org.welmeno.nhs.manager.util.JavaFXUtil;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.internet.MimeMessage;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.application.Platform;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextInputControl;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

import org.junit.jupiter.api.Test;

/** J3: a new password mailed from the login screen, stored only once the mail went out. */
class PasswordRecoveryTest {

	/**
	 * Stored form of the seed's admin password. Comparing against it only works if encrypt gives
	 * the same output for the same input, which the later assertions also rely on.
	 */
	private static final String ADMIN_PASSWORD = KeyCypher.encrypt("admin");

	/**
	 * Root of the loaded login view, set before any recover call because recover looks up the
	 * forgot link in it.
	 */
	private Parent login;

	/** Clicks "forgot", types the e-mail and confirms; returns the dialog. */
	private Scene recover(String email) throws Exception {
		// Posted with runLater instead of fx, because the click opens a modal dialog that would
		// block the FX thread until it closed. dialog then waits for that dialog from the test
		// thread.
		Platform.runLater(() -> login.lookup("#fxLoginForgot").fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED,
				0, 0, 0, 0, MouseButton.PRIMARY, 1, false, false, false, false, true, false, false, true, false, false, null)));
		// The predicate c -> true adds no condition beyond the controller class.
		Scene scene = dialog(DialogRecoverPasswordController.class, c -> true);
		fx(() -> {
			((TextInputControl) scene.lookup("#fxInputText")).setText(email);
			((Button) scene.lookup("#fxBtnOk")).fire();
		});
		return scene;
	}

	/** Waits for the result dialog, returns its title and closes it. */
	private static String result() throws Exception {
		Scene scene = dialog(DialogInfoController.class, c -> true);
		return fx(() -> {
			// Only the title is compared by the tests, for example ERRO or SENHA ENVIADA.
			String title = ((Label) scene.lookup("#fxTitle")).getText();
			((Button) scene.lookup("#fxBtnOk")).fire();
			return title;
		});
	}

	@Test
	void mailsNewPasswordThenLogsInWithIt() throws Exception {
		FxTestManager manager = FxTestManager.start();
		TestDatabase.reset();
		// Port 0 with dynamicPort lets GreenMail choose a free port, which is read back later
		// through getSmtp().getPort(). The address is the same host the email configuration names.
		GreenMail smtp = new GreenMail(new ServerSetup(0, "127.0.0.5", ServerSetup.PROTOCOL_SMTP).dynamicPort());
		smtp.start();
		// Set by the USER_LOGGED_IN handler added at load time, and stays null until a login
		// succeeds.
		AtomicReference<NHSUser> logged = new AtomicReference<NHSUser>();
		login = fx(() -> {
			Parent root = JavaFXUtil.getLoader("/br/org/welmeno/nhs/manager/user/views/Login.fxml").load();
			root.addEventHandler(LoginEvent.USER_LOGGED_IN, e -> logged.set(e.getUser()));
			manager.setContent(root);
			return root;
		});
		try {
			// No user has this address. The dialog stays open with its error label visible, so it
			// is cancelled here instead of waiting for an info dialog.
			Scene unknown = recover("ninguem@exemplo.com.br");
			assertEquals("ENDEREÇO DE E-MAIL NÃO CADASTRADO", fx(() -> {
				Label error = (Label) unknown.lookup("#fxErrorMsg");
				assertTrue(error.isVisible());
				((Button) unknown.lookup("#fxBtnCancel")).fire();
				return error.getText();
			}));

			// the seed's admin@localhost fails the dialog's e-mail check (no public domain)
			NHSUser admin = NHSController.getByField(NHSUser.class, "login", "admin");
			// The recovery lookup further down uses this address, so it must be saved before the
			// first admin recover call.
			admin.setEmail("admin@exemplo.com.br");
			NHSController.save(admin);

			// SMTP server down: error dialog, password unchanged
			EmailConfiguration config = new EmailConfiguration(null, "127.0.0.5", "1", "", "", false,
					EnumEmailSecurity.NONE, true, new ArrayList<NotificationEmail>(), "nhs@exemplo.com.br");
			// Port 1 is not where GreenMail listens, so the send fails. The check that the
			// password still matches the seed shows that a new password is stored only after a
			// successful send.
			NHSController.save(config);
			recover("admin@exemplo.com.br");
			assertEquals("ERRO", result());
			assertEquals(ADMIN_PASSWORD, NHSController.getByField(NHSUser.class, "login", "admin").getPassword());

			// The same configuration row is pointed at GreenMail's chosen port and saved again
			// before the next attempt.
			config.setPort(String.valueOf(smtp.getSmtp().getPort()));
			NHSController.save(config);
			recover("admin@exemplo.com.br");
			assertEquals("SENHA ENVIADA", result());
			MimeMessage[] mails = smtp.getReceivedMessages();
			// Exactly one message is expected, because the failed attempt above delivered nothing.
			assertEquals(1, mails.length);
			assertNotNull(smtp.getUserManager().getUserByEmail("admin@exemplo.com.br"));
			assertEquals("[NHS] Recuperação de Senha", mails[0].getSubject());
			// The raw body is read as ISO-8859-1 and searched for the admin login line followed by
			// a 16-character hex password between br tags. Group 1 is that password.
			Matcher sent = Pattern.compile("= admin<br>senha = ([0-9A-Fa-f]{16})<br>")
					.matcher(new String(mails[0].getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1));
			assertTrue(sent.find());
			// The database must hold the encrypted form of exactly the password that was mailed.
			assertEquals(KeyCypher.encrypt(sent.group(1)),
					NHSController.getByField(NHSUser.class, "login", "admin").getPassword());

			// Logging in with the mailed password shows that it works. The assertion below reads
			// the user recorded by the login handler.
			fx(() -> {
				((TextInputControl) login.lookup("#fxLoginUsername")).setText("admin");
				((TextInputControl) login.lookup("#fxLoginPassword")).setText(sent.group(1));
				((Button) login.lookup("#fxLoginEnter")).fire();
			});
			assertEquals("admin", logged.get().getLogin());
		} finally {
			// Stops the SMTP server even when an assertion fails, which frees its port.
			smtp.stop();
		}
	}
}
