/*
 * Drives the notification configuration screen with the test database, a GreenMail SMTP server
 * and, for SMS, a MonitorStub. Before each test the database is reset, a new SMTP server is
 * started on a dynamic port, and the view is loaded again with the stored e-mail and SMS
 * configurations. Tests fill fields with type, fire buttons that open dialogs through click so the
 * test thread is not blocked, and read and close the info dialog with info. Results are checked
 * through the DAOs, NHSController, GreenMail's received messages and the stub's SMS outbox file.
 * The FX manager starts once for the class, while the SMTP server is stopped after every test.
 */
package br.org.welmeno.nhs.manager.notification;

import static br.org.welmeno.nhs.manager.FxTestManager.dialog;
import static br.org.welmeno.nhs.manager.FxTestManager.fx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.org.welmeno.nhs.common.TestDatabase;
import br.org.welmeno.nhs.common.controller.NHSController;
import br.org.welmeno.nhs.common.domain.notification.EmailConfiguration;
import br.org.welmeno.nhs.common.domain.notification.NotificationEmail;
import br.org.welmeno.nhs.common.domain.notification.NotificationPhone;
import br.org.welmeno.nhs.common.domain.notification.SMSConfiguration;
import br.org.welmeno.nhs.common.persistence.dao.EmailConfigurationDAO;
import br.org.welmeno.nhs.common.persistence.dao.SMSConfigurationDAO;
import br.org.welmeno.nhs.manager.FxTestManager;
import br.org.welmeno.nhs.manager.common.controllers.DialogConfirmController;
import br.org.welmeno.nhs.manager.common.controllers.DialogInfoController;
import br.org.welmeno.nhs.manager.notification.controllers.DialogNewEmailController;
import br.org.welmeno.nhs.manager.notification.controllers.DialogNewPhoneController;
import br.org.welmeno.nhs.manager.notification.controllers.NotificationConfigurationController;
import br.org.welmeno.nhs.manager.util.JavaFXUtil;
import br.org.welmeno.nhs.stub.monitor.MonitorStub;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.internet.MimeMessage;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.Label;
import javafx.scene.control.TextInputControl;
import javafx.scene.layout.Pane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** J28–J31: the notification screen against the test database, GreenMail and the monitor stand-in. */
class NotificationConfigurationTest {

	private static FxTestManager manager;
	private GreenMail smtp;
	private Parent screen;

	@BeforeAll
	static void startFx() throws Exception {
		manager = FxTestManager.start();
	}

	@BeforeEach
	void openScreen() throws Exception {
		TestDatabase.reset();
		// Port 0 with dynamicPort lets GreenMail choose a free port as it starts; the mail test
		// reads it back from getSmtp().
		smtp = new GreenMail(new ServerSetup(0, "127.0.0.5", ServerSetup.PROTOCOL_SMTP).dynamicPort());
		// The account's password differs from the one typed in the failing-authentication step,
		// which is what makes that login fail.
		smtp.setUser("nhs@exemplo.com.br", "nhs", "nhs");
		smtp.start();
		screen = fx(() -> {
			FXMLLoader loader = JavaFXUtil.getLoader("/br/org/welmeno/nhs/manager/notification/views/NotificationConfiguration.fxml");
			Parent root = loader.load();
			manager.setContent(root);
			root.applyCss();
			// what MainController does on HeaderEvent.NOTIFICACAO
			((NotificationConfigurationController) loader.getController())
					.setModel(EmailConfigurationDAO.getConfiguration(), SMSConfigurationDAO.getConfiguration());
			return root;
		});
	}

	@AfterEach
	void stopSmtp() {
		smtp.stop();
	}

	/**
	 * The arguments are id and text pairs, so their count must be even; every field is set in one
	 * FX call.
	 */
	private void type(String... idsAndTexts) throws Exception {
		fx(() -> {
			for (int i = 0; i < idsAndTexts.length; i += 2) {
				((TextInputControl) screen.lookup(idsAndTexts[i])).setText(idsAndTexts[i + 1]);
			}
		});
	}

	/** Fires a button whose handler may open a modal dialog, so without waiting. */
	private static void click(Node parent, String button) {
		Platform.runLater(() -> ((ButtonBase) parent.lookup(button)).fire());
	}

	/** Waits for the info dialog, returns its message and closes it. */
	private static String info() throws Exception {
		// The message is read before OK is fired, in the same FX call, so it is taken while the
		// dialog is still showing.
		Scene scene = dialog(DialogInfoController.class, c -> true);
		return fx(() -> {
			String message = ((Label) scene.lookup("#fxMessage")).getText();
			((Button) scene.lookup("#fxBtnOk")).fire();
			return message;
		});
	}

