/*
 * Exercises the nobreak details screen's panes inside one Main.fxml window that setUp loads once
 * and every test shares: event notification flags, the day charts, the paginated data and event
 * logs, log retention and CSV export. setUp resets the test database, registers SN0001 through
 * MonitorWrites and writes 55 more reading sets, so each data log spans two pages of 50. Each test
 * fires a NobreakEvent on main through show, reads nodes on the FX thread through fx, and closes
 * the modal dialogs it triggers through answer. Database lookups give the expected values, so
 * assertions compare the screen with stored rows rather than with fixed numbers.
 */
package br.org.welmeno.nhs.manager.nobreak;

import static br.org.welmeno.nhs.manager.FxTestManager.dialog;
import static br.org.welmeno.nhs.manager.FxTestManager.fx;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import au.com.bytecode.opencsv.CSVReader;

import br.org.welmeno.nhs.common.TestDatabase;
import br.org.welmeno.nhs.common.controller.NHSController;
import br.org.welmeno.nhs.common.domain.CsvExportable;
import br.org.welmeno.nhs.common.domain.battery.BatteryInformation;
import br.org.welmeno.nhs.common.domain.energy.InputEnergy;
import br.org.welmeno.nhs.common.domain.energy.OutputEnergy;
import br.org.welmeno.nhs.common.domain.nobreak.Nobreak;
import br.org.welmeno.nhs.common.domain.nobreak.NobreakGroup;
import br.org.welmeno.nhs.common.domain.notification.EmailConfiguration;
import br.org.welmeno.nhs.common.domain.notification.EnumNobreakEventType;
import br.org.welmeno.nhs.common.domain.notification.EventLog;
import br.org.welmeno.nhs.common.domain.notification.NotificationConfiguration;
import br.org.welmeno.nhs.common.domain.user.NHSUser;
import br.org.welmeno.nhs.common.util.DatabaseCoordinator;
import br.org.welmeno.nhs.common.util.DatabaseItem;
import br.org.welmeno.nhs.common.util.DatabaseItem.ActionType;
import br.org.welmeno.nhs.manager.FxTestManager;
import br.org.welmeno.nhs.manager.battery.controllers.DialogBatteryTensionController;
import br.org.welmeno.nhs.manager.common.controllers.DialogInfoController;
import br.org.welmeno.nhs.manager.common.events.HeaderEvent;
import br.org.welmeno.nhs.manager.common.events.ModalDialogEvent;
import br.org.welmeno.nhs.manager.common.models.EnumDialogAnswer;
import br.org.welmeno.nhs.manager.nobreak.controllers.NobreakShowLogController;
import br.org.welmeno.nhs.manager.nobreak.events.NobreakEvent;
import br.org.welmeno.nhs.manager.notification.controllers.DialogConfigureLogController;
import br.org.welmeno.nhs.manager.notification.controllers.EventLogController;
import br.org.welmeno.nhs.manager.notification.models.EnumLogConfigurationTime;
import br.org.welmeno.nhs.manager.util.JavaFXUtil;
import br.org.welmeno.nhs.stub.monitor.MonitorWrites;

import eu.schudt.javafx.controls.calendar.DatePicker;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Supplier;

import javafx.application.Platform;
import javafx.event.EventType;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.XYChart.Series;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Pagination;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Pane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * J22–J27 on the main window as MainController joins the details screen's panes, with readings and
 * event-log rows written by the monitor stand-in's own code. The JavaFX FileChooser cannot be
 * driven headless: the export tests replace only LogController.askForFile (the chooser dialog) and
 * run the rest of handleExportCSV.
 */
class DetailsLogsTest {

	/**
	 * Root returned by the loader; show fires every NobreakEvent on it and each lookup starts from
	 * it.
	 */
	private static Parent main;
	/**
	 * The nobreak reloaded from the database after addNobreak; events, queries and monitor writes
	 * all use this one instance.
	 */
	private static Nobreak nobreak;
	/**
	 * Writes readings and event-log rows for SN0001 through its own code.
	 */
	private static MonitorWrites monitor;
	/** The name the user "chose" in the file chooser. */
	private static File chosen;

