/*
 * Exercises the nobreak details screen end to end against a MonitorStub running in this JVM. One
 * setup resets the database, starts the FX test manager, starts the stub on a free port, adds
 * nobreak SN0002 through MonitorSocketConnector and waits until it has communication, then loads
 * the details view once into the shared screen. Each test opens a pane by firing a details button,
 * drives its controls on the FX thread through fx, and checks the result in the database, on
 * labels and in the record files the stub writes. Buttons whose handlers wait on a modal dialog
 * are pressed through Platform.runLater, and answer then finds that dialog by controller and text
 * and closes it with OK. All tests share one nobreak and one database with no reset between them.
 */
package br.org.welmeno.nhs.manager.nobreak;

import static br.org.welmeno.nhs.manager.FxTestManager.dialog;
import static br.org.welmeno.nhs.manager.FxTestManager.fx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import br.org.welmeno.nhs.common.TestDatabase;
import br.org.welmeno.nhs.common.controller.NHSController;
import br.org.welmeno.nhs.common.domain.nobreak.EnumConnectionType;
import br.org.welmeno.nhs.common.domain.nobreak.EnumNobreakAlarmState;
import br.org.welmeno.nhs.common.domain.nobreak.EnumNobreakStatus;
import br.org.welmeno.nhs.common.domain.nobreak.EnumTestInterval;
import br.org.welmeno.nhs.common.domain.nobreak.EnumTestResult;
import br.org.welmeno.nhs.common.domain.nobreak.EnumTestType;
import br.org.welmeno.nhs.common.domain.nobreak.Nobreak;
import br.org.welmeno.nhs.common.domain.nobreak.NobreakGroup;
import br.org.welmeno.nhs.common.domain.teste.NobreakTeste;
import br.org.welmeno.nhs.common.domain.user.EnumUserRole;
import br.org.welmeno.nhs.common.domain.user.NHSUser;
import br.org.welmeno.nhs.common.util.StringTableUtil;
import br.org.welmeno.nhs.manager.FxTestManager;
import br.org.welmeno.nhs.manager.common.communication.MonitorSocketConnector;
import br.org.welmeno.nhs.manager.common.controllers.DialogConfirmController;
import br.org.welmeno.nhs.manager.common.controllers.DialogInfoController;
import br.org.welmeno.nhs.manager.common.controls.ModalDialogJFX;
import br.org.welmeno.nhs.manager.common.events.ModalDialogEvent;
import br.org.welmeno.nhs.manager.common.models.EnumDialogAnswer;
import br.org.welmeno.nhs.manager.common.util.CSSClassHelper;
import br.org.welmeno.nhs.manager.common.util.DataFormatter;
import br.org.welmeno.nhs.manager.common.util.NobreakStatusHelper;
import br.org.welmeno.nhs.manager.nobreak.controllers.DialogScheduleTestController;
import br.org.welmeno.nhs.manager.nobreak.controllers.NobreakDetailsController;
import br.org.welmeno.nhs.manager.nobreak.controls.NobreakBatteryTestControl;
import br.org.welmeno.nhs.manager.nobreak.controls.NobreakConfigShutdownControl;
import br.org.welmeno.nhs.manager.nobreak.controls.NobreakConfigUPSControl;
import br.org.welmeno.nhs.manager.nobreak.events.NobreakListEvent;
import br.org.welmeno.nhs.manager.util.JavaFXUtil;
import br.org.welmeno.nhs.stub.monitor.MonitorStub;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.event.EventType;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Labeled;
import javafx.scene.control.TextField;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * J16–J19 on the nobreak details screen: battery tests, scheduled tests, UPS parameters and the
 * shutdown policy, against the monitor stand-in in-process and a nobreak it added.
 */
class NobreakSettingsTest {

	/**
	 * One directory for the whole class, because it is static; its path is handed to the stub as
	 * monitor.records, and read() resolves the stub's record files against it.
	 */
	@TempDir
	static Path records;

	private static FxTestManager manager;
	private static MonitorStub monitor;
	private static NHSUser admin;
	/**
	 * Only the id is kept; nobreak() rereads the row from the database on every call, so
	 * assertions see what was stored rather than an in-memory copy.
	 */
	private static Long nobreakId;
	/**
	 * Root of the details view loaded once in setup; every test fires its navigation buttons and
	 * searches it for panes.
	 */
	private static Parent screen;

