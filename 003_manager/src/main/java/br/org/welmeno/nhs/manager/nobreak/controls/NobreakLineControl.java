/*
 * Shows one UPS as a row of labels, a charge bar and edit and delete buttons, built from an FXML
 * view whose root and controller are this object. setModel fills every field from a Nobreak. It
 * runs again on the JavaFX thread whenever RefreshNobreakGroupController reports an update for an
 * equal Nobreak, so the row follows refreshes while it is registered. Registration happens at
 * construction, and it is dropped or renewed as the parent pane is hidden and shown. Deleting asks
 * for confirmation, removes the UPS from its group and persists both in a Task, then fires a
 * NobreakListEvent so the surrounding list can drop the row.
 */
package br.org.welmeno.nhs.manager.nobreak.controls;

import br.org.welmeno.nhs.common.controller.NHSController;
import br.org.welmeno.nhs.common.domain.battery.BatteryInformation;
import br.org.welmeno.nhs.common.domain.nobreak.EnumNobreakStatus;
import br.org.welmeno.nhs.common.domain.nobreak.Nobreak;
import br.org.welmeno.nhs.common.domain.nobreak.NobreakGroup;
import br.org.welmeno.nhs.common.domain.notification.EnumEventPriority;
import br.org.welmeno.nhs.common.domain.user.EnumUserRole;
import br.org.welmeno.nhs.common.persistence.dao.NHSDatabaseException;
import br.org.welmeno.nhs.common.util.RunnableCoordinator;
import br.org.welmeno.nhs.common.util.StringTableUtil;
import br.org.welmeno.nhs.manager.INHSManager;
import br.org.welmeno.nhs.manager.common.controllers.DialogInfoController;
import br.org.welmeno.nhs.manager.common.controls.IModalDialog;
import br.org.welmeno.nhs.manager.common.controls.ModalDialogFactory;
import br.org.welmeno.nhs.manager.common.models.EnumDialogType;
import br.org.welmeno.nhs.manager.common.util.CSSClassHelper;
import br.org.welmeno.nhs.manager.common.util.DataFormatter;
import br.org.welmeno.nhs.manager.common.util.NobreakStatusHelper;
import br.org.welmeno.nhs.manager.model.controller.RefreshNobreakGroupController;
import br.org.welmeno.nhs.manager.model.controller.RefreshNobreakListener;
import br.org.welmeno.nhs.manager.nobreak.events.NobreakEvent;
import br.org.welmeno.nhs.manager.nobreak.events.NobreakListEvent;
import br.org.welmeno.nhs.manager.util.JavaFXUtil;

import java.io.IOException;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;

import javax.persistence.OptimisticLockException;

/**
 * Of the listener methods, only updated and current have a body; added and removed do nothing for
 * a row.
 */
public class NobreakLineControl extends HBox implements RefreshNobreakListener {
	
	/**
	 * The UPS shown in this row; it is replaced on every setModel call and identifies the row in
	 * edit, delete and updated.
	 */
	private Nobreak model;
	/**
	 * This must be assigned before setModel runs, because setModel reads the logged user's role
	 * from it.
	 */
	private INHSManager manager;
	
	@FXML
	private ProgressBar fxChargeBar;
	
	@FXML
	private Label fxChargeAutonomy;
	
	@FXML
	private Label fxUPSName;
	
	@FXML
	private Label fxModel;
	
	@FXML
	private Label fxResponsible;
	
	@FXML
	private Label fxConnection;
	
	@FXML
	private Label fxTemperature;
	
	@FXML
	private Label fxUPSStatus;
	
	@FXML
	private Button fxEdit;
	
	@FXML
	private Button fxDelete;
	
	/**
	 * The progress dialog is built lazily by shouldShowProgress and set back to null when closed,
	 * so each delete gets a new one.
	 */
	private IModalDialog loading;
	