	/**
	 * Runs once for the whole class, so every test sees the rows written here plus whatever
	 * earlier tests added.
	 */
	@BeforeAll
	static void setUp() throws Exception {
		FxTestManager manager = FxTestManager.start();
		// Starts from a reset database, so the only readings are those written below; the counts
		// of 56 rows and two pages depend on this.
		TestDatabase.reset();
		// The manager is given the admin user before the window is built.
		manager.setLoggedUser(NHSController.getByField(NHSUser.class, "login", "admin"));
		// The group is saved first so that group.getId() holds an id to pass to addNobreak.
		NobreakGroup group = new NobreakGroup(null, "Sala", new ArrayList<Nobreak>());
		NHSController.save(group);
		monitor = new MonitorWrites("SN0001");
		// addNobreak answers "OK" on success; asserting it makes setUp fail here rather than in a
		// later lookup.
		assertEquals("OK", monitor.addNobreak(group.getId(), "127.0.0.2", "1"));
		nobreak = NHSController.getByField(Nobreak.class, "serialNumber", "SN0001");
		// with ADD_NOBREAK's set, 56 reading sets: two pages of 50
		for (int i = 0; i < 55; i++) {
			// Spaces successive reading sets in time so that orderings by lastUpdate desc match
			// the screen's order without ties.
			Thread.sleep(2);
			monitor.writeReadings(nobreak);
		}
		// Only the directory is created; assertCsv reads "logs_<suffix>.csv" beside this path, so
		// each export writes files named from this path plus a suffix.
		chosen = Files.createTempDirectory("csv").resolve("logs").toFile();
		main = fx(() -> {
			FXMLLoader loader = JavaFXUtil.getLoader("/br/org/welmeno/nhs/manager/common/views/Main.fxml");
			// Every controller class in Main.fxml passes through this factory: the two log
			// controllers get subclasses whose askForFile returns chosen at once, all others are
			// built with their no-argument constructor.
			loader.setControllerFactory(c -> {
				if (c == EventLogController.class) {
					return new EventLogController() {
						@Override
						protected File askForFile() {
							return chosen;
						}
					};
				} else if (c == NobreakShowLogController.class) {
					return new NobreakShowLogController() {
						@Override
						protected File askForFile() {
							return chosen;
						}
					};
				}
				// A controller factory cannot throw checked exceptions, so reflective failures are
				// rethrown unchecked and make loader.load fail.
				try {
					return c.getDeclaredConstructor().newInstance();
				} catch (ReflectiveOperationException e) {
					throw new RuntimeException(e);
				}
			});
			Parent root = loader.load();
			manager.setContent(root);
			// Shows the map view first, so the details panes are only shown once a test fires its
			// NobreakEvent.
			root.fireEvent(new HeaderEvent(HeaderEvent.MAPA));
			return root;
		});
	}

	/** Fires the details screen's event for the nobreak; returns the pane then shown. */
	private static Parent show(EventType<NobreakEvent> type, String pane) throws Exception {
		// Runs on the FX thread so the event is handled and the pane is shown before the lookup.
		return fx(() -> {
			main.fireEvent(new NobreakEvent(type, nobreak));
			// lookup returns the first node with that id under main, so the id must be unique in
			// the window.
			Parent shown = (Parent) main.lookup(pane);
			// skins the scroll panes now, so lookups reach their content before the next pulse
			shown.applyCss();
			return shown;
		});
	}

	/** Waits for a shown dialog with that controller (and message), answers it with OK. */
	private static Scene answer(Class<?> controller, String message) throws Exception {
		// The predicate accepts any instance of the controller class, so the first such dialog
		// shown is taken.
		Scene scene = dialog(controller, c -> true);
		// A null message skips the text check, as j24 does for the battery tension dialog.
		if (message != null) {
			assertEquals(message, fx(() -> ((Label) scene.lookup("#fxMessage")).getText()));
		}
		// Closes the dialog by firing CLOSE with OK on its window, the same event the dialog's own
		// button would send.
		fx(() -> scene.getWindow().fireEvent(new ModalDialogEvent(ModalDialogEvent.CLOSE, EnumDialogAnswer.OK)));
		// The scene is returned after closing so that callers can still read its nodes, as j24
		// does.
		return scene;
	}

