/*
 * Before the tests, this class resets the database and loads Main.fxml into the test stage so
 * MainController handles popups. It also starts a MonitorStub on a free local port, with records
 * in a temporary directory, and adds nobreak SN0001 in a saved group through
 * MonitorSocketConnector. The test makes the connector report events and waits for the
 * notification dialog. It also records the title of every LowLevelNotification that reaches the
 * root node. After TEST_START's popup setting is turned off, a second TEST_START must produce
 * neither a dialog nor a notification.
 */
package br.org.welmeno.nhs.manager.common.communication;

import static br.org.welmeno.nhs.manager.FxTestManager.dialog;
import static br.org.welmeno.nhs.manager.FxTestManager.fx;
import static org.junit.jupiter.api.Assertions.assertEquals;

import br.org.welmeno.nhs.common.TestDatabase;
import br.org.welmeno.nhs.common.controller.NHSController;
import br.org.welmeno.nhs.common.domain.nobreak.EnumConnectionType;
import br.org.welmeno.nhs.common.domain.nobreak.Nobreak;
import br.org.welmeno.nhs.common.domain.nobreak.NobreakGroup;
import br.org.welmeno.nhs.common.domain.notification.EnumNobreakEventType;
import br.org.welmeno.nhs.common.domain.notification.NotificationConfiguration;
import br.org.welmeno.nhs.manager.FxTestManager;
import br.org.welmeno.nhs.manager.common.controllers.DialogNotificationPopupController;
import br.org.welmeno.nhs.manager.common.controllers.MainController;
import br.org.welmeno.nhs.manager.common.events.LowLevelNotification;
import br.org.welmeno.nhs.manager.common.events.ModalDialogEvent;
import br.org.welmeno.nhs.manager.common.models.EnumDialogAnswer;
import br.org.welmeno.nhs.manager.util.JavaFXUtil;
import br.org.welmeno.nhs.stub.monitor.MonitorStub;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Label;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A monitor's event whose notification setting has the popup on reaches MainController's popup
 * through NHSProxyClient; one whose popup is off does not.
 */
class EventPopupTest {

	@TempDir
	static Path records;

	private static MonitorStub monitor;
	private static MonitorSocketConnector connector;

	@BeforeAll
	static void startMainScreenAndMonitor() throws Exception {
		TestDatabase.reset();
		FxTestManager manager = FxTestManager.start();
		// as NHSManagerJFX: the main screen, whose controller handles the popups
		Parent main = fx(() -> (Parent) JavaFXUtil.loadView("/br/org/welmeno/nhs/manager/common/views/Main.fxml"));
		fx(() -> manager.setContent(main));

		// Set before the monitor starts and cleared in stopMonitor, so later test classes do not
		// inherit it.
		System.setProperty("monitor.records", records.toString());
		int port;
		// Binding port 0 makes the system pick a free port, which is read and released before the
		// stub binds it; another process could take it in between.
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName(MonitorStub.DEFAULT_HOST))) {
			port = free.getLocalPort();
		}
		monitor = MonitorStub.start(MonitorStub.DEFAULT_HOST, port, null);
		// The group has a null id and no nobreaks, so save assigns its id before the connector
		// uses it.
		NobreakGroup group = new NobreakGroup(null, "Sala", new ArrayList<Nobreak>());
		NHSController.save(group);
		connector = MonitorSocketConnector.getInstance(MonitorStub.DEFAULT_HOST, String.valueOf(port));
		// SN0001 is the serial that later notifyEvents calls name and that the popup body shows.
		connector.addNobreak(group, "SN0001", EnumConnectionType.SERIAL);
	}

	@AfterAll
	static void stopMonitor() {
		monitor.close();
		System.clearProperty("monitor.records");
	}

	@Test
	void eventPopupShownOnlyWhenItsSettingHasPopupOn() throws Exception {
		List<String> fired = new CopyOnWriteArrayList<String>();
		// The filter runs on the FX thread while the test thread reads the list, hence the
		// CopyOnWriteArrayList.
		fx(() -> MainController.getManager().getRootNode().addEventFilter(LowLevelNotification.NOTIFICATION, e -> fired.add(e.getTitle())));

		connector.notifyEvents("SN0001", EnumNobreakEventType.TEST_START);
		Scene popup = dialog(DialogNotificationPopupController.class, c -> true);
		assertEquals(EnumNobreakEventType.TEST_START.getDescription(), text(popup, "#fxTitle"));
		// Expected body for the nobreak added in setup, whose serial is SN0001.
		assertEquals("Nobreak SN0001 (SN0001)", text(popup, "#fxBody"));
		// Closing with a CLOSE/OK event hides this popup, so the next dialog() lookup cannot find
		// it still showing.
		fx(() -> popup.getWindow().fireEvent(new ModalDialogEvent(ModalDialogEvent.CLOSE, EnumDialogAnswer.OK)));

		// Turns the popup off on every stored configuration for TEST_START, not just the first one
		// found.
		for (NotificationConfiguration config : NHSController.findByField(NotificationConfiguration.class, "event", EnumNobreakEventType.TEST_START)) {
			config.setPopup(false);
			NHSController.update(config);
		}
		// the monitor pushes in order: a popup of the first event would come before the second's
		connector.notifyEvents("SN0001", EnumNobreakEventType.TEST_START);
		connector.notifyEvents("SN0001", EnumNobreakEventType.TEST_CANC);
		// The first notification dialog found after both events must be TEST_CANC's, so the second
		// TEST_START showed none.
		assertEquals(EnumNobreakEventType.TEST_CANC.getDescription(), text(dialog(DialogNotificationPopupController.class, c -> true), "#fxTitle"));
		// Exactly two titles are recorded: the first TEST_START and then TEST_CANC. The second
		// TEST_START, with its popup off, raised no notification on the root node.
		assertEquals(List.of(EnumNobreakEventType.TEST_START.getDescription(), EnumNobreakEventType.TEST_CANC.getDescription()), fired);
	}

	private static String text(Scene scene, String id) throws Exception {
		// Looked up by CSS id on the FX thread; a node that is not a Label would throw
		// ClassCastException.
		return fx(() -> ((Label) scene.lookup(id)).getText());
	}
}