	public NobreakLineControl(final AnchorPane parentPane) {
		final FXMLLoader fxmlLoader = JavaFXUtil.getLoader("/br/org/welmeno/nhs/manager/nobreak/views/NobreakLine.fxml");
		
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(this);
		
		try {
			fxmlLoader.load();
		} catch (final IOException exception) {
			JavaFXUtil.handleException(exception, false);
		}
		
		fxEdit.setOnAction(JavaFXUtil.createEventHandler(new EventHandler<ActionEvent>() {
			
			@Override
			public void handle(final ActionEvent event) {
				handleEdit(event);
			}
		}));
		
		fxDelete.setOnAction(JavaFXUtil.createEventHandler(new EventHandler<ActionEvent>() {
			
			@Override
			public void handle(final ActionEvent event) {
				handleDelete(event);
			}
		}));
		
		// atrelando atualizacao de notificacao quando nao-breack for visivel
		parentPane.visibleProperty().addListener(new ChangeListener<Boolean>() {

			@Override
			public void changed(final ObservableValue<? extends Boolean> observable, final Boolean valorAntigo, final Boolean valorNovo) {
				
				// When the parent pane is hidden the row stops listening for refreshes; when it is
				// shown again (BACK from the details) a row still on the screen listens again, once.
				RefreshNobreakGroupController.removeListener(NobreakLineControl.this);
				if (valorNovo && getParent() != null) {
					RefreshNobreakGroupController.addRefreshNobreakListener(NobreakLineControl.this);
				}
				
			}
		});
		
		// The row registers at once, so a new row receives refreshes before its parent's
		// visibility ever changes.
		RefreshNobreakGroupController.addRefreshNobreakListener(this);
	}
	
	/**
	 * This chains to the loading constructor first so the labels exist, then stores manager before
	 * setModel, which reads its logged user.
	 */
	public NobreakLineControl(final Nobreak nobreak, final INHSManager manager, final AnchorPane parentPane) {
		this(parentPane);
		this.manager = manager;
		setModel(nobreak);
	}

	/**
	 * Fires NobreakEvent.EDIT with the current model from the clicked button, so the event bubbles
	 * up to whichever parent handles editing.
	 */
	public void handleEdit(final ActionEvent event) {
		((Node) event.getSource()).fireEvent(
				new NobreakEvent(NobreakEvent.EDIT, model)); 
	}
	
	public void handleDelete(final ActionEvent event) {
		final IModalDialog removeNobreakPopup = ModalDialogFactory.getInstance().build("/br/org/welmeno/nhs/manager/nobreak/views/DialogRemoveNobreak.fxml", "/styles/javafx.css");
		
		// Nothing happens unless the confirmation dialog returns true.
		if (removeNobreakPopup.showDialog(true)) {
			
			shouldShowProgress(true);
			
			// The removal runs in a JavaFX Task, whose failed and succeeded callbacks run on the
			// FX application thread, so they can close the progress dialog and open other dialogs.
			final Task<Void> task = new Task<Void>() {

				@Override
				protected Void call() throws Exception {
					final NobreakGroup group = model.getGroup();
					// The model leaves its group's list before the group update, so the persisted
					// group no longer holds it.
					group.getNobreaks().remove(model);
					
					NHSController.delete(model);
					NHSController.update(group);
					
					return null;
				}

				@Override
				protected void failed() {
					shouldShowProgress(false);
					
					// Only database and optimistic lock failures get a message dialog; any other
					// failure just closes the progress dialog.
					if (getException() instanceof NHSDatabaseException || getException() instanceof OptimisticLockException) {
						IModalDialog dialog = ModalDialogFactory.getInstance().build(EnumDialogType.DIALOG_INFO);
						((DialogInfoController) dialog.getController()).setMessage(StringTableUtil.getMessageByID(StringTableUtil.OPTMINTIC_LOCK_EXCEPTION_MESSAGE_ID));
						
						dialog.showDialog(true);
					}
					
					super.failed();
				}

				@Override
				protected void succeeded() {
					// The removal event is fired from the delete button that started it and
					// carries the group and the removed UPS for the list to update.
					shouldShowProgress(false);

					((Node) event.getSource()).fireEvent(
							new NobreakListEvent(
									NobreakListEvent.REMOVE, 
									model.getGroup(), model)); 
					
					super.succeeded();
				}
			};
			
			RunnableCoordinator.executeOnce(task);
		}
	}
	
