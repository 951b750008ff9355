/*
 * Shows the event log of one Nobreak as a paginated list, newest first, with a loading indicator,
 * CSV export and a log-duration setting handled through LogController. setModel must run after
 * initialize: it loads the pagination for the unit and disables the configuration button for
 * read-only users. While the view's anchor is visible, the controller is registered for refresh
 * notices. When a removal notice arrives, it drops its model, fires a HeaderEvent of type MAPA and
 * shows an information dialog.
 */
package br.org.welmeno.nhs.manager.notification.controllers;

import br.org.welmeno.nhs.common.controller.NHSController;
import br.org.welmeno.nhs.common.domain.CsvExportable;
import br.org.welmeno.nhs.common.domain.nobreak.Nobreak;
import br.org.welmeno.nhs.common.domain.notification.EventLog;
import br.org.welmeno.nhs.common.domain.user.EnumUserRole;
import br.org.welmeno.nhs.common.domain.user.NHSUser;
import br.org.welmeno.nhs.common.persistence.dao.NHSDatabaseException;
import br.org.welmeno.nhs.common.persistence.dao.PaginatedResult;
import br.org.welmeno.nhs.manager.common.controllers.DialogInfoController;
import br.org.welmeno.nhs.manager.common.controllers.LogController;
import br.org.welmeno.nhs.manager.common.controllers.MainController;
import br.org.welmeno.nhs.manager.common.controllers.NobreakPaginatedLog;
import br.org.welmeno.nhs.manager.common.controls.IModalDialog;
import br.org.welmeno.nhs.manager.common.controls.ModalDialogFactory;
import br.org.welmeno.nhs.manager.common.events.HeaderEvent;
import br.org.welmeno.nhs.manager.common.models.EnumDialogType;
import br.org.welmeno.nhs.manager.model.controller.RefreshNobreakGroupController;
import br.org.welmeno.nhs.manager.model.controller.RefreshNobreakListener;
import br.org.welmeno.nhs.manager.nobreak.controllers.NobreakGraphsController;
import br.org.welmeno.nhs.manager.notification.controls.EventLogLineControl;

import java.net.URL;
import java.util.HashSet;
import java.util.ResourceBundle;
import java.util.Set;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EventLogController extends LogController implements RefreshNobreakListener {

	/**
	 * The logger is created under the NobreakGraphsController name, so its output appears in that
	 * category.
	 */
	private static Logger logger = LoggerFactory.getLogger(NobreakGraphsController.class);
	
	@FXML
	private AnchorPane fxNobreakEventLogAnchor;

	@FXML
	private VBox fxPaginationContainer;
	
	@FXML
	private ProgressIndicator fxLoading;
	
	@FXML
	private Button fxLogConfig;
	
	@FXML
	private Button fxExportCSV;
	
	private NobreakPaginatedLog<EventLog, EventLogLineControl> log;

	/**
	 * Shared by the pagination and the CSV export, so both sort by datetime in descending order.
	 */
	private static final String ORDER_BY = "datetime desc";
	
	@Override
	public void initialize(URL location, ResourceBundle resources) {
		// Built once; the pagination node is attached here, while the unit it shows is only
		// supplied later through setModel.
		log = new NobreakPaginatedLog<>(EventLog.class, EventLogLineControl.class, ORDER_BY, this);
		fxPaginationContainer.getChildren().add(log.getPagination());
		
		// Registering when the anchor is shown and unregistering when it is hidden keeps this
		// controller among the refresh listeners only while its log is on screen.
		fxNobreakEventLogAnchor.visibleProperty().addListener(new ChangeListener<Boolean>(){
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean valorAntigo,  Boolean valorNovo) {
				if (valorNovo){
					RefreshNobreakGroupController.addRefreshNobreakListener(EventLogController.this);
				}else{
					RefreshNobreakGroupController.removeListener(EventLogController.this);
				}
			}
		});
	}

	@Override
	public void setModel(final Nobreak model) throws NHSDatabaseException {
		this.model = model;
		// If loading the pagination throws NHSDatabaseException, the role check below is skipped
		// and the button keeps its previous state.
		log.initialize(model);
        NHSUser loggedIn = MainController.getManager().getLoggedUser();
        EnumUserRole loggedUserRole = loggedIn.getUserRole();
        // Every role other than READONLY enables the button.
        fxLogConfig.setDisable(loggedUserRole == EnumUserRole.READONLY);

	}

	@Override
	protected void setProgressVisibility(final boolean isVisible) {
		// runLater moves the change onto the JavaFX application thread, so callers on other
		// threads can toggle the indicator.
		Platform.runLater(new Runnable() {
			public void run() {
				fxLoading.setVisible(isVisible);
			}
		});
	}

	@Override
	protected int getLogDuration() {
		return model.getLogEventDuration();
	}

	@Override
	protected void setLogDuration(int duration) {
		model.setLogEventDuration(duration);
	}

	@Override
	protected Set<ToExport<? extends CsvExportable>> createCsvExportData(){
		// A single page query of up to CSV_EXPORT_PAGE_SIZE events for the current unit, in the
		// same order as the screen, exported under the label "eventos".
		PaginatedResult<EventLog> events = NHSController.findPageOrderBy(EventLog.class, "nobreak", model, CSV_EXPORT_PAGE_SIZE, ORDER_BY);
		Set<ToExport<? extends CsvExportable>> s = new HashSet<>();
		s.add(new ToExport<EventLog>(events, "eventos"));
		return s;
	}

	/**
	 * Additions and updates need no action here; only a removal notice changes this view.
	 */
	@Override
	public void added(Nobreak nobreak) {
		
	}

	@Override
	public void removed(Nobreak nobreakRemoved) {
		// A null argument is ignored; the UI work is posted with runLater so it runs on the JavaFX
		// application thread.
		if (nobreakRemoved != null) {
			Platform.runLater(new Runnable() {
				
				@Override
				public void run() {
					logger.warn(String.format("Nobreak (%d) inexistente.", nobreakRemoved.getId()));
					// From here on current() returns null.
					model = null;
					// Fired from the log's anchor, so the event is dispatched along that node's
					// path in the scene graph.
					fxNobreakEventLogAnchor.fireEvent(new HeaderEvent(HeaderEvent.MAPA));
					
					IModalDialog dialog =  ModalDialogFactory.getInstance().build(EnumDialogType.DIALOG_INFO);
					((DialogInfoController)dialog.getController()).setMessage("Nobreak removido por outro usuário.");
					dialog.showDialog(true);
				}
			});
		}
	}

	@Override
	public void updated(Nobreak nobreak) {
		
	}

	/**
	 * Returns null once a removal notice has been handled.
	 */
	@Override
	public Nobreak current() {
		return model;
	}

	
	
}