	/**
	 * Waits for the nobreak's event-log rows to reach count. DatabaseCoordinator may hold the last
	 * queued row until the next item arrives (the monitor queues some every tick), so each poll
	 * queues the nobreak's unchanged status.
	 */
	private static void waitForEvents(int count) throws InterruptedException {
		waitFor(() -> {
			DatabaseCoordinator.getInstance().addDatabaseItem(new DatabaseItem(nobreak, ActionType.STATUS_UPDATE));
			// The count must match exactly; an overshoot keeps the poll false until waitFor gives
			// up.
			return NHSController.findByField(EventLog.class, "nobreak", nobreak).size() == count;
		});
	}

	private static void waitFor(Supplier<Boolean> condition) throws InterruptedException {
		// Polls up to 100 times, 100 ms apart, about 10 s in all.
		for (int i = 0; i < 100 && !condition.get(); i++) {
			Thread.sleep(100);
		}
		// The condition runs once more here, so waitForEvents queues one more status update even
		// after success.
		assertTrue(condition.get());
	}

	@Test
	void j22SavesEventFlagsAndDisablesMailAndSmsWithoutTheirConfiguration() throws Exception {
		Parent events = show(NobreakEvent.EVENTS, "#fxNobreakEventsAnchor");
		Pane critical = (Pane) events.lookup("#fxVBoxCritical");
		Node line = fx(() -> {
			// With a freshly reset configuration the critical box holds 9 event lines and the
			// alert box 5.
			assertEquals(9, critical.getChildren().size());
			assertEquals(5, ((Pane) events.lookup("#fxVBoxAlert")).getChildren().size());
			for (Node n : ((Pane) events.lookup("#fxVBoxAlert")).getChildren()) {
				// The power-failure line is found by its description text; if none matches, null
				// is returned and the lookups below fail.
				if (((Label) n.lookup("#fxLblDescription")).getText().equals("Falha da rede elétrica")) {
					return n;
				}
			}
			return null;
		});
		fx(() -> {
			// No e-mail or SMS configuration exists yet, so those two boxes are disabled while the
			// popup box is not.
			assertTrue(line.lookup("#fxChkEmail").isDisabled());
			assertTrue(line.lookup("#fxChkSMS").isDisabled());
			assertFalse(line.lookup("#fxChkPopup").isDisabled());
			((CheckBox) line.lookup("#fxChkPopup")).setSelected(false);
			// Fired later instead of inside this fx call, because the save handler shows a dialog
			// that answer then waits for.
			Platform.runLater(() -> ((Button) events.lookup("#fxSaveButton")).fire());
		});
		answer(DialogInfoController.class, "CONFIGURAÇÕES SALVAS COM SUCESSO.");
		// The configuration is read from a nobreak reloaded by id, so it reflects what was stored,
		// not the in-memory instance.
		NotificationConfiguration saved = NHSController.getById(Nobreak.class, nobreak.getId())
				.getNotificationConfiguration(new br.org.welmeno.nhs.common.domain.monitor.NobreakEvent(EnumNobreakEventType.FALHA_ENERGIA, false));
		assertFalse(saved.isPopup());
		// Only the popup box was cleared, so logging stays on.
		assertTrue(saved.isLog());

		// with an e-mail configuration the e-mail boxes are enabled, the SMS ones not
		NHSController.save(new EmailConfiguration(null, "127.0.0.1", "25", "", "", false, null, false, null, "nhs@exemplo.com.br"));
		show(NobreakEvent.EVENTS, "#fxNobreakEventsAnchor");
		fx(() -> {
			// critical was looked up on the first show; this check expects the screen to refill
			// that same VBox.
			Node first = critical.getChildren().get(0);
			assertFalse(first.lookup("#fxChkEmail").isDisabled());
			assertTrue(first.lookup("#fxChkSMS").isDisabled());
		});
	}