	/**
	 * Rebuilds the whole row from the given Nobreak; since it runs again on each refresh, every
	 * label is set every time, with empty text when a value is missing.
	 */
	public void setModel(final Nobreak model) {
		this.model = model;
		
		// Calculate the current autonomy of the nobreak
		final BatteryInformation mainBattery = model.getLastBattery();
		
		// These defaults hold when there is no last battery: an empty bar and a loading
		// placeholder for temperature and autonomy.
		float percentualCharge = 0.0f;
		String temperature = "<carregando... >";
		String autonomyCharge = "<carregando... >";
		String modelName = "";
		String name = "";
		String responsible = "";
		String connectionType = "";
		
		if (mainBattery != null) {
			temperature = "";
			autonomyCharge = "";
			
			if (mainBattery.getCharge() != null) {
				// The charge is cut to an integer percentage and scaled to the bar's 0..1 range,
				// so a charge of 75.6 gives 75 and a progress of 0.75.
				percentualCharge = mainBattery.getCharge().intValue() / 100f;
				
				autonomyCharge = DataFormatter.formatAutonomyRemainingCharge(mainBattery.getAutonomy(), percentualCharge);
			}
			
			if (mainBattery.getTemperature() != null) {
				temperature = DataFormatter.formatCelsius(mainBattery.getTemperature().intValue());
			}
		}
		
		if (model.getModel() != null) {
			modelName = model.getModel();
		}
		
		if (model.getName() != null) {
			name = model.getName();
		}
		
		if (model.getResponsible() != null && !model.getResponsible().equals("")) {
			responsible = model.getResponsible();
		}
		
		if (model.getConnectionType() != null) {
			connectionType = model.getConnectionType().toString();
		}
		
		fxChargeBar.setProgress(percentualCharge);
		fxChargeAutonomy.setText(autonomyCharge);
		fxUPSName.setText(name);
		fxModel.setText(modelName);
		fxResponsible.setText(responsible);
		fxConnection.setText(connectionType);
		fxTemperature.setText(temperature);
		
		// Every status class is removed and the charge bar enabled first because setModel is called
		// again on every refresh, and a stale class or an unknown status's disabled bar would stay.
		CSSClassHelper.disableClass(fxUPSStatus, "group-detail-online");
		CSSClassHelper.disableClass(fxUPSStatus, "group-detail-alert");
		CSSClassHelper.disableClass(fxUPSStatus, "group-detail-critical");
		CSSClassHelper.disableClass(fxUPSStatus, "group-detail-unknown");
		fxChargeBar.setDisable(false);
		// Set default status 
		EnumNobreakStatus status = NobreakStatusHelper.getInstance().getStatus(model);
		
		// A null status falls back to the online style without touching the status text, which
		// keeps what it last showed.
		if (status == null) {
			CSSClassHelper.enableClass(fxUPSStatus, "group-detail-online");
		} else {
			fxUPSStatus.setText(status.getStatusPriorityName());
			CSSClassHelper.enableClass(fxUPSStatus, status.getStyle());
			
			// An unknown-priority status greys out the bar and blanks the autonomy text; both are
			// reset near the top of the next call.
			if (status.getPriority() == EnumEventPriority.UNKNOWN) {
				fxChargeBar.setDisable(true);
				fxChargeAutonomy.setText("");
			} 
		}
		
		// For a read-only user, the delete button is disabled.
		if (manager.getLoggedUser().getUserRole() == EnumUserRole.READONLY) {
			CSSClassHelper.disableClass(fxEdit, "disabled");
			fxEdit.setDisable(false);
			
			fxDelete.setDisable(true);
		}
	}
	
	/**
	 * True shows the progress dialog and false closes it and drops the reference; the dialog is
	 * built on first use.
	 */
	private void shouldShowProgress(final boolean value) {
		if (loading == null) {
			loading = ModalDialogFactory.getInstance().build("/br/org/welmeno/nhs/manager/nobreak/views/loading.fxml", "/styles/javafx.css");
		}
		
		if (value) { 
			loading.showDialog(false);
		} else if (loading != null) {
			loading.closeDialog();
			loading = null;
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see br.org.welmeno.nhs.manager.model.controller.RefreshNobreakListener#added(br.org.welmeno.nhs.common.domain.nobreak.Nobreak)
	 */
	@Override
	public void added(Nobreak nobreak) {
	}

	/*
	 * (non-Javadoc)
	 * @see br.org.welmeno.nhs.manager.model.controller.RefreshNobreakListener#removed(br.org.welmeno.nhs.common.domain.nobreak.Nobreak)
	 */
	@Override
	public void removed(Nobreak nobreak) {
	}

	/*
	 * (non-Javadoc)
	 * @see br.org.welmeno.nhs.manager.model.controller.RefreshNobreakListener#updated(br.org.welmeno.nhs.common.domain.nobreak.Nobreak)
	 */
	@Override
	public void updated(Nobreak nobreak) {
		// Each row registers with the same static controller, so only updates for the UPS this row
		// shows are applied here.
		if (nobreak.equals(this.model)) {
			// The change is posted to the JavaFX application thread, where setModel may touch the
			// nodes, whatever thread delivered the update.
			Platform.runLater(new Runnable() {

				@Override
				public void run() {
					setModel(nobreak);
				}
			});
		}
	}

	/* (non-Javadoc)
	 * @see br.org.welmeno.nhs.manager.model.controller.RefreshNobreakListener#current()
	 */
	@Override
	public Nobreak current() {
		// Exposes the model this row shows through the listener interface.
		return this.model;
	}

	/**
	 * Stops receiving nobreak refresh notifications.
	 */
	public void removeListener() {
		RefreshNobreakGroupController.removeListener(this);
	}
	
}
