/*
 * Drives the main window through user gestures against a MonitorStub listening on a free port of
 * 127.0.0.2. start picks the port, sets the monitor's system properties, loads Main.fxml keeping
 * its controller and the group and details panes, starts the refresh and status helpers and fires
 * the login. Tests act through click and close, which fire buttons later on the FX thread, and
 * observe through shown and waitFor, which poll on the FX thread every 100 ms for up to 200 tries.
 * State passes from one ordered test to the next: the group, the two serials, the rename to
 * "Servidores", and a monitor restarted on the same port.
 */
package br.org.welmeno.nhs.manager.nobreak;

import static br.org.welmeno.nhs.manager.FxTestManager.fx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.org.welmeno.nhs.common.TestDatabase;
import br.org.welmeno.nhs.common.controller.NHSController;
import br.org.welmeno.nhs.common.domain.nobreak.EnumConnectionType;
import br.org.welmeno.nhs.common.domain.nobreak.EnumNobreakStatus;
import br.org.welmeno.nhs.common.domain.nobreak.Nobreak;
import br.org.welmeno.nhs.common.domain.nobreak.NobreakGroup;
import br.org.welmeno.nhs.common.domain.user.NHSUser;
import br.org.welmeno.nhs.manager.FxTestManager;
import br.org.welmeno.nhs.manager.common.controllers.MainController;
import br.org.welmeno.nhs.manager.common.controls.IModalDialog;
import br.org.welmeno.nhs.manager.common.controls.ModalDialogFactory;
import br.org.welmeno.nhs.manager.common.controls.ModalDialogJFX;
import br.org.welmeno.nhs.manager.common.models.EnumDialogType;
import br.org.welmeno.nhs.manager.common.communication.MonitorSocketConnector;
import br.org.welmeno.nhs.manager.common.util.NobreakStatusHelper;
import br.org.welmeno.nhs.manager.map.controls.NobreakTreeCell;
import br.org.welmeno.nhs.manager.map.controls.NobreakTreeItem;
import br.org.welmeno.nhs.manager.model.controller.RefreshNobreakGroupController;
import br.org.welmeno.nhs.manager.user.events.LoginEvent;
import br.org.welmeno.nhs.manager.util.JavaFXUtil;
import br.org.welmeno.nhs.stub.monitor.MonitorStub;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.application.Platform;
import javafx.collections.ListChangeListener;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.text.Text;
import javafx.scene.web.WebView;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * J6–J15: groups and nobreaks through the whole main window (Main.fxml, MainController) as the
 * user drives it, against the monitor stand-in at 127.0.0.2 and the test database. The cases run
 * in order on one window: a group is created, nobreaks added, watched, edited, lost and deleted,
 * and at last one is moved to another group.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class NobreakJobsTest {

	/**
	 * Loopback address the monitor listens on; hostnames and messages checked below are built from
	 * it.
	 */
	private static final String HOST = "127.0.0.2";

	/**
	 * Directory JUnit creates for the class, handed to the monitor as monitor.records; j14 reads
	 * its notification records there.
	 */
	@TempDir
	static Path records;
	/**
	 * Free port found in start; port + 1 serves in j11 as a port where no monitor answers.
	 */
	private static int port;
	/**
	 * Reassigned when j7LostMonitorPopupClosesOpenPopupsAndRowsFollow restarts the monitor, so
	 * stop closes the running one.
	 */
	private static MonitorStub monitor;
	private static MainController main;
	private static Parent root;
	/**
	 * Group and details panes taken from the loader namespace by fx:id, so visibility and lookups
	 * can target them directly.
	 */
	private static Parent group;
	private static Parent details;

	@BeforeAll
	static void start() throws Exception {
		FxTestManager manager = FxTestManager.start();
		TestDatabase.reset();
		// Binding port 0 on HOST has the system choose a free port; the socket is closed when the
		// block ends so the monitor can bind it.
		try (ServerSocket free = new ServerSocket()) {
			free.bind(new InetSocketAddress(HOST, 0));
			port = free.getLocalPort();
		}
		// Set before MonitorStub.start, so the monitor is started with these values.
		System.setProperty("monitor.records", records.toString());
		System.setProperty("monitor.interval", "1");
		System.setProperty("monitor.outageEvery", "0");
		monitor = MonitorStub.start(HOST, port, null);
		root = fx(() -> {
			FXMLLoader loader = JavaFXUtil.getLoader("/br/org/welmeno/nhs/manager/common/views/Main.fxml");
			Parent p = loader.load();
			main = loader.getController();
			group = (Parent) loader.getNamespace().get("fxNobreakGroup");
			details = (Parent) loader.getNamespace().get("fxNobreakDetails");
			manager.setContent(p);
			return p;
		});
		// what InitializationHelper.init and startMonitoring start, then the login
		RefreshNobreakGroupController.init();
		NobreakStatusHelper.getInstance();
		NHSUser admin = NHSController.getByField(NHSUser.class, "login", "admin");
		// The login is fired on the FX thread after the helpers above are running.
		fx(() -> root.fireEvent(new LoginEvent(LoginEvent.USER_LOGGED_IN, admin)));
	}

	@AfterAll
	static void stop() {
		// Stops the refresh controller and detaches main's listener before closing whichever
		// monitor is current.
		RefreshNobreakGroupController.requestShutdown();
		RefreshNobreakGroupController.removeOnDatabaseConnectionChangedListener(main);
		monitor.close();
	}

	@Test
	@Order(1)
	void j8CreateGroupRejectingInvalidAndDuplicateNames() throws Exception {
		Parent map = (Parent) root.lookup("#fxMapAnchorPane");
		// The first button in the map pane opens the new-group dialog.
		click(fx(() -> map.lookup(".button")));
		Window dialog = shown("NOVO GRUPO");
		// Both an empty name and one with a leading space are refused with the same message.
		for (String name : new String[] { "", " Sala" }) {
			submitGroupName(dialog, name);
			assertEquals("NOME INVÁLIDO", fx(() -> visibleText(dialog.getScene(), "#fxErrorMsg")));
		}
		submitGroupName(dialog, "Sala");
		waitFor(() -> !dialog.isShowing());
		// The group is saved once its tree cell appears.
		waitFor(() -> treeCell("Sala") != null);

		click(fx(() -> map.lookup(".button")));
		Window again = shown("NOVO GRUPO");
		submitGroupName(again, "Sala");
		assertEquals("NOME JÁ CADASTRADO", fx(() -> visibleText(again.getScene(), "#fxErrorMsg")));
		click(fx(() -> again.getScene().lookup("#fxBtnCancel")));
		// After the duplicate is refused and cancelled, only one group exists.
		assertEquals(1, NHSController.findAll(NobreakGroup.class).size());
	}

	@Test
	@Order(2)
	void j11AddNobreakThroughBothDialogs() throws Exception {
		// a port where no monitor answers
		Window first = openAddDialog(HOST, String.valueOf(port + 1));
		// The connection error is closed while the IP dialog stays open, because openAddDialog
		// returns that dialog for a port other than port.
		close(shown("Não foi possível conectar ao monitor"));
		// a port that is no number is marked, on the JavaFX thread
		TextField portField = fx(() -> (TextField) first.getScene().lookup("#fxPort"));
		// The listener is attached before the invalid text is entered, so it records only the
		// marking caused below.
		List<Boolean> marks = styleChangesOnFxThread(portField);
		fx(() -> portField.setText("x"));
		click(fx(() -> first.getScene().lookup("#fxBtnOk")));
		waitFor(() -> portField.getStyleClass().contains("invalid"));
		// Exactly one style change, and it came on the FX thread.
		assertEquals(List.of(true), marks);
		click(fx(() -> first.getScene().lookup("#fxBtnCancel")));

		Window code = openAddDialog(HOST, String.valueOf(port));
		chooseSerial(code, "SN0001");
		waitFor(() -> details.isVisible() && "SN0001".equals(text(details, "#fxSerialNumber")));
		Nobreak added = NHSController.getByField(Nobreak.class, "serialNumber", "SN0001");
		assertEquals("socket://" + HOST + ":" + port, added.getHostname());
		assertEquals("Sala", added.getGroup().getName());

		// SN0001 is no longer offered; SN0002 is registered by someone else meanwhile
		Window next = openAddDialog(HOST, String.valueOf(port));
		assertFalse(fx(() -> serials(next).contains("SN0001")));
		// SN0002 is registered directly through the connector while the serial dialog is open, so
		// the dialog still offers it and choosing it yields the already-registered message.
		MonitorSocketConnector.getInstance(HOST, String.valueOf(port)).addNobreak(added.getGroup(), "SN0002", EnumConnectionType.SERIAL);
		chooseSerial(next, "SN0002");
		close(shown("Este nobreak já está cadastrado."));
		click(fx(() -> next.getScene().lookup("#fxBtnCancel")));
	}

	@Test
	@Order(3)
	void j7PushedNobreaksShowOnlineInTreeAndMap() throws Exception {
		NobreakStatusHelper status = NobreakStatusHelper.getInstance();
		// Waits until SN0002 has a status other than WITHOUT_COMMUNICATION.
		waitFor(() -> status.getStatus(nobreak("SN0002")) != EnumNobreakStatus.WITHOUT_COMMUNICATION);
		click(fx(() -> root.lookup("#fxToggleButtonMap")));
		// the user opens the group, created after the tree was first expanded
		waitFor(() -> treeCell("Sala") != null);
		fx(() -> treeCell("Sala").getTreeItem().setExpanded(true));
		for (String serial : new String[] { "SN0001", "SN0002" }) {
			// Each nobreak's cell must appear and carry the status_text_ok style.
			waitFor(() -> treeCell(serial) != null && treeCell(serial).getStyleClass().contains("status_text_ok"));
		}
		String mark = "marks[" + nobreak("SN0001").getId() + "]";
		// The page's marks map is queried by nobreak id; an absent mark gives an empty string and
		// the wait continues.
		waitFor(() -> "INFORMATION".equals(((WebView) root.lookup("#fxWebView")).getEngine()
				.executeScript(mark + " ? " + mark + ".severity : ''")));
		// the page is given the nobreak's hostname as it is stored
		WebView web = (WebView) root.lookup("#fxWebView");
		// Wraps the page's addMark so each later call records its seventh argument under the id
		// before drawing as before; only calls made after this wrapping are recorded.
		fx(() -> web.getEngine().executeScript("var hosts = {}, drawMark = addMark; addMark = function(id) {"
				+ " hosts[id] = arguments[6]; return drawMark.apply(this, arguments); }"));
		Nobreak first = nobreak("SN0001");
		// Waits until a redraw passes the stored hostname for SN0001.
		waitFor(() -> first.getHostname().equals(web.getEngine().executeScript("hosts[" + first.getId() + "] || ''")));
	}

	@Test
	@Order(4)
	void j9GroupScreenRowsCountersAndSearch() throws Exception {
		// A double click on the group's tree cell opens the group screen.
		fx(() -> treeCell("Sala").fireEvent(doubleClick()));
		waitFor(() -> group.isVisible());
		assertEquals("2 Equipamentos", fx(() -> text(group, "#fxNobreakTotalCount")));
		assertEquals("2 Online", fx(() -> text(group, "#fxOnlineCount")));
		assertEquals("0 em Alerta", fx(() -> text(group, "#fxAlertCount")));
		assertEquals(2, fx(() -> rows().getChildren().size()));
		// The lowercase term still finds SN0002, while the total counter keeps counting both
		// nobreaks.
		search("sn0002");
		waitFor(() -> rows().getChildren().size() == 1 && row("SN0002") != null);
		assertEquals("2 Equipamentos", fx(() -> text(group, "#fxNobreakTotalCount")));
		// An empty term shows both rows again.
		search("");
		waitFor(() -> rows().getChildren().size() == 2);
	}

	@Test
	@Order(5)
	void j13DetailsShowLiveReadings() throws Exception {
		// Rows are matched by their name label; until j14 renames it, SN0001's name is its serial.
		click(fx(() -> row("SN0001").lookup("#fxEdit")));
		waitFor(() -> details.isVisible() && "SN0001".equals(text(details, "#fxSerialNumber")));
		assertEquals(HOST + " (MONITOR)", fx(() -> text(details, "#fxIp")));
		assertEquals("SEC2400 Senoidal 1400", fx(() -> text(details, "#fxModel")));
		assertEquals(EnumNobreakStatus.NORMAL.getText(), fx(() -> text(details, "#fxStatus")));
		// One input phase and two battery entries for SN0001.
		assertEquals(1, fx(() -> ((Pane) details.lookup("#fxPhaseIn")).getChildren().size()));
		assertEquals(2, fx(() -> ((Pane) details.lookup("#fxBatteriesDetail")).getChildren().size()));
		// Snapshot of the battery and output phase texts; the wait passes once a later reading
		// changes them.
		String readings = fx(() -> readings());
		waitFor(() -> !readings.equals(readings()));
	}

	@Test
	@Order(6)
	void j14SaveDetailsAndNotifyMonitor() throws Exception {
		// a name another nobreak has is refused and marked, on the JavaFX thread
		TextField name = fx(() -> (TextField) details.lookup("#fxName"));
		// Attached before the name is changed, so only the markings of this test are recorded.
		List<Boolean> marks = styleChangesOnFxThread(name);
		fx(() -> name.setText("SN0002"));
		click(fx(() -> details.lookup("#fxbtnSave")));
		close(shown("ESTE NOME ESTÁ SENDO UTILIZADO EM OUTRO EQUIPAMENTO."));
		fx(() -> {
			((TextField) details.lookup("#fxName")).setText("Servidores");
			((TextField) details.lookup("#fxAddress")).setText("Sao Paulo");
		});
		click(fx(() -> details.lookup("#fxbtnSave")));
		// An address that cannot be placed on the map still saves name and address, leaving
		// latitude null.
		close(shown("NÃO FOI POSSÍVEL DETERMINAR SEU POSICIONAMENTO NO MAPA"));
		// Two style changes, both on the FX thread.
		assertEquals(List.of(true, true), marks);
		Nobreak saved = nobreak("SN0001");
		assertEquals("Servidores", saved.getName());
		assertEquals("Sao Paulo", saved.getLocation().getTexto());
		assertNull(saved.getLocation().getLatitude());
		// The save notifies the monitor, which records SN0001 CONFIG_CHANGE in its notification
		// file.
		waitFor(() -> Files.readString(records.resolve(MonitorStub.NOTIFY_RECORDS)).contains("SN0001 CONFIG_CHANGE"));

		// Typed as latitude, longitude; the second number, -46.6, becomes the longitude.
		fx(() -> ((TextField) details.lookup("#fxAddress")).setText("-23.5, -46.6"));
		click(fx(() -> details.lookup("#fxbtnSave")));
		close(shown("EQUIPAMENTO SALVO COM SUCESSO!"));
		assertEquals(-46.6, nobreak("SN0001").getLocation().getLongitude());
	}

	@Test
	@Order(7)
	void j15PollingTestReachesTheMonitor() throws Exception {
		click(fx(() -> details.lookup("#fxbtnPoolingTest")));
		close(shown("Teste executado com sucesso"));
	}

	@Test
	@Order(8)
	void j7LostMonitorPopupClosesOpenPopupsAndRowsFollow() throws Exception {
		// back from the details to the group rows, which follow the monitor from then on
		click(fx(() -> details.lookup("#fxbtnCancel")));
		waitFor(() -> group.isVisible());
		// two popups already open, as the loading dialog of a running task is
		Window[] open = fx(() -> new Window[] { info(), info() });
		monitor.close();
		// The lost-connection popup names the host and counts 2 affected nobreaks.
		close(shown("Host 'socket://" + HOST + ":" + port + "' sem conexão.\n2 nobreak(s) afetado(s)."));
		// Showing that popup closes the two popups opened before.
		waitFor(() -> !open[0].isShowing() && !open[1].isShowing());
		String unknown = EnumNobreakStatus.WITHOUT_COMMUNICATION.getStatusPriorityName();
		// The row, now named "Servidores", shows the priority name of WITHOUT_COMMUNICATION.
		waitFor(() -> row("Servidores") != null && unknown.equals(text((Parent) row("Servidores"), "#fxUPSStatus")));

		// the polling test of an offline nobreak only says so
		click(fx(() -> row("Servidores").lookup("#fxEdit")));
		waitFor(() -> details.isVisible());
		click(fx(() -> details.lookup("#fxbtnPoolingTest")));
		close(shown("Sem comunicação com o nobreak."));
		click(fx(() -> details.lookup("#fxbtnCancel")));

		// Restarted on the same port, so the rows recover without any change to the stored
		// hostnames.
		monitor = MonitorStub.start(HOST, port, null);
		// Recovery means the status label's style classes are exactly label and
		// group-detail-online and the charge bar is enabled again.
		waitFor(() -> group.isVisible() && row("Servidores").lookup("#fxUPSStatus").getStyleClass().equals(
				Arrays.asList("label", "group-detail-online")) && !row("Servidores").lookup("#fxChargeBar").isDisabled());
	}

	@Test
	@Order(9)
	void j12DeleteNobreakFromGroupScreen() throws Exception {
		click(fx(() -> row("SN0002").lookup("#fxDelete")));
		// The confirmation is answered with OK, so the nobreak is removed.
		close(shown("Deseja realmente remover este nobreak?"));
		waitFor(() -> rows().getChildren().size() == 1 && row("Servidores") != null);
		assertNull(nobreak("SN0002"));
		// The total counter drops to 1 along with the row.
		assertEquals("1 Equipamentos", fx(() -> text(group, "#fxNobreakTotalCount")));
	}

	@Test
	@Order(10)
	void j10DeleteGroupWithItsNobreaks() throws Exception {
		click(fx(() -> group.lookup("#fxBtnDeleteGroup")));
		close(shown("VOCÊ DESEJA EXCLUIR O GRUPO?"));
		waitFor(() -> !group.isVisible() && treeCell("Sala") == null);
		// Deleting the group also removed its nobreaks from the database.
		assertTrue(NHSController.findAll(NobreakGroup.class).isEmpty());
		assertTrue(NHSController.findAll(Nobreak.class).isEmpty());
	}

	@Test
	@Order(11)
	void j6TreeFollowsNobreakMovedToAnotherGroup() throws Exception {
		NobreakGroup sala = new NobreakGroup(null, "Sala", new ArrayList<Nobreak>());
		NobreakGroup deposito = new NobreakGroup(null, "Depósito", new ArrayList<Nobreak>());
		NHSController.save(sala);
		NHSController.save(deposito);
		// SN0001 is added to Sala through the connector, as the monitor still reports it.
		MonitorSocketConnector.getInstance(HOST, String.valueOf(port)).addNobreak(sala, "SN0001", EnumConnectionType.SERIAL);
		click(fx(() -> root.lookup("#fxToggleButtonMap")));
		waitFor(() -> "Sala".equals(groupInTree("SN0001")));
		Nobreak moved = nobreak("SN0001");
		// The move is saved straight to the database; the tree must follow without any user
		// action.
		moved.setGroup(deposito);
		NHSController.save(moved);
		waitFor(() -> "Depósito".equals(groupInTree("SN0001")));
	}

	// --- the user's gestures

	private static Window openAddDialog(String ip, String port) throws Exception {
		// The port parameter shadows the field, hence the qualified NobreakJobsTest.port below.
		click(fx(() -> root.lookup("#fxNewEquipment")));
		Window dialog = shown("IP do monitor:");
		fx(() -> {
			((TextField) dialog.getScene().lookup("#fxIP")).setText(ip);
			((TextField) dialog.getScene().lookup("#fxPort")).setText(port);
		});
		click(fx(() -> dialog.getScene().lookup("#fxBtnOk")));
		// Only the test's monitor port leads to the serial dialog; any other port returns the IP
		// dialog, left open under its error.
		return port.equals(String.valueOf(NobreakJobsTest.port)) ? shown("Número de série:") : dialog;
	}

	@SuppressWarnings("unchecked")
	private static List<String> serials(Window code) {
		// Returns the combo box's live item list.
		return ((ComboBox<String>) code.getScene().lookup("#fxSerialNumber")).getItems();
	}

	@SuppressWarnings("unchecked")
	private static void chooseSerial(Window code, String serial) throws Exception {
		fx(() -> ((ComboBox<String>) code.getScene().lookup("#fxSerialNumber")).setValue(serial));
		click(fx(() -> code.getScene().lookup("#fxBtnSend")));
	}

	/**
	 * Unlike click, the OK button is fired inside the fx call itself.
	 */
	private static void submitGroupName(Window dialog, String name) throws Exception {
		fx(() -> ((TextField) dialog.getScene().lookup("#fxInputText")).setText(name));
		fx(() -> ((ButtonBase) dialog.getScene().lookup("#fxBtnOk")).fire());
	}

	/** Fires the button later, as a click does: its handler may wait on a dialog of its own. */
	private static void click(Node button) {
		// A handler that waits on a dialog would otherwise block the fx call that fired it.
		Platform.runLater(() -> ((ButtonBase) button).fire());
	}

	/** Answers the dialog with its OK button. */
	private static void close(Window dialog) throws Exception {
		// Dialogs name their OK button either fxBtnOk or fxBtOk; whichever exists is clicked.
		click(fx(() -> dialog.getScene().lookup("#fxBtnOk") != null ? dialog.getScene().lookup("#fxBtnOk")
				: dialog.getScene().lookup("#fxBtOk")));
		waitFor(() -> !dialog.isShowing());
	}

	private static MouseEvent doubleClick() {
		// A primary-button click with click count 2, primary marked down and flagged as
		// synthesized, at 0,0.
		return new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 2,
				false, false, false, false, true, false, false, true, false, false, null);
	}

	private static void search(String term) throws Exception {
		fx(() -> ((TextField) group.lookup("#fxSearch")).setText(term));
		click(fx(() -> group.lookup("#fxBtnSearch")));
	}

	// --- what the user sees

	private static Window info() {
		// showDialog(false) returns while the dialog stays open, so two can be opened in one fx
		// call.
		IModalDialog dialog = ModalDialogFactory.getInstance().build(EnumDialogType.DIALOG_INFO);
		dialog.showDialog(false);
		return (Window) dialog;
	}

	private static NobreakTreeCell treeCell(String text) {
		// Only cells currently built for visible tree items are found; null when none shows that
		// text.
		return root.lookupAll(".tree-cell").stream().filter(c -> c instanceof NobreakTreeCell
				&& text.equals(((NobreakTreeCell) c).getText())).map(c -> (NobreakTreeCell) c).findFirst().orElse(null);
	}

	/** The name of the group whose tree node holds the nobreak's node. */
	@SuppressWarnings("unchecked")
	private static String groupInTree(String serial) {
		// Walks the tree two levels deep: group items under the root, then nobreak items under
		// each group.
		for (TreeItem<NobreakTreeItem> g : ((TreeView<NobreakTreeItem>) root.lookup("#fxArvoreNobreaks")).getRoot().getChildren()) {
			for (TreeItem<NobreakTreeItem> n : g.getChildren()) {
				if (serial.equals(n.getValue().getEquipamento().getSerialNumber())) {
					return g.getValue().getGrupo().getName();
				}
			}
		}
		return null;
	}

	/** From now on, records for each change of the node's style classes whether it came on the JavaFX thread. */
	private static List<Boolean> styleChangesOnFxThread(Node node) throws Exception {
		// Copy-on-write, because the listener adds on whatever thread changes the styles while the
		// test reads from its own thread.
		List<Boolean> onFxThread = new CopyOnWriteArrayList<Boolean>();
		fx(() -> node.getStyleClass().addListener((ListChangeListener<String>) c -> onFxThread.add(Platform.isFxApplicationThread())));
		return onFxThread;
	}

	private static Pane rows() {
		return (Pane) group.lookup("#fxVBoxNobreaks");
	}

	private static Node row(String name) {
		// Null when no row's name label holds that name.
		return rows().getChildren().stream().filter(r -> name.equals(text((Parent) r, "#fxUPSName"))).findFirst().orElse(null);
	}

	private static String text(Parent pane, String id) {
		return ((Labeled) pane.lookup(id)).getText();
	}

	private static String readings() {
		// Texts of the battery details followed by those of the output phases, compared whole by
		// j13.
		return texts(details.lookup("#fxBatteriesDetail")) + texts(details.lookup("#fxPhaseOut"));
	}

	private static String visibleText(Scene scene, String id) {
		Label label = (Label) scene.lookup(id);
		// A hidden label counts as no message.
		return label.isVisible() ? label.getText() : null;
	}

	private static String texts(Node node) {
		// Collects the texts of all Labeled and Text nodes under node, depth first, one per line.
		StringBuilder s = new StringBuilder(node instanceof Labeled ? ((Labeled) node).getText() + "\n"
				: node instanceof Text ? ((Text) node).getText() + "\n" : "");
		if (node instanceof Parent) {
			for (Node child : ((Parent) node).getChildrenUnmodifiable()) {
				s.append(texts(child));
			}
		}
		return s.toString();
	}

	private static Nobreak nobreak(String serial) {
		return NHSController.getByField(Nobreak.class, "serialNumber", serial);
	}

	/** Waits up to 20 s for a shown program dialog whose texts contain text. */
	private static Window shown(String text) throws Exception {
		Window[] found = new Window[1];
		waitFor(() -> {
			for (Window w : Window.getWindows()) {
				// Only program dialogs count: showing ModalDialogJFX windows whose collected texts
				// contain the text.
				if (w instanceof ModalDialogJFX && w.isShowing() && texts(w.getScene().getRoot()).contains(text)) {
					found[0] = w;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** Polls the condition on the FX thread for up to 20 s. */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// 200 tries, 100 ms apart; each try runs the condition on the FX thread through fx.
		for (int i = 0; i < 200; i++) {
			if (Boolean.TRUE.equals(fx(condition))) {
				return;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("timed out");
	}
}