	@SuppressWarnings("unchecked")
	private static LineChart<Number, Number> chart(String id) {
		return (LineChart<Number, Number>) main.lookup(id);
	}

	@Test
	void j23ChartsTheChosenDayAndNothingForADayWithoutReadings() throws Exception {
		// Two visits, so the charts are checked both when the date picker changes to today and
		// when it already holds today.
		for (int visit = 0; visit < 2; visit++) {
			// the second visit finds today already selected
			show(NobreakEvent.SHOW_GRAPH, "#fxAnchorPane");
			fx(() -> {
				List<Series<Number, Number>> temperature = chart("#fxChartTemperature").getData();
				assertEquals(1, temperature.size());
				// 56 points, one per reading set: the set written by addNobreak plus the 55
				// written in setUp.
				assertEquals(56, temperature.get(0).getData().size());
				List<Series<Number, Number>> input = chart("#fxChartInputVoltage").getData();
				assertEquals("Fase A - entrada", input.get(0).getName());
				assertEquals(56, input.get(0).getData().size());
				// The current chart carries two series and the output voltage chart one, against
				// one for input voltage.
				assertEquals(2, chart("#fxChartCurrent").getData().size());
				assertEquals(1, chart("#fxChartOutputVoltage").getData().size());
			});
		}
		fx(() -> {
			((DatePicker) main.lookup("#datePicker")).setSelectedDate(new Date(System.currentTimeMillis() - 86400000L));
			for (String id : new String[] { "#fxChartTemperature", "#fxChartBattery", "#fxChartCurrent", "#fxChartPower",
					"#fxChartInputVoltage", "#fxChartOutputVoltage" }) {
				assertTrue(chart(id).getData().isEmpty(), id);
			}
		});
	}

	/** The rows of a paginated log's page once it has the expected count. */
	private static List<Node> page(Parent pane, String container, int index, int rows) throws Exception {
		// The Pagination is taken as the container's first child.
		Pagination pagination = fx(() -> (Pagination) ((Pane) pane.lookup(container)).getChildren().get(0));
		fx(() -> pagination.setCurrentPageIndex(index));
		List<Node> found = new ArrayList<Node>();
		// Polls until the shown page's scroll pane holds exactly rows children; before the page is
		// skinned, lookups may return null or throw, which counts as not yet.
		waitFor(() -> {
			try {
				// Cleared on every poll, so the list returned holds only the last poll's rows.
				found.clear();
				found.addAll(fx(() -> {
					ScrollPane scroll = (ScrollPane) pagination.lookup(".scroll-pane");
					// With no scroll pane or content yet, an empty list is returned and the poll
					// keeps waiting.
					return scroll == null || scroll.getContent() == null ? List.<Node>of()
							: new ArrayList<Node>(((Pane) scroll.getContent()).getChildren());
				}));
				return found.size() == rows;
			} catch (Exception e) {
				return false;
			}
		});
		return found;
	}

	private static String text(Node row, String id) throws Exception {
		return fx(() -> ((Label) row.lookup(id)).getText());
	}

