/*
 * Drives the about dialog. It wires the buttons and links in initialize, opens fixed web pages in
 * the system browser, and starts an update check whose results come back through reportStatus. The
 * update button closes the dialog first and then asks ManagerVersionUtil to check, passing this
 * controller as listener. Each reportStatus call is moved onto the JavaFX thread, where any
 * previous popup is closed and a new update popup is built, filled and given buttons that depend
 * on the status. Choosing yes in that popup calls update with this controller again, so later
 * reports arrive through the same method.
 */
package br.org.welmeno.nhs.manager.common.controllers;

import br.org.welmeno.nhs.common.update.Updater;
import br.org.welmeno.nhs.common.util.StringTableUtil;
import br.org.welmeno.nhs.manager.common.controls.IModalDialog;
import br.org.welmeno.nhs.manager.common.controls.ModalDialogFactory;
import br.org.welmeno.nhs.manager.common.events.ModalDialogEvent;
import br.org.welmeno.nhs.manager.common.models.EnumDialogAnswer;
import br.org.welmeno.nhs.manager.util.JavaFXUtil;
import br.org.welmeno.nhs.manager.util.ManagerVersionUtil;
import br.org.welmeno.nhs.manager.util.ManagerVersionUtilListener;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Controller class for DialogAbout.fxml.
 */
public class DialogAboutController implements Initializable, ManagerVersionUtilListener {

	private static Logger logger = LoggerFactory.getLogger(DialogAboutController.class);

	/**
	 * These are the hyperlink targets. openWebPage parses them only when a link is clicked, so a
	 * malformed value shows up as a RuntimeException at that point, not at class load.
	 */
	private static final String NHS_URL = "http://www.vendor.example/";
	private static final String SOFTWARES_URL = "http://www.vendor.example/softwares/Softwares";
	private static final String MANUAL_URL = "http://www.vendor.example/arquivos/download/Manual%20UPS%20SW%203.0.30.pdf";

	/**
	 * This holds the latest update popup, kept so the next status report can close it before a
	 * replacement is built.
	 */
	private IModalDialog notificationPopup;

	@FXML
	private Button fxBtnUpdate;
	@FXML
	private Button fxBtnOk;
	@FXML
	private Hyperlink fxLinkNhs;
	@FXML
	private Hyperlink fxLinkSoftwares;
	@FXML
	private Hyperlink fxLinkManual;

	/**
	 * Initialises the controller class.
	 */
	public void initialize(URL location, ResourceBundle resources) {
		fxBtnUpdate.setOnAction(JavaFXUtil.createEventHandler(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				// Invoke modal dialog close
				Node source = (Node) event.getSource();
				// The close event is fired from the clicked button while it is still in the
				// dialog's scene. The check starts only afterwards, and its outcome is delivered
				// to reportStatus.
				source.fireEvent(new ModalDialogEvent(ModalDialogEvent.CLOSE, EnumDialogAnswer.OK));
				checkUpdate(event);
			}
		}));

		fxBtnOk.setOnAction(JavaFXUtil.createEventHandler(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				handleOk(event);
			}
		}));

		fxLinkNhs.setOnAction(JavaFXUtil.createEventHandler(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				handleHyperlinkNhs(event);
			}
		}));

		fxLinkManual.setOnAction(JavaFXUtil.createEventHandler(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				handleHyperlinkManual(event);
			}
		}));

		fxLinkSoftwares.setOnAction(JavaFXUtil.createEventHandler(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				handleHyperlinkSoftwares(event);
			}
		}));

	}

	/**
	 * This closes the dialog with answer OK by firing the close event from the event source, which
	 * must be a Node or the cast fails.
	 */
	public void handleOk(ActionEvent event) {
		// Invoke modal dialog close
		Node source = (Node) event.getSource();
		source.fireEvent(new ModalDialogEvent(ModalDialogEvent.CLOSE, EnumDialogAnswer.OK));
	}

	public void checkUpdate(ActionEvent event) {
		// Passing this controller as listener makes reportStatus the single place where update
		// results are shown.
		ManagerVersionUtil.checkForUpdate(this);
	}

	public void handleHyperlinkNhs(ActionEvent event) {
		openWebPage(NHS_URL);
	}

	public void handleHyperlinkSoftwares(ActionEvent event) {
		openWebPage(SOFTWARES_URL);
	}

	public void handleHyperlinkManual(ActionEvent event) {
		openWebPage(MANUAL_URL);
	}

	/**
	 * A URI parse failure becomes a RuntimeException carrying the invalid-URL string-table
	 * message. Any other failure, including an IOException from browsing, becomes one carrying the
	 * error-opening message. The original cause is not attached.
	 */
	private static void openWebPage(String uriStr) {
		URI uri = null;
		try {
			uri = new URI(uriStr); // formata a URL no formato URI
			openWebpage(uri);
		} catch (URISyntaxException use) {
			throw new RuntimeException(StringTableUtil.getStringByID(StringTableUtil.INVALID_URL_MESSAGE_ID));
		} catch (Exception e) {
			throw new RuntimeException(StringTableUtil.getStringByID(StringTableUtil.ERROR_OPENING_URL_MESSAGE_ID));
		}
	}

	/*
	 * Abre o uri em um browser padrao do sistema operacional, se estiver disponivel.
	 */
	private static void openWebpage(URI uri) throws IOException {
		Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
		// When the desktop API or its browse action is unavailable, the method returns without
		// error, so the click has no visible effect.
		if (desktop != null && desktop.isSupported(Desktop.Action.BROWSE)) {
			desktop.browse(uri);
		}
	}

	@Override
	public boolean reportStatus(final int status, final String message) {
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				// Both branches build a fresh popup. The else branch closes the previous one first
				// so old popups do not pile up.
				if (notificationPopup == null) {
					notificationPopup = ModalDialogFactory.getInstance().build("/br/org/welmeno/nhs/manager/common/views/DialogUpdatePopup.fxml",
																			   "/styles/javafx.css");
				} else {
					notificationPopup.closeDialog();
					notificationPopup = ModalDialogFactory.getInstance().build("/br/org/welmeno/nhs/manager/common/views/DialogUpdatePopup.fxml",
																			   "/styles/javafx.css");
				}

				// The cast relies on DialogUpdatePopup.fxml declaring DialogUpdatePopupController
				// as its controller.
				DialogUpdatePopupController notificationPopupController = (DialogUpdatePopupController) notificationPopup.getController();
				notificationPopupController.setTitle("Atualização do Power Control");
				notificationPopupController.setBody(message);

				logger.debug("update status: ({}) - {}", status, message);

				// Status 0 and 2 only need confirmation, 1 asks whether to update
				if (status == Updater.UPDATER_FAILURE || status == Updater.UPDATER_NO) {
					notificationPopupController.showOk();

				} else if (status == Updater.UPDATER_YES) {
					notificationPopupController.showYesNo(new DialogUpdatePopupControllerListener() {

						@Override
						public void onUpdateRequested() {
							// The update is started with this controller as listener, so its
							// progress and result reports return to reportStatus.
							ManagerVersionUtil.update(DialogAboutController.this);
						}
					});

				} else {
					// Any status not handled above, such as progress, shows the progress view.
					notificationPopupController.showProgress();
				}

				if (status == Updater.UPDATER_PROGRESS) {
					notificationPopup.showDialog(false);
				} else {
					notificationPopup.showDialog(true);
				}
			}
		});

		// The result is always false, whatever the status, and it is returned before the posted UI
		// work has run.
		return false;
	}
}