	private void smtpForm(String port, boolean auth, String password) throws Exception {
		type("#fxSMTPHostname", "127.0.0.5", "#fxSMTPPort", port, "#fxSMTPSender", "nhs@exemplo.com.br",
				"#fxSMTPTestTarget", "teste@exemplo.com.br", "#fxSMTPUsername", "nhs", "#fxSMTPPassword", password);
		// The auth flag chooses which of the two toggles is fired.
		fx(() -> ((ButtonBase) screen.lookup(auth ? "#fxSMTPToggleAuthEnabled" : "#fxSMTPToggleAuthDisabled")).fire());
	}

	private boolean visible(String id) throws Exception {
		return fx(() -> screen.lookup(id).isVisible());
	}

	@Test
	void savesSettingsAndReloadsThem() throws Exception {
		smtpForm("3025", false, "");
		type("#fxSMSHostname", "127.0.0.2", "#fxSMSPort", "9090", "#fxSMSModemPort", "/dev/ttyUSB0",
				"#fxSMSTestTarget", "81987654321");
		click(screen, "#btnSave");
		assertEquals("CONFIGURAÇÕES SALVAS COM SUCESSO.", info());

		type("#fxSMTPHostname", "outro", "#fxSMSModemPort", "COM3");
		// Cancel discards the unsaved edits; the stored values and the reloaded fields must both
		// still show the first save.
		fx(() -> ((Button) screen.lookup("#btnCancel")).fire());
		EmailConfiguration email = EmailConfigurationDAO.getConfiguration();
		SMSConfiguration sms = SMSConfigurationDAO.getConfiguration();
		assertEquals("127.0.0.5", email.getHostname());
		assertEquals("teste@exemplo.com.br", email.getTestTarget());
		assertEquals("/dev/ttyUSB0", sms.getSerialPort());
		// The digits typed into the SMS test target are stored in their masked form.
		assertEquals("(81) 98765-4321", sms.getTestTarget());
		assertEquals("127.0.0.5", fx(() -> ((TextInputControl) screen.lookup("#fxSMTPHostname")).getText()));
		assertEquals("/dev/ttyUSB0", fx(() -> ((TextInputControl) screen.lookup("#fxSMSModemPort")).getText()));

		// an invalid sender e-mail and port: nothing of the SMTP section is stored
		type("#fxSMTPSender", "nhs@", "#fxSMTPPort", "0");
		click(screen, "#btnSave");
		assertEquals("CONFIGURAÇÕES DE SMS SALVAS COM SUCESSO.", info());
		assertEquals("3025", EmailConfigurationDAO.getConfiguration().getPort());
	}

	@Test
	void addsAndRemovesEmailAndPhoneShowingResults() throws Exception {
		click(screen, "#btnNewEmail");
		Scene newEmail = dialog(DialogNewEmailController.class, c -> true);
		// An address without a domain shows the error message and keeps the dialog open, so the
		// same scene is corrected below.
		fx(() -> ((TextInputControl) newEmail.lookup("#fxInputText")).setText("sem-arroba"));
		fx(() -> ((Button) newEmail.lookup("#fxBtnOk")).fire());
		assertTrue(fx(() -> newEmail.lookup("#fxErrorMsg").isVisible()));
		fx(() -> ((TextInputControl) newEmail.lookup("#fxInputText")).setText("ops@exemplo.com.br"));
		fx(() -> ((Button) newEmail.lookup("#fxBtnOk")).fire());
		assertEquals("E-MAIL PARA NOTIFICAÇÃO ADICIONADO COM SUCESSO.", info());
		assertEquals(1, NHSController.findAll(NotificationEmail.class).size());

		click(screen, "#btnNewPhone");
		Scene newPhone = dialog(DialogNewPhoneController.class, c -> true);
		fx(() -> ((TextInputControl) newPhone.lookup("#fxInputText")).setText("0198765"));
		fx(() -> ((Button) newPhone.lookup("#fxBtnOk")).fire());
		assertTrue(fx(() -> newPhone.lookup("#fxErrorMsg").isVisible()));
		// typed digits go through the mask, which moves the dash for 11 digits: (81) 98765-4321
		fx(() -> ((TextInputControl) newPhone.lookup("#fxInputText")).setText("81987654321"));
		fx(() -> ((Button) newPhone.lookup("#fxBtnOk")).fire());
		assertEquals("TELEFONE PARA NOTIFICAÇÃO ADICIONADO COM SUCESSO.", info());
		// The stored description differs from the masked input shown in the field.
		assertEquals("+5581987654321", NHSController.findAll(NotificationPhone.class).get(0).getDescription());

		// Each pair holds a list box and the message expected after removal; the first row is
		// deleted through its own delete button, confirmed, and the box must then be empty.
		for (String[] list : new String[][] { { "#fxVBoxEmails", "EMAIL REMOVIDO COM SUCESSO!" },
				{ "#fxVBoxPhones", "TELEFONE REMOVIDO COM SUCESSO!" } }) {
			Node row = fx(() -> ((Pane) screen.lookup(list[0])).getChildren().get(0));
			click(row, "#btnDelete");
			Scene confirm = dialog(DialogConfirmController.class, c -> true);
			fx(() -> ((Button) confirm.lookup("#fxBtnOk")).fire());
			assertEquals(list[1], info());
			assertTrue(fx(() -> ((Pane) screen.lookup(list[0])).getChildren().isEmpty()));
		}
		assertTrue(NHSController.findAll(NotificationEmail.class).isEmpty());
		assertTrue(NHSController.findAll(NotificationPhone.class).isEmpty());
	}