	@Test
	void j24DataLogPagesAndBatteryTensions() throws Exception {
		Parent log = show(NobreakEvent.SHOW_LOG, "#fxNobreakShowLogAnchor");
		// Newest first, the order the screen lists rows in, so list index i matches row i across
		// pages.
		List<InputEnergy> inputs = NHSController.findByFieldOrderBy(InputEnergy.class, "nobreak", nobreak, "lastUpdate desc");
		// 56 sets at 50 rows per page give 2 pages.
		assertEquals(2, fx(() -> ((Pagination) ((Pane) log.lookup("#fxInputPaginationContainer")).getChildren().get(0)).getPageCount()));
		assertEquals(inputs.get(0).getActualTension() + "V", text(page(log, "#fxInputPaginationContainer", 0, 50).get(0), "#fxTension"));
		// Page 1 holds the remaining 56 − 50 = 6 rows, and its first row is the 51st newest, index
		// 50.
		List<Node> second = page(log, "#fxInputPaginationContainer", 1, 6);
		assertEquals(inputs.get(50).getActualTension() + "V", text(second.get(0), "#fxTension"));
		assertEquals("Fase 1", text(second.get(0), "#fxPhase"));

		List<BatteryInformation> batteries = NHSController.findByFieldOrderBy(BatteryInformation.class, "nobreak", nobreak, "lastUpdate desc");
		// The sixth row on page 1 is row 55, the oldest set.
		Node battery = page(log, "#fxBatteryPaginationContainer", 1, 6).get(5);
		assertEquals(batteries.get(55).getCharge() + "%", text(battery, "#fxCharge"));
		// Fired later because the button opens a dialog that answer then waits for.
		Platform.runLater(() -> ((Button) battery.lookup("#fxBtnOk")).fire());
		Scene tensions = answer(DialogBatteryTensionController.class, null);
		// split takes a regular expression, so the bar is escaped; the second value is compared
		// with the dialog's second line.
		String[] expected = batteries.get(55).getBatteriesTension().split("\\|");
		Pane lines = (Pane) tensions.lookup("#fxVBoxBatteryTensionData");
		assertEquals(2, lines.getChildren().size());
		assertEquals(expected[1] + "V", text(lines.getChildren().get(1), "#fxTension"));
	}

	@Test
	void j25EventLogPagesClearIconsOnReusedRows() throws Exception {
		// 10 older failures notified by no channel, then 50 notified by all
		NotificationConfiguration failure = nobreak.getNotificationConfiguration(
				new br.org.welmeno.nhs.common.domain.monitor.NobreakEvent(EnumNobreakEventType.FALHA_ENERGIA, false));
		failure.setEmail(false);
		failure.setSms(false);
		failure.setPopup(false);
		for (int i = 0; i < 60; i++) {
			Thread.sleep(2);
			// The first 10 events are failures and the last 50 battery tests; newest first, page 0
			// then holds the 50 tests and page 1 the 10 failures.
			monitor.logEvent(nobreak, i < 10 ? EnumNobreakEventType.FALHA_ENERGIA : EnumNobreakEventType.TEST_START);
		}
		// Expects exactly 60 event-log rows for this nobreak.
		waitForEvents(60);

		Parent log = show(NobreakEvent.SHOW_EVENT_LOG, "#fxNobreakEventLogAnchor");
		Node first = page(log, "#fxPaginationContainer", 0, 50).get(0);
		assertEquals("Teste de bateria iniciado", text(first, "#fxEvent"));
		// The newest row has an e-mail icon, so page 0's rows carry images.
		assertNotNull(fx(() -> ((ImageView) first.lookup("#fxEmail")).getImage()));
		// The rows shown for page 1 must show no channel icon at all, even after page 0 showed
		// icons.
		for (Node row : page(log, "#fxPaginationContainer", 1, 10)) {
			assertEquals("Falha da rede elétrica", text(row, "#fxEvent"));
			fx(() -> {
				assertNull(((ImageView) row.lookup("#fxEmail")).getImage());
				assertNull(((ImageView) row.lookup("#fxSMS")).getImage());
				assertNull(((ImageView) row.lookup("#fxPopup")).getImage());
			});
		}
	}

	/** Sets the retention through a log screen's "Config" button: amount × unit. */
	@SuppressWarnings("unchecked")
	private static void setRetention(Parent log, String current, String amount, EnumLogConfigurationTime unit) throws Exception {
		// Fired later because the button opens the configuration dialog, which is waited for next.
		Platform.runLater(() -> ((Button) log.lookup("#fxLogConfig")).fire());
		Scene scene = dialog(DialogConfigureLogController.class, c -> true);
		fx(() -> {
			TextField field = (TextField) scene.lookup("#fxInputText");
			// The field must already show the retention stored for that log, in days.
			assertEquals(current, field.getText());
			field.setText(amount);
			((ComboBox<EnumLogConfigurationTime>) scene.lookup("#fxInputCombo")).setValue(unit);
			((Button) scene.lookup("#fxBtnOk")).fire();
		});
		// A successful save shows two info dialogs in this order, each answered before the next is
		// awaited.
		answer(DialogInfoController.class, "Armazenar LOGs por muito tempo pode gerar lentidão no processo de exportação para CSV");
		answer(DialogInfoController.class, "Configurações salvas com sucesso");
	}

