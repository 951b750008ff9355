/*
 * Drives the user list screen by rebuilding a VBox of UserLineControl rows and a count label from
 * a list of NHSUser in setModel. Search and the four sort buttons each query NHSController and
 * pass the result back through setModel. Rows request removal by firing UserListEvent.REMOVE,
 * which bubbles up to the VBox; there it is confirmed in a modal dialog, deleted through
 * NHSController and dropped from the model list. Adding a user opens the user dialog on a fresh
 * user, saves it and fires UserListEvent.ADD. setModel writes to injected FXML fields, so it works
 * only after FXML loading.
 */
package br.org.welmeno.nhs.manager.user.controllers;

import br.org.welmeno.nhs.common.controller.NHSController;
import br.org.welmeno.nhs.common.domain.user.EnumUserRole;
import br.org.welmeno.nhs.common.domain.user.NHSUser;
import br.org.welmeno.nhs.common.persistence.dao.NHSDatabaseException;
import br.org.welmeno.nhs.common.util.StringTableUtil;
import br.org.welmeno.nhs.manager.common.controllers.MainController;
import br.org.welmeno.nhs.manager.common.controls.IModalDialog;
import br.org.welmeno.nhs.manager.common.controls.ModalDialogFactory;
import br.org.welmeno.nhs.manager.common.util.DialogUtil;
import br.org.welmeno.nhs.manager.user.controls.UserLineControl;
import br.org.welmeno.nhs.manager.user.events.UserListEvent;
import br.org.welmeno.nhs.manager.util.JavaFXUtil;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;

public class UserConfigurationController implements Initializable{

	/**
	 * The list last given to setModel; the remove handler calls remove on it, so it must be a list
	 * that supports removal.
	 */
	private List<NHSUser> model;

	@FXML
	private VBox fxVBoxUsers;
    
    @FXML
    private Label fxUsersCount;

    @FXML
    private TextField fxSearchUser;

    @FXML
    private Button fxBtnSearch;
    
    @FXML
    private Button fxBtnAddUser;
    
    @FXML
    private Button fxBtnOrderByName;

    @FXML
    private Button fxBtnOrderByEmail;

    @FXML
    private Button fxBtnOrderByPhone;

    @FXML
    private Button fxBtnOrderByPaper;

	/**
	 * Each flag is passed as the third argument of findAllOrder on the next click of its button
	 * and is then flipped, so repeated clicks alternate it (true, false, true); the four flags
	 * change independently of each other.
	 */
	private boolean orderByName = true;
	private boolean orderByEmail = true;
	private boolean orderByPhone = true;
	private boolean orderByPaper = true;
    
