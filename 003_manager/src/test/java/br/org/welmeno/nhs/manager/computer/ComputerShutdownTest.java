package br.org.welmeno.nhs.manager.computer;

import static br.org.welmeno.nhs.manager.FxTestManager.dialog;
import static br.org.welmeno.nhs.manager.FxTestManager.fx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.org.welmeno.nhs.common.TestDatabase;
import br.org.welmeno.nhs.common.controller.NHSController;
import br.org.welmeno.nhs.common.domain.computer.Computer;
import br.org.welmeno.nhs.common.domain.computer.EnumSO;
import br.org.welmeno.nhs.common.domain.computer.EnumShutdownAction;
import br.org.welmeno.nhs.common.domain.location.Location;
import br.org.welmeno.nhs.common.domain.monitor.Monitor;
import br.org.welmeno.nhs.common.domain.nobreak.Nobreak;
import br.org.welmeno.nhs.common.domain.nobreak.NobreakGroup;
import br.org.welmeno.nhs.manager.FxTestManager;
import br.org.welmeno.nhs.manager.common.controllers.DialogConfirmController;
import br.org.welmeno.nhs.manager.common.controllers.DialogInfoController;
import br.org.welmeno.nhs.manager.common.controllers.DialogNotificationPopupController;
import br.org.welmeno.nhs.manager.common.events.ModalDialogEvent;
import br.org.welmeno.nhs.manager.common.models.EnumDialogAnswer;
import br.org.welmeno.nhs.manager.computer.controllers.ComputerConfigurationController;
import br.org.welmeno.nhs.manager.computer.controllers.DialogComputerController;
import br.org.welmeno.nhs.manager.util.JavaFXUtil;
import br.org.welmeno.nhs.stub.agent.ShutdownAgentStub;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Labeled;
import javafx.scene.control.TextField;
import javafx.scene.layout.Pane;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * J20/J21: computers added through the add dialog's validation (agent found or not) and the
 * screen's save, the test shutdown reaching the agent stand-in, and the delete.
 */
class ComputerShutdownTest {

	/**
	 * An instance field, so JUnit gives each test method its own temporary directory.
	 */
	@TempDir
	Path dir;

