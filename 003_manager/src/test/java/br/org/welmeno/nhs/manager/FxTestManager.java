/*
 * Implements INHSManager for UI tests around one shown 800x600 stage. start() does its setup only
 * on the first call: it starts the JavaFX toolkit, initialises RunnableCoordinator and the modal
 * dialog class, and creates the stage. Every call re-registers the instance with MainController.
 * fx() runs work on the FX thread and blocks the test thread for the result. dialog() polls the
 * open windows for a program dialog. setContent swaps the stage's root, and the root accessors
 * read that same stage.
 */
package br.org.welmeno.nhs.manager;

import br.org.welmeno.nhs.common.domain.user.NHSUser;
import br.org.welmeno.nhs.common.util.RunnableCoordinator;
import br.org.welmeno.nhs.manager.common.controllers.MainController;
import br.org.welmeno.nhs.manager.common.controls.ModalDialogFactory;
import br.org.welmeno.nhs.manager.common.controls.ModalDialogJFX;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javafx.application.Platform;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * Test stand-in for NHSManagerJFX as MainController's manager: starts the JavaFX toolkit and
 * the task coordinator once, and owns a shown stage that the program's dialogs take as owner.
 */
public class FxTestManager implements INHSManager {

	/**
	 * Created once and shared by every test class in the JVM; start() is synchronized so
	 * concurrent first calls cannot create two.
	 */
	private static FxTestManager instance;
	private Stage stage;
	private NHSUser loggedUser;

	public static synchronized FxTestManager start() throws Exception {
		if (instance == null) {
			try {
				// startup throws IllegalStateException when the toolkit is already running, and
				// that case is ignored.
				Platform.startup(() -> {});
			} catch (IllegalStateException alreadyStarted) {
			}
			// Without this, closing the last window would shut down the FX platform, and later
			// runLater calls from other tests would never run.
			Platform.setImplicitExit(false);
			RunnableCoordinator.getInstance().init(4);
			ModalDialogFactory.getInstance().setModalClass(ModalDialogJFX.class);
			FxTestManager m = new FxTestManager();
			// The stage must be created and shown on the FX thread, so it is built through fx().
			m.stage = fx(() -> {
				Stage s = new Stage();
				s.setScene(new Scene(new StackPane(), 800, 600));
				s.show();
				return s;
			});
			instance = m;
		}
		// Set on every call, so each test class makes this instance MainController's manager again
		// even after other code changed it.
		MainController.setManager(instance);
		return instance;
	}

	/** Runs on the FX thread and waits for the result. */
	public static <T> T fx(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<T>(call);
		Platform.runLater(task);
		// Blocks for at most 10 seconds and throws TimeoutException after that; errors from call
		// arrive wrapped in ExecutionException. Calling it from the FX thread itself would block
		// the thread that must run the task.
		return task.get(10, TimeUnit.SECONDS);
	}

	public static void fx(Runnable run) throws Exception {
		// Adapts a Runnable to the Callable overload by returning null.
		fx(() -> { run.run(); return null; });
	}

	/** Waits up to 10 s for a shown program dialog whose controller matches; returns its scene. */
	@SuppressWarnings("unchecked")
	public static <C> Scene dialog(Class<C> controller, Predicate<C> test) throws Exception {
		// Up to 100 polls with 100 ms sleeps, about 10 seconds plus each fx() round trip; the
		// window list is read on the FX thread.
		for (int i = 0; i < 100; i++) {
			Scene found = fx(() -> {
				for (Window w : Window.getWindows()) {
					// Only showing ModalDialogJFX windows count, so a dialog already closed is
					// never returned.
					if (w instanceof ModalDialogJFX && w.isShowing()) {
						Object c = ((ModalDialogJFX) w).getController();
						// The unchecked cast to C follows the isInstance check, so test only sees
						// controllers of the requested class.
						if (controller.isInstance(c) && test.test((C) c)) {
							return w.getScene();
						}
					}
				}
				return null;
			});
			if (found != null) {
				return found;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog with " + controller.getSimpleName());
	}

	public void setContent(Parent root) {
		stage.getScene().setRoot(root);
	}

	public Parent getRootNode() {
		return stage.getScene().getRoot();
	}

	public Scene getRootScene() {
		return stage.getScene();
	}

	public Object getRootParent() {
		return stage;
	}

	public void setLoggedUser(NHSUser user) {
		loggedUser = user;
	}

	public NHSUser getLoggedUser() {
		return loggedUser;
	}

	/**
	 * Fixed answers: the web engine always counts as working and the window is never minimised,
	 * while showBrowser and registerCloseListener do nothing.
	 */
	public boolean isWebEngineOk() {
		return true;
	}

	public boolean isWindowMinimized() {
		return false;
	}

	public void showBrowser(boolean visible) {
	}

	public void registerCloseListener(Runnable onClose) {
	}
}