	@Test
	void j26RetentionOfBothLogsConvertedToDays() throws Exception {
		// Both logs start at 30; 2 weeks are stored as 14 days.
		setRetention(show(NobreakEvent.SHOW_EVENT_LOG, "#fxNobreakEventLogAnchor"), "30", "2", EnumLogConfigurationTime.SEMANAS);
		// 3 months are stored as 90 days, 30 per month.
		setRetention(show(NobreakEvent.SHOW_LOG, "#fxNobreakShowLogAnchor"), "30", "3", EnumLogConfigurationTime.MESES);
		Nobreak stored = NHSController.getById(Nobreak.class, nobreak.getId());
		assertEquals(14, stored.getLogEventDuration());
		assertEquals(90, stored.getLogRecordDuration());
		// only the chosen column changed
		setRetention(show(NobreakEvent.SHOW_EVENT_LOG, "#fxNobreakEventLogAnchor"), "14", "5", EnumLogConfigurationTime.DIAS);
		stored = NHSController.getById(Nobreak.class, nobreak.getId());
		assertEquals(5, stored.getLogEventDuration());
		assertEquals(90, stored.getLogRecordDuration());
	}

	/** Header and rows of one exported file, against the rows as the screen orders them. */
	private static <T extends CsvExportable> void assertCsv(String suffix, List<T> rows) throws Exception {
		// Each export file sits in chosen's directory as logs_<suffix>.csv and is read with the
		// platform default charset.
		try (CSVReader reader = new CSVReader(new InputStreamReader(
				new FileInputStream(new File(chosen.getParentFile(), "logs_" + suffix + ".csv")), Charset.defaultCharset()))) {
			List<String[]> lines = reader.readAll();
			// The header comes from the first row's getLogHeader, so rows must not be empty.
			assertArrayEquals(rows.get(0).getLogHeader(), lines.get(0), suffix);
			// One line per row plus the header line.
			assertEquals(rows.size() + 1, lines.size(), suffix);
			for (int i = 0; i < rows.size(); i++) {
				assertArrayEquals(rows.get(i).toStringArray(), lines.get(i + 1), suffix);
			}
		}
	}

	@Test
	void j27ExportsEachSetToItsOwnCsvFile() throws Exception {
		// The current count includes rows written by any earlier test, so the wait below adds
		// exactly one to it.
		int logged = NHSController.findByField(EventLog.class, "nobreak", nobreak).size();
		monitor.logEvent(nobreak, EnumNobreakEventType.TEST_DONE);
		waitForEvents(logged + 1);
		Parent events = show(NobreakEvent.SHOW_EVENT_LOG, "#fxNobreakEventLogAnchor");
		Platform.runLater(() -> ((Button) events.lookup("#fxExportCSV")).fire());
		answer(DialogInfoController.class, "LOGs exportados com sucesso!");
		// The event log exports in datetime desc order, matched here row by row.
		assertCsv("eventos", NHSController.findByFieldOrderBy(EventLog.class, "nobreak", nobreak, "datetime desc"));

		Parent log = show(NobreakEvent.SHOW_LOG, "#fxNobreakShowLogAnchor");
		// One export of the data log writes three files, checked below in turn.
		Platform.runLater(() -> ((Button) log.lookup("#fxExportCSV")).fire());
		answer(DialogInfoController.class, "LOGs exportados com sucesso!");
		// Energy rows are ordered by reading time, newest first, then by phase number.
		String energyOrder = "lastUpdate desc, phaseNumber asc";
		assertCsv("entrada_energia", NHSController.findByFieldOrderBy(InputEnergy.class, "nobreak", nobreak, energyOrder));
		assertCsv("saída_energia", NHSController.findByFieldOrderBy(OutputEnergy.class, "nobreak", nobreak, energyOrder));
		assertCsv("baterias", NHSController.findByFieldOrderBy(BatteryInformation.class, "nobreak", nobreak, "lastUpdate desc"));
	}
}
