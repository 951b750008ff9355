/*
 * Renders one user as an HBox row loaded from UserLine.fxml, with the row as both root and
 * controller, showing the user's name, email, phone and role. Edit opens the user dialog on this
 * row's NHSUser and, if confirmed, saves it in a Task run through RunnableCoordinator while a
 * loading dialog is open. It then fires UserListEvent.UPDATE or shows an error message. Delete
 * only fires UserListEvent.REMOVE and leaves the confirmation and the database work to an
 * ancestor. The logged-in user from INHSManager decides which buttons are usable.
 */
package br.org.welmeno.nhs.manager.user.controls;

import br.org.welmeno.nhs.common.controller.NHSController;
import br.org.welmeno.nhs.common.domain.user.EnumUserRole;
import br.org.welmeno.nhs.common.domain.user.NHSUser;
import br.org.welmeno.nhs.common.util.RunnableCoordinator;
import br.org.welmeno.nhs.common.util.StringTableUtil;
import br.org.welmeno.nhs.manager.INHSManager;
import br.org.welmeno.nhs.manager.common.controls.IModalDialog;
import br.org.welmeno.nhs.manager.common.controls.ModalDialogFactory;
import br.org.welmeno.nhs.manager.common.util.CSSClassHelper;
import br.org.welmeno.nhs.manager.common.util.DialogUtil;
import br.org.welmeno.nhs.manager.user.controllers.DialogUserController;
import br.org.welmeno.nhs.manager.user.events.UserListEvent;
import br.org.welmeno.nhs.manager.util.JavaFXUtil;

import java.io.IOException;

import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

import javax.persistence.OptimisticLockException;

public class UserLineControl extends HBox{

	private INHSManager manager;
	private NHSUser model;
	
	@FXML
	private Label fxName;
	@FXML
	private Label fxEmail;
	@FXML
	private Label fxPhone;
	@FXML
	private Label fxRole;
	
	@FXML
	private Button fxEdit;
	@FXML
	private Button fxDelete;
	
	private IModalDialog loading;
	
	/**
	 * The FXML must load before the handlers are attached, because fxEdit and fxDelete are null
	 * until injection; manager is set before setModel because setModel reads the logged-in user.
	 * IOException is rethrown unchecked.
	 */
	public UserLineControl(NHSUser model,INHSManager manager){
		FXMLLoader fxmlLoader = JavaFXUtil.getLoader("/br/org/welmeno/nhs/manager/user/views/UserLine.fxml");
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(this);
		
		try {
			fxmlLoader.load();
		} catch (IOException exception) {
			throw new RuntimeException(exception);
		}
		
		fxEdit.setOnAction(JavaFXUtil.createEventHandler(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				handleEdit(event);
			}
		}));
		
		fxDelete.setOnAction(JavaFXUtil.createEventHandler(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				handleDelete(event);
			}
		}));
		
		this.manager = manager;
		setModel(model);
	}
	
	private void setModel(NHSUser model){
		this.model = model;
		fxEmail.setText(model.getEmail());
		fxName.setText(model.getName());
		fxPhone.setText(model.getPhone());
		fxRole.setText(model.getUserRole().getDescription());
		
		// On the logged-in user's own row, the helper is applied with "disabled" to both buttons
		// and only delete is disabled; otherwise a READONLY viewer gets both disabled. getId must
		// be non-null here.
		if(this.model.getId().equals(manager.getLoggedUser().getId())){
			CSSClassHelper.disableClass(fxEdit, "disabled");
			CSSClassHelper.disableClass(fxDelete, "disabled");
			fxDelete.setDisable(true);
		}else if(manager.getLoggedUser().getUserRole() == EnumUserRole.READONLY){
			fxEdit.setDisable(true);
			fxDelete.setDisable(true);
		}
	}
	
	public void handleEdit(final ActionEvent event){
		final IModalDialog editUserPopup = ModalDialogFactory.getInstance()
				.build("/br/org/welmeno/nhs/manager/user/views/DialogUser.fxml", "/styles/javafx.css");

		DialogUserController controller = (DialogUserController)editUserPopup.getController();
		controller.setModel(model);
		// Only a true result from the dialog leads to a save; any other result leaves the method
		// with nothing saved.
		if(editUserPopup.showDialog(true)){
			
			this.shouldShowProgress(true);
			
			// Task calls succeeded and failed on the JavaFX application thread, so both may close
			// dialogs and fire events.
			Task<Void> task = new Task<Void>() {
				@Override
				protected Void call() throws Exception {
					NHSController.save(model);
					return null;
				}
				
				@Override
				protected void succeeded() {
					super.succeeded();
					
					// The loading dialog is closed before UPDATE is fired, and on failure before
					// the message dialog is shown.
					UserLineControl.this.shouldShowProgress(false);
					
					((Node)event.getSource()).fireEvent(new UserListEvent(UserListEvent.UPDATE, model));
				}
				
				@Override
				protected void failed() {
					super.failed();
					
					UserLineControl.this.shouldShowProgress(false);
					
					String message = null;
					Exception e = (Exception) this.getException();
					// A concurrent-modification failure gets its own message; any other failure
					// gets the generic edit-user message.
					if(e instanceof OptimisticLockException){
						message = StringTableUtil.getMessageByID(StringTableUtil.OPTMINTIC_LOCK_EXCEPTION_MESSAGE_ID);
					}else{
						message = StringTableUtil.getMessageByID(StringTableUtil.ERROR_EDIT_USER);
					}
					
					DialogUtil.showInfoDialog(message);
				}
			};
			
			RunnableCoordinator.executeOnce(task);
		}
	}
	
	/**
	 * No confirmation here; the REMOVE handler on an ancestor asks and deletes.
	 */
	public void handleDelete(ActionEvent event){
		((Node)event.getSource()).fireEvent(new UserListEvent(UserListEvent.REMOVE, model));
	}

	/**
	 * The loading dialog is built lazily and set to null after closing, so each progress display
	 * uses a newly built dialog; unlike the edit dialog, it is shown with false.
	 */
	private void shouldShowProgress(boolean value){
		if(loading == null){
			loading = ModalDialogFactory.getInstance()
					.build("/br/org/welmeno/nhs/manager/nobreak/views/loading.fxml", "/styles/javafx.css");
		}

		if(value)
			loading.showDialog(false);
		else if(loading!=null){
			loading.closeDialog();
			loading = null;
		}
	}

}
