/*
 * Launches the real manager through NHSManagerJFX.main on a daemon thread and drives its windows
 * from the test thread. Every read or change of FX state goes through onFx or runFx, which run it
 * on the FX thread and wait for the result. Actions that open a modal dialog are instead posted
 * with Platform.runLater, and the dialog is then found by waitForDialog. waitUntil polls a
 * condition every 100 ms for up to 30 seconds. All tests share one running app, and each ends with
 * no user logged in.
 */
package br.org.welmeno.nhs.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.org.welmeno.nhs.common.TestDatabase;
import br.org.welmeno.nhs.manager.common.controllers.DialogConfirmController;
import br.org.welmeno.nhs.manager.common.controllers.DialogInfoController;
import br.org.welmeno.nhs.manager.common.controllers.MainController;
import br.org.welmeno.nhs.manager.common.controls.ModalDialogJFX;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Starts the manager as its users do (NHSManagerJFX.main, manager.properties in the module
 * directory) against the freshly seeded database, and drives the login screen.
 */
class NHSManagerJFXTest {

	/**
	 * Set once in startApplication from MainController.getManager and used by every test.
	 */
	private static NHSManagerJFX app;

	@BeforeAll
	static void startApplication() throws Exception {
		// Reset once for the class, before the app starts, because all tests share one running
		// app.
		TestDatabase.reset();
		Thread launcher = new Thread(() -> NHSManagerJFX.main(new String[0]));
		// Daemon, so this thread does not keep the test JVM alive after the tests finish.
		launcher.setDaemon(true);
		launcher.start();
		// the constructor runs once the FX toolkit is up
		while (MainController.getManager() == null) {
			Thread.sleep(100);
		}
		app = (NHSManagerJFX) MainController.getManager();
		// Waits until the root window exists and is showing before any test looks up nodes.
		waitUntil(() -> app.getRootScene() != null && app.getRootScene().getWindow() != null
				&& app.getRootScene().getWindow().isShowing());
	}

	@Test
	void wrongPasswordShowsErrorDialog() throws Exception {
		login("admin", "senha-errada");
		// A wrong password brings up an info dialog. Closing it must leave no logged user, with
		// the login form still shown.
		ModalDialogJFX dialog = waitForDialog(DialogInfoController.class);
		runFx(() -> ((Button) dialog.getScene().lookup("#fxBtnOk")).fire());
		waitUntil(() -> !dialog.isShowing());
		assertNull(app.getLoggedUser());
		assertTrue(onFx(() -> shown("#fxLoginUsername")));
	}

	@Test
	void loginReachesMapAndLogoutReturnsToLogin() throws Exception {
		login("admin", "admin");
		waitUntil(() -> shown("#fxMapAnchorPane"));
		assertEquals("admin", app.getLoggedUser().getLogin());
		assertTrue(onFx(() -> shown("#fxArvoreNobreaks") && !shown("#fxLoginUsername")));

		// Posted and not awaited, because logout opens a confirm dialog that blocks the FX thread.
		Platform.runLater(() -> ((Button) app.getRootNode().lookup("#fxBtnLogout")).fire());
		ModalDialogJFX dialog = waitForDialog(DialogConfirmController.class);
		runFx(() -> ((Button) dialog.getScene().lookup("#fxBtnOk")).fire());
		waitUntil(() -> shown("#fxLoginUsername"));
		assertNull(app.getLoggedUser());
		assertTrue(onFx(() -> !shown("#fxMapAnchorPane")));
	}

	@Test
	void closeListenersRunBeforeTheExitHandler() throws Exception {
		// ran[0] marks that the listener ran. ran[1] copies ran[0] when the close request reaches
		// the handler, so true there means the listener ran first.
		boolean[] ran = new boolean[2];
		app.registerCloseListener(() -> ran[0] = true);
		Stage stage = (Stage) app.getRootScene().getWindow();
		runFx(() -> {
			// the exit handler would end the test JVM; a stand-in records the listener and keeps
			// the window open
			EventHandler<WindowEvent> exit = stage.getOnCloseRequest();
			stage.setOnCloseRequest(e -> {
				ran[1] = ran[0];
				e.consume();
			});
			stage.fireEvent(new WindowEvent(stage, WindowEvent.WINDOW_CLOSE_REQUEST));
			// Restores the application's own handler, so the stage is unchanged for later tests.
			stage.setOnCloseRequest(exit);
		});
		assertTrue(ran[1]);
	}

	/** Fires the button later, since a dialog it opens blocks the FX thread until it closes. */
	private static void login(String user, String password) throws Exception {
		runFx(() -> {
			((TextField) app.getRootNode().lookup("#fxLoginUsername")).setText(user);
			((TextField) app.getRootNode().lookup("#fxLoginPassword")).setText(password);
		});
		Platform.runLater(() -> ((Button) app.getRootNode().lookup("#fxLoginEnter")).fire());
	}

	private static ModalDialogJFX waitForDialog(Class<?> controller) throws Exception {
		ModalDialogJFX[] found = new ModalDialogJFX[1];
		waitUntil(() -> {
			for (Window w : Window.getWindows()) {
				// Accepts any showing ModalDialogJFX whose controller is of the given class. If
				// several match, the last one in the window list is returned.
				if (w instanceof ModalDialogJFX && w.isShowing()
						&& controller.isInstance(((ModalDialogJFX) w).getController())) {
					found[0] = (ModalDialogJFX) w;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** True when the node and all its parents are visible. */
	private static boolean shown(String id) {
		// A node that is not found counts as not shown.
		Node n = app.getRootNode().lookup(id);
		boolean shown = n != null;
		// Walks from the node up to the root, combining every ancestor's visibility with AND.
		for (; n != null; n = n.getParent()) {
			shown &= n.isVisible();
		}
		return shown;
	}

	private static void waitUntil(Callable<Boolean> condition) throws Exception {
		// The deadline is 30 seconds, and each check runs on the FX thread through onFx.
		long end = System.currentTimeMillis() + 30000;
		while (!onFx(condition)) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			Thread.sleep(100);
		}
	}

	private static <T> T onFx(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<>(call);
		Platform.runLater(task);
		// Waits at most 30 seconds, so a blocked FX thread shows up as a TimeoutException instead
		// of a hang. An exception thrown by call arrives wrapped in an ExecutionException.
		return task.get(30, TimeUnit.SECONDS);
	}

	private static void runFx(Runnable run) throws Exception {
		// Wraps the Runnable as a Callable that returns null, so runFx waits and reports failures
		// the same way as onFx.
		onFx(() -> {
			run.run();
			return null;
		});
	}
}
