/*
 * Lets the user edit one nobreak's notification settings. setModel sorts each
 * NotificationConfiguration into the critical, alert or information box as an
 * EventConfigurationLineControl row. Save copies every row's checkboxes back into those same
 * objects, then persists the whole list. Cancel, and a save that succeeds, both fire
 * HeaderEvent.BACK from the clicked button. While the pane is visible the controller is registered
 * as a nobreak refresh listener, and current() reports the nobreak given to setModel; a removal
 * notice clears it and sends the view back to the map.
 */
package br.org.welmeno.nhs.manager.event.controllers;

import br.org.welmeno.nhs.common.controller.NHSController;
import br.org.welmeno.nhs.common.domain.nobreak.Nobreak;
import br.org.welmeno.nhs.common.domain.notification.EnumEventPriority;
import br.org.welmeno.nhs.common.domain.notification.NotificationConfiguration;
import br.org.welmeno.nhs.manager.common.controllers.DialogInfoController;
import br.org.welmeno.nhs.manager.common.controls.IModalDialog;
import br.org.welmeno.nhs.manager.common.controls.ModalDialogFactory;
import br.org.welmeno.nhs.manager.common.events.HeaderEvent;
import br.org.welmeno.nhs.manager.common.models.EnumDialogType;
import br.org.welmeno.nhs.manager.event.controls.EventConfigurationLineControl;
import br.org.welmeno.nhs.manager.model.controller.RefreshNobreakGroupController;
import br.org.welmeno.nhs.manager.model.controller.RefreshNobreakListener;
import br.org.welmeno.nhs.manager.nobreak.controllers.NobreakGraphsController;
import br.org.welmeno.nhs.manager.util.JavaFXUtil;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Classe responsavel pela configuracao dos eventos de um nobreak
 */
public class NobreakEventsController implements Initializable,RefreshNobreakListener {
	
	// ******************
	// Declaracoes privadas
	// ******************
	
	private static Logger logger = LoggerFactory
			.getLogger(NobreakGraphsController.class);

	/**
	 * The list passed to setModel, kept by reference; handleBtSave changes its elements through
	 * the rows and saves it, so setModel must have run before Save is pressed.
	 */
	private List<NotificationConfiguration> model;
	private Nobreak nobreak;
	
	// ******************
	// Elementos da view
	// ******************
	@FXML
	private AnchorPane fxNobreakEventsAnchor;
	@FXML
	private VBox fxVBoxAlert;
	@FXML
	private VBox fxVBoxCritical;
	@FXML
	private VBox fxVBoxInformation;
	@FXML
	private Button fxCancelButton;
	@FXML
	private Button fxSaveButton;
	
	// ******************
	// Metodos herdados
	// ******************
	@Override
	public void initialize(URL url, ResourceBundle rb) {
		
		fxCancelButton.setOnAction(JavaFXUtil
				.createEventHandler(new EventHandler<ActionEvent>() {
					@Override
					public void handle(ActionEvent event) {
						handleBtCancel(event);
					}
				}, false));
		
		fxSaveButton.setOnAction(JavaFXUtil
				.createEventHandler(new EventHandler<ActionEvent>() {
					@Override
					public void handle(ActionEvent event) {
						handleBtSave(event);
					}
				}, false));

		// The controller is a refresh listener only while this pane is shown: it is added when
		// visible turns true and removed when it turns false, so a hidden screen gets no removal
		// callbacks.
		fxNobreakEventsAnchor.visibleProperty().addListener(
				new ChangeListener<Boolean>() {
					@Override
					public void changed(
							ObservableValue<? extends Boolean> observable,
							Boolean valorAntigo, Boolean valorNovo) {
						if (valorNovo) {
							RefreshNobreakGroupController.addRefreshNobreakListener(NobreakEventsController.this);
						} else {
							RefreshNobreakGroupController.removeListener(NobreakEventsController.this);
						}
					}
				});
	}
		