    @Override
    public void initialize(URL url, ResourceBundle rb) {
    	// Registered on the row container, so REMOVE events fired from any row's delete button
    	// reach this handler as they bubble up.
    	fxVBoxUsers.addEventHandler(UserListEvent.REMOVE, new EventHandler<UserListEvent>() {
			@Override
			public void handle(UserListEvent event) {
    			try {
    	    		if(event.getEventType().equals(UserListEvent.REMOVE)){
    	    			IModalDialog removeUserPopup = ModalDialogFactory.getInstance()
    	    					.build("/br/org/welmeno/nhs/manager/user/views/DialogRemoveUser.fxml", "/styles/javafx.css");
    	    			if(removeUserPopup.showDialog(true)){
    	    				// The entry is removed from the in-memory list only after
    	    				// NHSController.delete succeeds, so a failed delete keeps the user in both.
    	    				NHSController.delete(event.getModel());
    	    				model.remove(event.getModel());
    	    			}
    	    		}
    			} catch(Exception e) {
    			    // Every failure in the removal flow, including the dialog build, is turned
    			    // into an unchecked exception carrying string 19, with the original exception
    			    // as its cause.
    			    throw new RuntimeException(StringTableUtil.getStringByID(StringTableUtil.ERROR_REMOVE_USER), e);
    			}
			}
    	});
    	
    	fxBtnSearch.setOnAction(JavaFXUtil.createEventHandler(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				handleSearch(event);
			}
		}));
    	
    	fxBtnAddUser.setOnAction(JavaFXUtil.createEventHandler(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				handleAddUser(event);
			}
		}));
    	
    	fxBtnOrderByName.setOnAction(JavaFXUtil.createEventHandler(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				handleOrderByName(event);
			}
		}));
    	
    	fxBtnOrderByEmail.setOnAction(JavaFXUtil.createEventHandler(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				handleOrderByEmail(event);
			}
		}));
    	
    	fxBtnOrderByPaper.setOnAction(JavaFXUtil.createEventHandler(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				handleOrderByPaper(event);
			}
		}));
    	
    	fxBtnOrderByPhone.setOnAction(JavaFXUtil.createEventHandler(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				handleOrderByPhone(event);
			}
		}));
    }

	public void setModel(List<NHSUser> model) {
		this.model = model;
		// The singular label is used only for exactly one user; 0 or 2 users take the plural form.
		String userCount = String.format("%d %s", model.size(),model.size() == 1 ? 
				"Usu\u00e1rio" : "Usu\u00e1rios");
		fxUsersCount.setText(userCount);
		// Old rows are cleared first so that rows from an earlier result don't stay on screen;
		// each new row gets the manager so it can compare its user with the logged-in user.
		fxVBoxUsers.getChildren().clear();
		for (NHSUser e : model) {
			UserLineControl line = new UserLineControl(e,MainController.getManager());
			fxVBoxUsers.getChildren().add(line);
		}
	}
	
	public void handleAddUser(ActionEvent event){
		try{
			IModalDialog newUserPopup = ModalDialogFactory.getInstance()
					.build("/br/org/welmeno/nhs/manager/user/views/DialogUser.fxml", "/styles/javafx.css");
	
			DialogUserController controller = (DialogUserController)newUserPopup.getController();
			// A new user starts with five empty strings and the READONLY role; the dialog
			// controller receives this object before it is saved.
			NHSUser user = new NHSUser("", "", "", "", "", EnumUserRole.READONLY);
			controller.setModel(user);
			// The user is saved and ADD is fired only when the dialog returns true; the event
			// starts at the clicked button so that its ancestors can react. NHSDatabaseException
			// shows an info dialog and fires no event, while any other exception propagates.
			if(newUserPopup.showDialog(true)){
				NHSController.save(user);
				((Node)event.getSource()).fireEvent(new UserListEvent(UserListEvent.ADD, user));
			}
		} catch(NHSDatabaseException e){
			DialogUtil.showInfoDialog(StringTableUtil.getStringByID(StringTableUtil.ERROR_ADD_USER));
		}
	}
    
	/**
	 * Example: the first click queries "NM_USUARIO" with true, and the second click with false;
	 * each result replaces the whole list through setModel.
	 */
	public void handleOrderByName(ActionEvent event){
		List<NHSUser> result = NHSController.findAllOrder(NHSUser.class, "NM_USUARIO", orderByName);
		orderByName = !orderByName;
		setModel(result);
	}
    
	public void handleOrderByEmail(ActionEvent event){
		List<NHSUser> result = NHSController.findAllOrder(NHSUser.class, "TX_EMAIL", orderByEmail);
		orderByEmail = !orderByEmail;
		setModel(result);
	}
    
	public void handleOrderByPhone(ActionEvent event){
		List<NHSUser> result = NHSController.findAllOrder(NHSUser.class, "TX_TELEFONE", orderByPhone);
		orderByPhone = !orderByPhone;
		setModel(result);
	}
    
	public void handleOrderByPaper(ActionEvent event){
		List<NHSUser> result = NHSController.findAllOrder(NHSUser.class, "ID_PERFIL", orderByPaper);
		orderByPaper = !orderByPaper;
		setModel(result);
	}
	
	public void handleSearch(ActionEvent event){
		// Surrounding spaces are trimmed before the like-match on "NM_USUARIO"; the sort flags are
		// left as they are.
		List<NHSUser> result = NHSController.findByFieldLike(NHSUser.class, "NM_USUARIO", fxSearchUser.getText().trim());
		setModel(result);
	}

}
