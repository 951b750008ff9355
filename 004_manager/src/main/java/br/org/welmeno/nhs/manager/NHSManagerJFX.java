/*
 * JavaFX entry point that builds the main window and serves as the manager that MainController is
 * given in the constructor. JavaFX calls init first, off the FX thread; init builds the scene on
 * the FX thread and waits for it, so start can rely on it. start then attaches that scene to the
 * stage, checks the web engine, runs InitializationHelper and shows the window. Closing the window
 * runs the registered listeners, then requests coordinated shutdown and exits the process. The
 * window's minimized state is mirrored into a static flag.
 */
package br.org.welmeno.nhs.manager;

import br.org.welmeno.nhs.common.app.AppInitializationException;
import br.org.welmeno.nhs.common.domain.user.NHSUser;
import br.org.welmeno.nhs.common.util.RunnableCoordinator;
import br.org.welmeno.nhs.manager.common.controllers.MainController;
import br.org.welmeno.nhs.manager.common.controls.ModalDialogFactory;
import br.org.welmeno.nhs.manager.common.controls.ModalDialogJFX;
import br.org.welmeno.nhs.manager.util.JavaFXUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.WindowEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NHSManagerJFX extends Application implements INHSManager {

	private Logger logger = LoggerFactory.getLogger(NHSManagerJFX.class);

	private Stage rootStage;
	private Scene rootScene;
	private Parent rootNode;
	private NHSUser loggedUser;
	private List<Runnable> closingListeners = new ArrayList<>();

	/**
	 * Static and written only by the iconified listener, so it holds the most recent minimize or
	 * restore of the root stage, and false before any change.
	 */
	private static boolean isMinimized;

    public NHSManagerJFX() {
    	MainController.setManager(this);
    	// Inform factory of dialogs' type
    	ModalDialogFactory.getInstance().setModalClass(ModalDialogJFX.class);
    }


    @Override
    public void init() {
    	// init the controls and fxml file
    	// this should be done in the FX thread
    	FutureTask<Void> loadFxmls = new FutureTask<>(new Callable<Void>() {

			@Override
			public Void call() throws IOException {
		    	rootNode = JavaFXUtil.loadView("/br/org/welmeno/nhs/manager/common/views/Main.fxml");
		    	rootScene = new Scene(rootNode, 1024, 614);
		    	rootScene.getStylesheets().add(getClass().getResource("/styles/javafx.css").toExternalForm());
		    	JavaFXUtil.loadFonts();
				return null;
			}
    	});
    	Platform.runLater(loadFxmls);
    	try {
			// Blocks until the FX-thread task finishes, so rootNode and rootScene are set before
			// start reads them; a failure in the task arrives here as an ExecutionException.
			loadFxmls.get();
		} catch (InterruptedException | ExecutionException e) {
			InitializationHelper.abort("Erro iniciando GUI", e.getCause());
		}
    }

    @Override
	public void start(Stage stage) {
    	logger.trace("start");

    	try {
			initRootStage(stage);
	    	if (!isWebEngineOk()) {
	    		InitializationHelper.abort("Plataforma não suportada. Tente a versão híbrida.", null);
	    	}

	    	InitializationHelper.init();
	    	InitializationHelper.startMonitoring();

			// This property handler runs after the close listeners added in initRootStage, and it
			// ends the process.
			stage.setOnCloseRequest(new EventHandler<WindowEvent>() {

				@Override
				public void handle(WindowEvent e) {
					RunnableCoordinator.getInstance().requestShutdown();
					Platform.exit();
					System.exit(0);
				}
			});
		} catch (AppInitializationException e) {
			InitializationHelper.abort(e.getMessage(), e);
		} finally {
			InitializationHelper.closeSplashScreen();
	    	rootStage.show();
		}
    }

    private void initRootStage(Stage stage) {
    	rootStage = stage;
    	rootStage.initStyle(StageStyle.DECORATED);
    	rootStage.setResizable(true);
    	rootStage.setTitle("NHS Nobreaks e Estabilizadores");
    	// rootScene must already exist at this point; it was built in init, which JavaFX calls
    	// before start.
    	rootStage.setScene(rootScene);
    	rootStage.getIcons().add(new Image(getClass().getResourceAsStream("/images/icon.png")));
    	// Each close listener runs here, in the order registered, before the shutdown handler
    	// exits the process; a listener that throws is logged and the next one still runs.
    	rootStage.addEventHandler(WindowEvent.WINDOW_CLOSE_REQUEST, new EventHandler<WindowEvent>() {

			@Override
			public void handle(WindowEvent event) {
				for (Runnable listener : closingListeners) {
					try {
						listener.run();
					} catch (Exception e) {
						logger.error("Erro ao executar a task. " + listener, e);
					}
				}
			}
		});

    	rootStage.iconifiedProperty().addListener(new ChangeListener<Boolean>() {

			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				isMinimized = newValue;
			}
		});
    }

    @Override
    public boolean isWindowMinimized() {
    	return isMinimized;
    }

    @Override
    public void showBrowser(boolean visible) {

    }

    @Override
    public void registerCloseListener(Runnable listener) {
    	// Listeners are neither deduplicated nor removable, so a listener registered twice runs
    	// twice on close.
    	closingListeners.add(listener);
    }

	public Parent getRootNode() {
		return rootNode;
	}

	public Scene getRootScene() {
		return rootScene;
	}

	/**
	 * Returns null until the scene is attached to a stage in start.
	 */
	@Override
	public Object getRootParent() {
		return rootScene.getWindow();
	}

	@Override
	public void setLoggedUser(NHSUser user) {
		this.loggedUser = user;
	}

	@Override
	public NHSUser getLoggedUser() {
		return loggedUser;
	}

    public boolean isWebEngineOk() {
    	return InitializationHelper.isWebEngineOk();
    }

    public static void main(String[] args) {
    	launch(args);
    }
}