		/**
		 * Clears all three boxes before filling them, so calling setModel again replaces the rows
		 * instead of adding to them.
		 */
		public void setModel(List<NotificationConfiguration> model, Nobreak nobreak){
				this.model = model;
				this.nobreak = nobreak;
				fxVBoxAlert.getChildren().clear();
				fxVBoxCritical.getChildren().clear();
				fxVBoxInformation.getChildren().clear();
			
				// The first check that matches wins. CRITICAL goes to the critical box and ALERT
				// to the alert box. Every other priority, null included, goes to the information
				// box. Each row wraps the same configuration object that is in the model list.
				for (NotificationConfiguration e : model) {
					EventConfigurationLineControl line = new EventConfigurationLineControl(e);
					if(e.getEvent().getPriority() == EnumEventPriority.CRITICAL){
						fxVBoxCritical.getChildren().add(line);
					}
					else if(e.getEvent().getPriority() == EnumEventPriority.ALERT){
						fxVBoxAlert.getChildren().add(line);
					}
					else{
						fxVBoxInformation.getChildren().add(line);
					}
				}	
		}
		
		public void handleBtCancel(ActionEvent event) {
			((Node) event.getSource()).fireEvent(new HeaderEvent(HeaderEvent.BACK));
		}
		
		/**
		 * The casts hold because setModel clears these boxes and then adds only
		 * EventConfigurationLineControl rows. All three boxes are written back before the save, so
		 * the list holds the user's latest choices.
		 */
		public void handleBtSave(ActionEvent event) {
			for(Node n : fxVBoxAlert.getChildren()){
				EventConfigurationLineControl controller = (EventConfigurationLineControl)n;
				controller.updateModel();
			}
			for(Node n : fxVBoxCritical.getChildren()){
				EventConfigurationLineControl controller = (EventConfigurationLineControl)n;
				controller.updateModel();
			}
			for(Node n : fxVBoxInformation.getChildren()){
				EventConfigurationLineControl controller = (EventConfigurationLineControl)n;
				controller.updateModel();
			}
			
			// On success, an info dialog is shown and then BACK is fired. On any exception, only
			// the error dialog is shown and the screen stays open, with the edited values still in
			// the model objects.
			try{
				NHSController.save(model);
				IModalDialog dialog = ModalDialogFactory.getInstance().build(EnumDialogType.DIALOG_INFO);
				DialogInfoController dialogInfo = (DialogInfoController) dialog.getController();
				dialogInfo.setMessage("CONFIGURAÇÕES SALVAS COM SUCESSO.");
				dialog.showDialog(true);
				((Node) event.getSource()).fireEvent(new HeaderEvent(HeaderEvent.BACK));
			}
			catch(Exception e){
				IModalDialog dialog = ModalDialogFactory.getInstance().build(EnumDialogType.DIALOG_INFO);
				DialogInfoController dialogInfo = (DialogInfoController) dialog.getController();
				dialogInfo.setMessage("ERRO AO SALVAR CONFIFURÇÕES!");
				dialog.showDialog(true);
			}
		}
		
		@Override
		public void added(Nobreak nobreak) {
		}

		@Override
		public void removed(final Nobreak nobreakRemoved) {
			// Any non-null argument starts the removal handling, whichever nobreak it names. The
			// work is posted with Platform.runLater so that the logging, the event and the dialog
			// run on the JavaFX application thread.
			if (nobreakRemoved != null) // foi removido
				Platform.runLater(new Runnable() {
					@Override
					public void run() {
						logger.warn(String.format("Nobreak (%d) inexistente.",
								nobreakRemoved.getId()));
						// Cleared before navigating, so current() returns null from now on.
						nobreak = null;
						fxNobreakEventsAnchor.fireEvent(new HeaderEvent(HeaderEvent.MAPA));
						IModalDialog dialog = ModalDialogFactory.getInstance()
								.build(EnumDialogType.DIALOG_INFO);
						((DialogInfoController) dialog.getController())
								.setMessage("Nobreak removido por outro usuário.");
						dialog.showDialog(true);
					}
				});
		}

		@Override
		public void updated(Nobreak nobreak) {
			
		}
		
		@Override
		public Nobreak current() {
			return nobreak;
		}

}