	@Test
	void sendsTestMailAndMapsSmtpErrors() throws Exception {
		// The port GreenMail actually bound, since it was chosen at start.
		String port = String.valueOf(smtp.getSmtp().getPort());
		smtpForm(port, false, "");
		click(screen, "#fxTestSMTPButton");
		assertEquals("E-MAIL ENVIADO COM SUCESSO.", info());
		MimeMessage[] received = smtp.getReceivedMessages();
		assertEquals(1, received.length);
		assertEquals("[NHS] Teste de Configuração", received[0].getSubject());
		// delivered to the test address (EmailSender sets no To header)
		assertNotNull(smtp.getUserManager().getUserByEmail("teste@exemplo.com.br"));

		// With authentication enabled and a wrong password the send fails at login, mapped to the
		// invalid user or password message.
		smtpForm(port, true, "errada");
		click(screen, "#fxTestSMTPButton");
		assertEquals("FALHA AO ENVIAR E-MAIL. USUÁRIO/SENHA INVÁLIDOS.", info());

		int closed;
		// A port that was bound and then released has nothing listening on it, so the send fails
		// on connect.
		try (ServerSocket free = new ServerSocket(0)) {
			closed = free.getLocalPort();
		}
		smtpForm(String.valueOf(closed), false, "");
		click(screen, "#fxTestSMTPButton");
		assertEquals("FALHA AO TENTAR CONECTAR-SE AO SERVIDOR DE E-MAIL. VERIFIQUE SUAS CONFIGURAÇÕES.", info());

		type("#fxSMTPTestTarget", "teste@");
		// An invalid target fails validation before any dialog opens, so the button is fired
		// directly and GreenMail still holds only the first message.
		fx(() -> ((Button) screen.lookup("#fxTestSMTPButton")).fire());
		assertTrue(visible("#fxSMTPTestTargetErrorMsg"));
		assertEquals(1, smtp.getReceivedMessages().length);
	}

	@Test
	void sendsTestSmsThroughMonitor() throws Exception {
		File records = Files.createTempDirectory("monitor").toFile();
		// The records directory is set before the stub starts; try-with-resources closes the stub
		// at the end.
		System.setProperty("monitor.records", records.getPath());
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		try (MonitorStub monitor = MonitorStub.start(MonitorStub.DEFAULT_HOST, port, null)) {
			type("#fxSMSHostname", MonitorStub.DEFAULT_HOST, "#fxSMSPort", String.valueOf(port),
					"#fxSMSModemPort", "/dev/ttyUSB0", "#fxSMSTestTarget", "(81) 9876");
			fx(() -> ((Button) screen.lookup("#fxTestSMSButton")).fire());
			// A number too short for the mask shows the field error and sends nothing.
			assertTrue(visible("#fxSMSTestTargetErrorMsg"));

			type("#fxSMSTestTarget", "81987654321");
			click(screen, "#fxTestSMSButton");
			assertEquals("SMS ENVIADO COM SUCESSO.", info());
			String outbox = new String(Files.readAllBytes(new File(records, MonitorStub.SMS_OUTBOX).toPath()),
					StandardCharsets.UTF_8);
			assertTrue(outbox.contains("/dev/ttyUSB0 +5581987654321 NHS Teste de Configuracao"), outbox);
			// Exactly one line in the outbox shows that the refused short number was not sent.
			assertEquals(1, outbox.split("\n").length);
		}
	}
}