	@BeforeAll
	static void addNobreakAndOpenDetails() throws Exception {
		// The reset runs before the admin lookup and before any nobreak is added, so the tests
		// start from the same rows.
		TestDatabase.reset();
		manager = FxTestManager.start();
		admin = NHSController.getByField(NHSUser.class, "login", "admin");
		manager.setLoggedUser(admin);

		// The monitor properties are set before MonitorStub.start below.
		System.setProperty("monitor.records", records.toString());
		System.setProperty("monitor.interval", "1");
		System.setProperty("monitor.outageEvery", "0");
		int port;
		// Binding port 0 on the stub's host makes the OS pick a free port; try-with-resources
		// closes this socket so the stub can bind the same port next.
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName(MonitorStub.DEFAULT_HOST))) {
			port = free.getLocalPort();
		}
		monitor = MonitorStub.start(MonitorStub.DEFAULT_HOST, port, null);

		NobreakGroup group = new NobreakGroup(null, "Sala", new ArrayList<Nobreak>());
		NHSController.save(group);
		// The nobreak is added over the socket to the stub on that port; the returned Nobreak
		// carries the id used by every later lookup.
		Nobreak added = MonitorSocketConnector.getInstance(MonitorStub.DEFAULT_HOST, String.valueOf(port))
				.addNobreak(group, "SN0002", EnumConnectionType.SERIAL);
		nobreakId = added.getId();
		// online once the stand-in's NOBREAK_RECONNECTED push is in
		waitFor(() -> NobreakStatusHelper.getInstance().getStatus(added) != EnumNobreakStatus.WITHOUT_COMMUNICATION);

		// as MainController on NobreakEvent.EDIT
		screen = fx(() -> {
			FXMLLoader loader = JavaFXUtil.getLoader("/br/org/welmeno/nhs/manager/nobreak/views/NobreakDetails.fxml");
			Parent root = loader.load();
			manager.setContent(root);
			// skins (the battery bar's) exist once the screen has been styled, as on the shown stage
			root.applyCss();
			NobreakDetailsController details = loader.getController();
			// initScreen runs before setModel hands the controller the nobreak read fresh from the
			// database.
			details.initScreen();
			details.setModel(nobreak());
			return root;
		});
	}

	@AfterAll
	static void stopMonitor() {
		// The properties are cleared after the stub closes, so test classes run later in the same
		// JVM do not pick them up.
		monitor.close();
		System.clearProperty("monitor.records");
		System.clearProperty("monitor.interval");
		System.clearProperty("monitor.outageEvery");
	}

	@Test
	void batteryTestRunsToItsResultAndIsCancelled() throws Exception {
		Parent pane = open("#fxBtnBattery", NobreakBatteryTestControl.class);

		// waitFor polls running(pane) on the FX thread until the status label, the cancel button
		// and the hidden general-test button all agree.
		fx(() -> fire(pane, "#fxBtGeneralTest"));
		waitFor(() -> running(pane));
		// none can be scheduled while it runs
		assertTrue(fx(() -> pane.lookup("#fxBtnSchedule").isDisabled()));
		// another test while this one runs is refused
		fx(() -> fire(pane, "#fxDeepTest"));
		answer(DialogInfoController.class, "Existe um teste em execução.");
		// The refused deep test adds no row with an execution date, so the running general test is
		// still the only one.
		assertEquals(1, executed().size());

		// the stand-in ends the test and writes its result
		waitFor(() -> {
			// Firing the battery button again on each poll makes the pane show the nobreak's
			// latest test, so the loop ends once the status label reads PASSED.
			fire(screen, "#fxBtnBattery");
			return text(pane, "#fxLastTestStatus").equals(EnumTestResult.PASSED.toString());
		});
		NobreakTeste passed = executed().get(0);
		assertEquals(DataFormatter.formatDateAndTime(passed.getExecutionDate()), fx(() -> text(pane, "#fxLastTestDate")));
		assertEquals(EnumTestType.GERAL.toString(), fx(() -> text(pane, "#fxLastTestType")));

		// a second test the same day: shown running, then cancelled
		fx(() -> fire(pane, "#fxDeepTest"));
		waitFor(() -> running(pane));
		fx(() -> fire(pane, "#fxCancelTest"));
		waitFor(() -> text(pane, "#fxLastTestStatus").equals(EnumTestResult.NO_TEST.toString()) && !running(pane));
		// The cancelled test is identified as the executed row whose id differs from the passed
		// one.
		NobreakTeste cancelled = executed().stream().filter(t -> !t.getId().equals(passed.getId())).findFirst().get();
		assertEquals(EnumTestResult.NO_TEST, cancelled.getResult());
		// The test-records log must hold the DONE line for the passed test and the START and STOP
		// lines for the cancelled deep test.
		String log = read(MonitorStub.TEST_RECORDS);
		assertTrue(log.contains("SN0002 DONE " + passed.getId() + " PASSED"), log);
		assertTrue(log.contains("SN0002 START " + cancelled.getId() + " PROFUNDO"), log);
		assertTrue(log.contains("SN0002 STOP " + cancelled.getId()), log);

		// a read-only user may leave the pane but not cancel a test
		manager.setLoggedUser(new NHSUser("Leitor", "leitor", "x", "", "", EnumUserRole.READONLY));
		try {
			fx(() -> fire(screen, "#fxBtnBattery"));
			// The pane's own cancel button stays enabled for the read-only user, while the
			// cancel-test button is disabled.
			assertFalse(fx(() -> pane.lookup("#fxBtnCancel").isDisabled()));
			assertTrue(fx(() -> pane.lookup("#fxCancelTest").isDisabled()));
		} finally {
			manager.setLoggedUser(admin);
		}
	}

	@SuppressWarnings("unchecked")
	@Test
	void testScheduledReplacedAndCancelled() throws Exception {
		Parent pane = open("#fxBtnBattery", NobreakBatteryTestControl.class);
		DateTimeFormatter day = DateTimeFormatter.ofPattern("dd/MM/yyyy");
		// Dates one year ahead stay in the future whenever the test runs; the second is a day
		// later at another time, so the dialog sees it as a change.
		String first = LocalDate.now().plusYears(1).format(day) + " 10:30";
		String second = LocalDate.now().plusYears(1).plusDays(1).format(day) + " 11:45";

		// a date in the past is refused and the dialog stays open
		Scene dialog = schedule(pane);
		fx(() -> {
			((ComboBox<EnumTestType>) dialog.lookup("#fxTestType")).setValue(EnumTestType.PROFUNDO);
			((ComboBox<EnumTestInterval>) dialog.lookup("#fxPeriod")).setValue(EnumTestInterval.MONTHLY);
			((TextField) dialog.lookup("#fxInitialDate")).setText("01/01/2020 10:00");
		});
		// press is used because the save handler waits on the info dialog; a plain fire inside fx
		// would block the FX thread.
		press(dialog, "#fxBtnSave");
		answer(DialogInfoController.class, StringTableUtil.getMessageByID(37));
		// The refused past date leaves the dialog open, so the same scene is edited again below.
		assertTrue(scheduled().isEmpty());

		fx(() -> ((TextField) dialog.lookup("#fxInitialDate")).setText(first));
		press(dialog, "#fxBtnSave");
		answer(DialogInfoController.class, StringTableUtil.getMessageByID(32));
		// scheduled() keeps only rows without an execution date, so the new schedule is its only
		// element.
		NobreakTeste saved = scheduled().get(0);
		assertEquals(EnumTestType.PROFUNDO, saved.getTestType());
		assertEquals(EnumTestInterval.MONTHLY, saved.getPeriod());
		// Reopening the battery pane reloads it, which is what fills #fxNextExec with the saved
		// date.
		fx(() -> fire(screen, "#fxBtnBattery"));
		assertEquals(first, fx(() -> text(pane, "#fxNextExec")));

		// saved again as it is: reported as unchanged, nothing replaced
		press(schedule(pane), "#fxBtnSave");
		answer(DialogInfoController.class, StringTableUtil.getMessageByID(40));
		// The same id proves the unchanged save neither deleted nor recreated the row.
		assertEquals(saved.getId(), scheduled().get(0).getId());

		// another date replaces it once the old one's cancellation is confirmed
		Scene replace = schedule(pane);
		fx(() -> ((TextField) replace.lookup("#fxInitialDate")).setText(second));
		press(replace, "#fxBtnSave");
		// Replacing asks for confirmation naming the old date; only after that does the success
		// message appear.
		answer(DialogConfirmController.class, first);
		answer(DialogInfoController.class, StringTableUtil.getMessageByID(32));
		List<NobreakTeste> replaced = scheduled();
		assertEquals(1, replaced.size());
		// A new id shows the old row was removed and a fresh one saved, leaving exactly one
		// schedule.
		assertNotEquals(saved.getId(), replaced.get(0).getId());
		assertEquals(second, DataFormatter.formatDateAndTime(replaced.get(0).getScheduledTest()));

		// Deleting confirms with a dialog naming the current date, then reports success and leaves
		// no scheduled rows.
		press(schedule(pane), "#fxBtnDelete");
		answer(DialogConfirmController.class, second);
		answer(DialogInfoController.class, StringTableUtil.getMessageByID(34));
		assertTrue(scheduled().isEmpty());
	}

	@Test
	void upsParametersSentStoredOrRefused() throws Exception {
		Parent pane = open("#fxBtConfigParamsUPS", NobreakConfigUPSControl.class);
		// Snapshot of the stored values, used to show that a refused save changed nothing.
		Nobreak before = nobreak();

		// an output below zero: the field is marked and no command goes out
		fx(() -> {
			set(pane, "#fxTextfielfMinTension", "190");
			set(pane, "#fxNormallyOut", "-1");
			// The undervoltage of 190 is typed in the same refused save; its stored value staying
			// as before shows that no command went out.
			fire(pane, "#fxButtonSave");
		});
		assertTrue(fx(() -> pane.lookup("#fxNormallyOut").getStyleClass().contains(CSSClassHelper.VALIDATION_FAILED_CLASS)));
		assertEquals(before.getUndervoltage(), nobreak().getUndervoltage());

		// two voltages and a new battery date: each command accepted and stored
		String batteryDate = LocalDate.now().minusDays(2).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
		fx(() -> {
			set(pane, "#fxNormallyOut", String.valueOf(before.getNominalOutputTension()));
			set(pane, "#fxTextfielfMaxTension", "250");
			set(pane, "#fxTextfielfDateBatteryChange", batteryDate);
			set(pane, "#fxTextfielfDateHour", "13/12/2026 08:30:00");
		});
		press(pane, "#fxButtonSave");
		answer(DialogInfoController.class, "Configurações salvas com sucesso.");
		Nobreak after = nobreak();
		assertEquals((Integer) 190, after.getUndervoltage());
		assertEquals((Integer) 250, after.getOvervoltage());
		// the device's date and time read back with its time of day (SN0002 is ONLINE)
		assertEquals("13/12/2026 08:30:00", DataFormatter.formatDateAndTime(after.getDatetime(), "dd/MM/yyyy HH:mm:ss"));
		// The battery reposition is polled instead of read once, because it is only compared after
		// the dialog has closed.
		waitFor(() -> batteryDate.equals(DataFormatter.formatDate(nobreak().getLastBattery().getLastReposition())));
		String notes = read(MonitorStub.NOTIFY_RECORDS);
		// The check that the index is at least 0 proves the battery note exists; the ordering
		// check needs BATERIA_INST to come before CONFIG_CHANGE.
		assertTrue(notes.indexOf("SN0002 BATERIA_INST") >= 0
				&& notes.indexOf("SN0002 BATERIA_INST") < notes.indexOf("SN0002 CONFIG_CHANGE"), notes);

		// a voltage the device does not take: reported, not stored
		fx(() -> set(pane, "#fxTextfielfMinTension", "600"));
		press(pane, "#fxButtonSave");
		answer(DialogInfoController.class, StringTableUtil.getMessageByID(42));
		assertEquals((Integer) 190, nobreak().getUndervoltage());
		// split with limit -1 keeps trailing empty parts, so the part count minus one is the
		// number of CONFIG_CHANGE notes; for example "x CONFIG_CHANGE y CONFIG_CHANGE" gives 3
		// parts, so 2 notes. Still 2 means the refused save added none.
		assertEquals(2, read(MonitorStub.NOTIFY_RECORDS).split("CONFIG_CHANGE", -1).length - 1);

		// values the device left unset: a refresh over them is taken, and a save sends what is
		// chosen and goes on past them
		NobreakConfigUPSControl control = (NobreakConfigUPSControl) pane;
		Nobreak refreshed = nobreak();
		// The model with unset values is set on the FX thread, and updated is then called from the
		// test thread; current() must return the refreshed instance it was given.
		fx(() -> control.setModel(unset()));
		control.updated(refreshed);
		assertSame(refreshed, fx(() -> control.current()));
		fx(() -> {
			// A second model with unset values, then only the alarm toggle and the date and time
			// are changed before saving.
			control.setModel(unset());
			fire(pane, "#fxToggleAlarmOff");
			set(pane, "#fxTextfielfDateHour", "14/12/2026 09:15:00");
		});
		press(pane, "#fxButtonSave");
		answer(DialogInfoController.class, "Configurações salvas com sucesso.");
		// The alarm state and the date and time are stored although the model's undervoltage,
		// shutdown type and reclosing were null.
		assertEquals(EnumNobreakAlarmState.DESLIGADO, nobreak().getAlarmState());
		assertEquals("14/12/2026 09:15:00", DataFormatter.formatDateAndTime(nobreak().getDatetime(), "dd/MM/yyyy HH:mm:ss"));

		// a read-only user may not save
		assertTrue(disabledForReadOnly(() -> open("#fxBtConfigParamsUPS", NobreakConfigUPSControl.class), "#fxButtonSave"));
	}

	@Test
	void shutdownPolicySaved() throws Exception {
		Parent pane = open("#fxBtnConfigShutdown", NobreakConfigShutdownControl.class);
		// Collects the list-event types that reach the screen, so the test can check that saving
		// fired exactly one UPDATE and no ADD.
		List<EventType<?>> events = new ArrayList<EventType<?>>();
		fx(() -> {
			screen.addEventHandler(NobreakListEvent.ADD, e -> events.add(e.getEventType()));
			screen.addEventHandler(NobreakListEvent.UPDATE, e -> events.add(e.getEventType()));
			set(pane, "#fxTextFieldBatteryTime", "15");
			fire(pane, "#fxToggleButtonSendEmailOn");
			fire(pane, "#fxToggleButtonSendSmsOn");
			fire(pane, "#fxToggleButtonRecordLogOn");
		});
		press(pane, "#btnSave");
		answer(DialogInfoController.class, "Configurações salvas com sucesso.");
		Nobreak saved = nobreak();
		// The 15 typed into the battery-time field must come back as the stored shutdown battery
		// time.
		assertEquals(15, saved.getShutdownBatteryTime());
		assertTrue(saved.isShutdownEmailSend() && saved.isShutdownSmsSend() && saved.isShutdownLogRecord());
		assertEquals(List.of(NobreakListEvent.UPDATE), events);

		// a read-only user may not save (the details screen hands the pane its nobreak as it opens)
		assertTrue(disabledForReadOnly(() -> fx(() -> {
			((NobreakConfigShutdownControl) pane).setModel(nobreak());
			return pane;
		}), "#btnSave"));
	}

	private static Nobreak nobreak() {
		// Returns a new instance read from the database each time, so callers may change it
		// without affecting others.
		return NHSController.getById(Nobreak.class, nobreakId);
	}

	/** The nobreak as read, without the values a device may leave unset. */
	private static Nobreak unset() {
		Nobreak n = nobreak();
		n.setUndervoltage(null);
		n.setAlarmState(null);
		n.setShutdownType(null);
		n.setNobreakReclosing(null);
		n.setDatetime(null);
		return n;
	}

	/** This nobreak's test rows that ran (execution date set). */
	private static List<NobreakTeste> executed() {
		// Rows with an execution date are tests that ran, including cancelled ones.
		return NHSController.findByField(NobreakTeste.class, "nobreak.id", nobreakId).stream()
				.filter(t -> t.getExecutionDate() != null).collect(Collectors.toList());
	}

	/** This nobreak's scheduled test rows (no execution date). */
	private static List<NobreakTeste> scheduled() {
		return NHSController.findByField(NobreakTeste.class, "nobreak.id", nobreakId).stream()
				.filter(t -> t.getExecutionDate() == null).collect(Collectors.toList());
	}

	/** Clicks a details button and returns the pane it shows. */
	private static Parent open(String button, Class<? extends Parent> pane) throws Exception {
		// Firing and searching run in one fx call, so the pane is looked up right after the button
		// has swapped it in; the result is null if no such pane is shown.
		return fx(() -> {
			fire(screen, button);
			return find(screen, pane);
		});
	}

	/** Shows the pane to a read-only user and tells whether the button is disabled. */
	private static boolean disabledForReadOnly(Callable<Parent> show, String id) throws Exception {
		// The finally block restores admin even when showing the pane fails, so later tests keep
		// admin rights.
		manager.setLoggedUser(new NHSUser("Leitor", "leitor", "x", "", "", EnumUserRole.READONLY));
		try {
			Parent readOnly = show.call();
			return fx(() -> readOnly.lookup(id).isDisabled());
		} finally {
			manager.setLoggedUser(admin);
		}
	}

	/**
	 * Depth-first search in child order: a child that is itself of the type wins before its
	 * subtree is searched; the result is null when nothing matches.
	 */
	private static Parent find(Parent parent, Class<? extends Parent> type) {
		for (Node child : parent.getChildrenUnmodifiable()) {
			Parent found = type.isInstance(child) ? (Parent) child : child instanceof Parent ? find((Parent) child, type) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static Scene schedule(Parent pane) throws Exception {
		press(pane, "#fxBtnSchedule");
		// The predicate accepts any schedule dialog; the scene returned is the one the test edits.
		return dialog(DialogScheduleTestController.class, c -> true);
	}

	private static boolean running(Parent pane) {
		// All three must hold, so a status label that says IN_PROGRESS alone, before the buttons
		// swap, does not end a wait.
		return text(pane, "#fxLastTestStatus").equals(EnumTestResult.IN_PROGRESS.toString())
				&& pane.lookup("#fxCancelTest").isVisible() && !pane.lookup("#fxBtGeneralTest").isVisible();
	}

	private static boolean fire(Parent parent, String id) {
		((ButtonBase) parent.lookup(id)).fire();
		// Returning true lets a fire be written as the body of a Callable passed to fx or waitFor.
		return true;
	}

	/** Clicks without waiting, for buttons whose handler waits on a dialog. */
	private static void press(Parent parent, String id) {
		// runLater returns at once, so the test thread is free to call answer while the handler
		// waits on its dialog.
		Platform.runLater(() -> fire(parent, id));
	}

	private static void press(Scene scene, String id) {
		press(scene.getRoot(), id);
	}

	private static void set(Parent parent, String id, String text) {
		((TextField) parent.lookup(id)).setText(text);
	}

	private static String text(Parent parent, String id) {
		return ((Labeled) parent.lookup(id)).getText();
	}

	private static String read(String records) throws Exception {
		// The parameter shadows the static field, hence the qualified name; a file the stub has
		// not written yet reads as an empty string, so the contains checks fail with the log as
		// message instead of throwing.
		File file = NobreakSettingsTest.records.resolve(records).toFile();
		return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// 200 polls of 100 ms give the 20 s in the failure message; each check runs on the FX
		// thread through fx.
		for (int i = 0; i < 200; i++) {
			if (fx(condition)) {
				return;
			}
			Thread.sleep(100);
		}
		fail("condition not met in 20 s");
	}

	/** Waits for a shown dialog of that controller with the text and closes it with OK. */
	private static void answer(Class<?> controller, String text) throws Exception {
		// Up to 150 polls of 100 ms, about 15 s; the window scan runs on the FX thread because
		// Window.getWindows and the scene graph belong to it.
		for (int i = 0; i < 150; i++) {
			Window found = fx(() -> {
				for (Window w : Window.getWindows()) {
					if (w instanceof ModalDialogJFX && w.isShowing() && controller.isInstance(((ModalDialogJFX) w).getController())
							&& texts(w.getScene().getRoot()).contains(text)) {
						return w;
					}
				}
				return null;
			});
			if (found != null) {
				// Closing through a ModalDialogEvent with OK answers the dialog the way its OK
				// button would.
				fx(() -> found.fireEvent(new ModalDialogEvent(ModalDialogEvent.CLOSE, EnumDialogAnswer.OK)));
				return;
			}
			Thread.sleep(100);
		}
		fail("no " + controller.getSimpleName() + " with \"" + text + "\"");
	}

	private static String texts(Node node) {
		// Each Labeled adds its text plus a newline, and children are appended recursively, so
		// contains in answer matches a substring of any label in the dialog, such as the date
		// inside a confirmation.
		StringBuilder s = new StringBuilder(node instanceof Labeled ? ((Labeled) node).getText() + "\n" : "");
		if (node instanceof Parent) {
			for (Node child : ((Parent) node).getChildrenUnmodifiable()) {
				s.append(texts(child));
			}
		}
		return s.toString();
	}
}