	@Test
	void addTestAndDeleteComputers() throws Exception {
		TestDatabase.reset();
		FxTestManager manager = FxTestManager.start();
		Nobreak nobreak = new Nobreak();
		nobreak.setName("NB1");
		nobreak.setGroup(new NobreakGroup(null, "Sala", new ArrayList<Nobreak>()));
		nobreak.setMonitor(new Monitor("127.0.0.2", "1"));
		nobreak.setLocation(new Location(null, "", 0.0, 0.0));
		NHSController.save(nobreak);
		// Reloaded by id, so the screen gets the persisted nobreak with its generated ids.
		Nobreak model = NHSController.getById(Nobreak.class, nobreak.getId());

		Path record = dir.resolve("agent.log");
		// try-with-resources closes the agent stub when the test ends, even on failure.
		try (ShutdownAgentStub agent = ShutdownAgentStub.start("127.0.0.3", record.toFile())) {
			// the computers screen as MainController shows it
			Pane rows = fx(() -> {
				FXMLLoader loader = JavaFXUtil.getLoader("/br/org/welmeno/nhs/manager/computer/views/ComputerConfiguration.fxml");
				Parent root = loader.load();
				manager.setContent(root);
				((ComputerConfigurationController) loader.getController()).setModel(model);
				// Each listed computer is one child of this box, so its child count is the number
				// of computers on the screen.
				return (Pane) loader.getNamespace().get("fxVBoxComputers");
			});

			// no agent answers at 127.0.0.4: the dialog says so and stays open
			Scene computerDialog = addComputer(manager, "127.0.0.4");
			// A notification popup naming the unanswered host appears, and the add dialog stays
			// open behind it.
			answer(DialogNotificationPopupController.class, "127.0.0.4");
			// Cancel closes the add dialog left open by the failed validation, and nothing is
			// listed.
			fx(() -> click(computerDialog.lookup("#fxBtnCancel")));
			assertEquals(0, fx(() -> rows.getChildren().size()));

			// the agent answers at 127.0.0.3: saved and listed; the monitor notify fails (none here)
			addComputer(manager, "127.0.0.3");
			// Two info dialogs come in this order: first the saved message, then the monitor
			// notification result.
			answer(DialogInfoController.class, "cadastrado");
			answer(DialogInfoController.class, "notificação");
			Computer computer = NHSController.findByField(Computer.class, "hostname", "127.0.0.3").get(0);
			// The stored action is the one picked in the add dialog.
			assertEquals(EnumShutdownAction.HIBERNAR, computer.getShutdownAction());
			assertEquals(1, fx(() -> rows.getChildren().size()));

			// test shutdown: the stand-in records the computer's id and action
			fx(() -> click(rows.getChildren().get(0).lookup("#fxTest")));
			// The info text confirms the hibernation test before agent.log is checked.
			answer(DialogInfoController.class, "HIBERNAÇÃO TESTADA COM SUCESSO!");
			// agent.log is read as UTF-8 and must hold the saved computer's id with the host,
			// system and action sent by the screen.
			assertTrue(new String(Files.readAllBytes(record), StandardCharsets.UTF_8)
					.contains(" computer=" + computer.getId() + " host=127.0.0.3 so=LINUX action=HIBERNAR"));

			// delete, confirmed
			Platform.runLater(() -> click(rows.getChildren().get(0).lookup("#fxDelete")));
			// runLater returns at once, leaving the test thread free to find and answer the
			// confirmation even while the delete handler runs.
			answer(DialogConfirmController.class, "remover");
			assertEquals(0, fx(() -> rows.getChildren().size()));
			// Both the row and the database record are gone after the confirmed delete.
			assertTrue(NHSController.findByField(Computer.class, "hostname", "127.0.0.3").isEmpty());
		}
	}

	/** Opens the add dialog and confirms it with a LINUX / HIBERNAR computer at host. */
	@SuppressWarnings("unchecked")
	private Scene addComputer(FxTestManager manager, String host) throws Exception {
		// Posted without waiting, so the test thread can go on to look for the dialog the click
		// opens.
		Platform.runLater(() -> click(manager.getRootNode().lookup("#btnAddComputer")));
		// The dialog's controller class identifies the add dialog; any instance matches.
		Scene scene = dialog(DialogComputerController.class, c -> true);
		fx(() -> {
			((TextField) scene.lookup("#fxHostname")).setText(host);
			((ComboBox<EnumSO>) scene.lookup("#fxSO")).setValue(EnumSO.LINUX);
			((ComboBox<EnumShutdownAction>) scene.lookup("#fxShutdownAction")).setValue(EnumShutdownAction.HIBERNAR);
			// OK starts the dialog's validation against the given host; its outcome is read by the
			// caller through answer().
			click(scene.lookup("#fxBtnOk"));
		});
		return scene;
	}

	/** Waits for the dialog, checks its text and closes it with OK. */
	private void answer(Class<?> controller, String text) throws Exception {
		Scene scene = dialog(controller, c -> true);
		String shown = fx(() -> texts(scene.getRoot()));
		assertTrue(shown.contains(text), shown);
		fx(() -> scene.getWindow().fireEvent(new ModalDialogEvent(ModalDialogEvent.CLOSE, EnumDialogAnswer.OK)));
	}

	private static String texts(Node node) {
		// Depth-first: a Labeled node contributes its text, any other node an empty string, and
		// each child's text follows on a new line.
		StringBuilder s = new StringBuilder(node instanceof Labeled ? ((Labeled) node).getText() : "");
		if (node instanceof Parent) {
			for (Node child : ((Parent) node).getChildrenUnmodifiable()) {
				s.append('\n').append(texts(child));
			}
		}
		return s.toString();
	}

	/**
	 * fire() runs the button's action as a click would; a node that is not a ButtonBase throws
	 * ClassCastException.
	 */
	private static void click(Node button) {
		((ButtonBase) button).fire();
	}
}
