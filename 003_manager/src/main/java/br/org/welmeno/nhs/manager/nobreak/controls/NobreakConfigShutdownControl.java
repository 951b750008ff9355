/*
 * Edits the shutdown settings of one nobreak: the battery time, and on/off choices for log
 * recording, e-mail and SMS. setModel copies the model into the controls. Save writes the choices
 * back into the same model, persists it through NobreakDAO and fires a list update event. While
 * the pane is visible, the control listens for refreshes from RefreshNobreakGroupController.
 * updated() merges each refreshed nobreak into the form without overwriting edits the user has
 * made. The model field holds the last loaded or merged nobreak, and it is the baseline that tells
 * user edits apart from untouched fields.
 */
package br.org.welmeno.nhs.manager.nobreak.controls;

import br.org.welmeno.nhs.common.domain.nobreak.Nobreak;
import br.org.welmeno.nhs.common.domain.user.EnumUserRole;
import br.org.welmeno.nhs.common.domain.user.NHSUser;
import br.org.welmeno.nhs.common.persistence.dao.NHSDatabaseException;
import br.org.welmeno.nhs.common.persistence.dao.NobreakDAO;
import br.org.welmeno.nhs.manager.common.controllers.MainController;
import br.org.welmeno.nhs.manager.common.controls.IModalDialog;
import br.org.welmeno.nhs.manager.common.controls.ModalDialogFactory;
import br.org.welmeno.nhs.manager.common.events.HeaderEvent;
import br.org.welmeno.nhs.manager.common.events.TextMaskListener;
import br.org.welmeno.nhs.manager.common.util.CSSClassHelper;
import br.org.welmeno.nhs.manager.model.controller.RefreshNobreakGroupController;
import br.org.welmeno.nhs.manager.model.controller.RefreshNobreakListener;
import br.org.welmeno.nhs.manager.nobreak.events.NobreakEvent;
import br.org.welmeno.nhs.manager.nobreak.events.NobreakListEvent;
import br.org.welmeno.nhs.manager.util.JavaFXUtil;

import java.io.IOException;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.AnchorPane;

public class NobreakConfigShutdownControl extends AnchorPane implements RefreshNobreakListener {
	
	/**
	 * Written on the JavaFX thread by setModel and updateFields and returned by current();
	 * volatile makes each new reference visible to any other thread that reads it.
	 */
	private volatile Nobreak model;
	
	@FXML
	private TextField fxTextFieldBatteryTime;
	
	@FXML
	private ToggleGroup groupRecordLog;
	
	@FXML
	private ToggleGroup groupSendEmail;

	@FXML
	private ToggleGroup groupSendSms;
	
	@FXML
    private ToggleButton fxToggleButtonSendSmsOff;
	
	@FXML
    private ToggleButton fxToggleButtonSendSmsOn;
	
	@FXML
    private ToggleButton fxToggleButtonSendEmailOff;
	
	@FXML
    private ToggleButton fxToggleButtonSendEmailOn;
	
	@FXML
    private ToggleButton fxToggleButtonRecordLogOff;
	
	@FXML
    private ToggleButton fxToggleButtonRecordLogOn;
	
	@FXML
    private Button btnConfigPC;
	
	@FXML
    private Button btnCancel;
	
	@FXML
    private Button btnSave;
	
	@FXML
	private AnchorPane fxMainPane;
	
	public NobreakConfigShutdownControl() {
		FXMLLoader fxmlLoader = JavaFXUtil.getLoader("/br/org/welmeno/nhs/manager/nobreak/views/NobreakShutdown.fxml");
		

		// With this object as both root and controller, load() builds the view into this pane and
		// injects the @FXML fields; every line after load() depends on that injection.
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(this);

		try {
			fxmlLoader.load();
		} catch (IOException exception) {
			JavaFXUtil.handleException(new RuntimeException("ERRO DE SISTEMA"), false);
		}
		
		// Refresh updates are received only while the main pane is shown: becoming visible
		// registers this control and becoming hidden unregisters it.
		fxMainPane.visibleProperty().addListener(new ChangeListener<Boolean>(){

			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean valorAntigo, Boolean valorNovo) {
				if(valorNovo){
					RefreshNobreakGroupController.addRefreshNobreakListener(NobreakConfigShutdownControl.this);
				}else{
					RefreshNobreakGroupController.removeListener(NobreakConfigShutdownControl.this);
				}
			}
		});
		
		// These user-data strings are what handleBtSaveConfigShutdown and updateFields compare
		// against, so the two sides must stay identical.
		this.fxToggleButtonRecordLogOn.setUserData("RECORD_LOG_ON");
		this.fxToggleButtonRecordLogOff.setUserData("RECORD_LOG_OFF");
		
		this.fxToggleButtonSendEmailOff.setUserData("SEND_EMAIL_OFF");
		this.fxToggleButtonSendEmailOn.setUserData("SEND_EMAIL_ON");
		
		this.fxToggleButtonSendSmsOff.setUserData("SEND_SMS_OFF");
		this.fxToggleButtonSendSmsOn.setUserData("SEND_SMS_ON");
		
		this.fxTextFieldBatteryTime.textProperty().addListener(new TextMaskListener(fxTextFieldBatteryTime,"#########"));
		
		initHandlers();
	}
	
	private void initHandlers() {
		btnConfigPC.setOnAction(JavaFXUtil.createEventHandler(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				handleBtnConfigPC(event);
			}
		}));

		btnCancel.setOnAction(JavaFXUtil.createEventHandler(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				handleBtCancel(event);
			}
		}));

		btnSave.setOnAction(JavaFXUtil.createEventHandler(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				handleBtSaveConfigShutdown(event);
			}
		}, false));
	}

	public void setModel(Nobreak model) {
		this.model = model;

		initFields(model);
	}
	
	/**
	 * Asks for confirmation before leaving. Only a true answer from the dialog fires
	 * HeaderEvent.BACK from the clicked node, so it bubbles up to its ancestors; otherwise the
	 * form stays as it is.
	 */
	public void handleBtCancel(ActionEvent evt) {
		IModalDialog exitDialog = 
				ModalDialogFactory.getInstance().build(
												"/br/org/welmeno/nhs/manager/user/views/DialogExit.fxml",
												"/styles/javafx.css");
		exitDialog.setMessage("Suas alterações serão descartadas. Deseja continuar?");
		boolean userOption = exitDialog.showDialog(true);
		if(userOption){
		
		((Node) evt.getSource()).fireEvent(new HeaderEvent(HeaderEvent.BACK));
		}
	}
	
	public void handleBtnConfigPC(ActionEvent evt) {
		((Node) evt.getSource()).fireEvent(new NobreakEvent(NobreakEvent.SHOW_COMPUTER_CONFIGURATIONS, model));
	}
	
	/**
	 * Validates the battery time, reads each toggle group's selection through its user data, then
	 * updates the model, persists it and shows a success or failure dialog.
	 */
	public void handleBtSaveConfigShutdown(ActionEvent evt) {
		boolean bRecorLog = false;
		boolean bSendEmail = false;
		boolean bSendSms = false;
		// The failure style is cleared first, so a previous failed attempt does not stay marked
		// after a valid save.
		CSSClassHelper.disableClass(fxTextFieldBatteryTime, CSSClassHelper.VALIDATION_FAILED_CLASS);
		if(fxTextFieldBatteryTime.getText().isEmpty() || fxTextFieldBatteryTime.getText() == null){
			CSSClassHelper.enableClass(fxTextFieldBatteryTime, CSSClassHelper.VALIDATION_FAILED_CLASS);		
			return;
		}
		// Text such as "120" gives time = 120; an empty field has already returned above.
		int time = Integer.parseInt(fxTextFieldBatteryTime.getText());
		
		if(groupRecordLog.getSelectedToggle() != null){
			String recordLog = (String) groupRecordLog.getSelectedToggle().getUserData();
			// A selected toggle without user data stops the save without any message.
			if(recordLog == null){
				return;
			}

			if(recordLog.equals("RECORD_LOG_ON")){
				bRecorLog = true;
			}else if(recordLog.equals("RECORD_LOG_OFF")){
				bRecorLog = false;
			}
		}
		
		if(groupSendEmail.getSelectedToggle() != null){
			String sendEmail = (String) groupSendEmail.getSelectedToggle().getUserData();
			if(sendEmail == null){
				return;
			}
			if(sendEmail.equals("SEND_EMAIL_ON")){
				bSendEmail = true;
			}else if(sendEmail.equals("SEND_EMAIL_OFF")){
				bSendEmail = false;
			}
		}
		
		if(groupSendSms.getSelectedToggle() != null){
			String sendSms = (String) groupSendSms.getSelectedToggle().getUserData();
			if(sendSms == null){
				return;
			}
			
			if(sendSms.equals("SEND_SMS_ON")){
				bSendSms = true;
			}else if(sendSms.equals("SEND_SMS_OFF")){
				bSendSms = false;
			}
			model.setShutdownBatteryTime(time);
			model.setShutdownEmailSend(bSendEmail);
			model.setShutdownSmsSend(bSendSms);
			model.setShutdownLogRecord(bRecorLog);
		
			try{
				// Only a successful database update fires the list UPDATE event and clears the
				// highlights; an NHSDatabaseException skips both and shows the failure dialog
				// instead.
				NobreakDAO.updateNobreak(model, NobreakDAO.TYPE_UPDADE_CFG_SHUTDOWN);
				((Node) evt.getSource()).fireEvent(new NobreakListEvent(NobreakListEvent.UPDATE, model.getGroup(), model));
				resetStyle();
				IModalDialog successDialog = ModalDialogFactory.getInstance().build(
						"/br/org/welmeno/nhs/manager/nobreak/views/DialogNobreakSaveSuccess.fxml",
						"/styles/javafx.css");
				successDialog.showDialog(true);
			
			}catch(NHSDatabaseException e){

				IModalDialog failedDialog = ModalDialogFactory.getInstance().build(
						"/br/org/welmeno/nhs/manager/nobreak/views/DialogNobreakSaveFailed.fxml",
						"/styles/javafx.css");
				failedDialog.showDialog(true);
			}
		}
	}
	
	/**
	 * Clears the inline highlight styles that updateFields and fillReadWriteFields apply to show
	 * conflicting remote changes.
	 */
	private void resetStyle() {
		fxToggleButtonSendEmailOn.setStyle("");
		fxToggleButtonSendEmailOff.setStyle("");
		fxToggleButtonSendSmsOn.setStyle("");
		fxToggleButtonSendSmsOff.setStyle("");
		fxToggleButtonRecordLogOn.setStyle("");
		fxToggleButtonRecordLogOff.setStyle("");
		fxTextFieldBatteryTime.setStyle("");
	}

	/**
	 * Also ensures each toggle group has a selection, which updateFields relies on when it reads
	 * getSelectedToggle().getUserData().
	 */
	private void initFields(Nobreak model) {
		resetStyle();
		
		if(model.isShutdownEmailSend()){
			fxToggleButtonSendEmailOn.setSelected(true);
		}else{
			fxToggleButtonSendEmailOff.setSelected(true);
		}
		
		if(model.isShutdownLogRecord()){
			fxToggleButtonRecordLogOn.setSelected(true);
		}else{
			fxToggleButtonRecordLogOff.setSelected(true);
		}
		
		if(model.isShutdownSmsSend()){
			fxToggleButtonSendSmsOn.setSelected(true);
		}else{
			fxToggleButtonSendSmsOff.setSelected(true);
		}
		
		
		// A stored time of zero or less is shown as an empty field; for example, 0 shows "" and 30
		// shows "30".
		fxTextFieldBatteryTime.setText((model.getShutdownBatteryTime() <=0)?"":String.valueOf(model.getShutdownBatteryTime()));
		
		NHSUser loggedIn = MainController.getManager().getLoggedUser();
		EnumUserRole loggedUserRole = loggedIn.getUserRole();
		
		// A READONLY user cannot edit any field or use Config PC, Cancel or Save.
		fxToggleButtonRecordLogOn.setDisable(loggedUserRole == EnumUserRole.READONLY);
		fxToggleButtonRecordLogOff.setDisable(loggedUserRole == EnumUserRole.READONLY);
		fxToggleButtonSendEmailOff.setDisable(loggedUserRole == EnumUserRole.READONLY);
		fxToggleButtonSendEmailOn.setDisable(loggedUserRole == EnumUserRole.READONLY);
		fxToggleButtonSendSmsOff.setDisable(loggedUserRole == EnumUserRole.READONLY);
		fxToggleButtonSendSmsOn.setDisable(loggedUserRole == EnumUserRole.READONLY);
		fxTextFieldBatteryTime.setDisable(loggedUserRole == EnumUserRole.READONLY);
		btnConfigPC.setDisable(loggedUserRole == EnumUserRole.READONLY);
		btnCancel.setDisable(loggedUserRole == EnumUserRole.READONLY);
		btnSave.setDisable(loggedUserRole == EnumUserRole.READONLY);
		
	}

	/**
	 * Performs a three-way merge per setting, comparing the old model, the on-screen selection and
	 * the incoming nobreak. If the user has not touched a setting and the incoming value differs,
	 * the selection follows it. If the user changed it and the incoming value now equals the
	 * user's choice, that button is highlighted. Example: the model has e-mail off, the user
	 * picked ON, and the update has e-mail on, so the ON button turns red. The baseline is
	 * replaced at the end, so the next refresh compares against this one.
	 */
	private void updateFields(Nobreak updatedNobreak) {
		
		if(model.isShutdownEmailSend() == groupSendEmail.getSelectedToggle().getUserData().equals("SEND_EMAIL_ON") && model.isShutdownEmailSend() != updatedNobreak.isShutdownEmailSend()){
			if(updatedNobreak.isShutdownEmailSend()){
				groupSendEmail.selectToggle(fxToggleButtonSendEmailOn);
			}else{
				groupSendEmail.selectToggle(fxToggleButtonSendEmailOff);
			}
		}else if(model.isShutdownEmailSend() != groupSendEmail.getSelectedToggle().getUserData().equals("SEND_EMAIL_ON") && updatedNobreak.isShutdownEmailSend() == groupSendEmail.getSelectedToggle().getUserData().equals("SEND_EMAIL_ON") && model.isShutdownEmailSend() != updatedNobreak.isShutdownEmailSend()){
			if(updatedNobreak.isShutdownEmailSend()){
				fxToggleButtonSendEmailOn.setStyle("-fx-text-fill: #CC0000");
			}else{
				fxToggleButtonSendEmailOff.setStyle("-fx-text-fill: #CC0000");
			}
		}
		
		if(model.isShutdownSmsSend() == groupSendSms.getSelectedToggle().getUserData().equals("SEND_SMS_ON") && model.isShutdownSmsSend() != updatedNobreak.isShutdownSmsSend()){
			if(updatedNobreak.isShutdownSmsSend()){
				groupSendSms.selectToggle(fxToggleButtonSendSmsOn);
			}else{
				groupSendSms.selectToggle(fxToggleButtonSendSmsOff);
			}
		}else if(model.isShutdownSmsSend() != groupSendSms.getSelectedToggle().getUserData().equals("SEND_SMS_ON") && updatedNobreak.isShutdownSmsSend() == groupSendSms.getSelectedToggle().getUserData().equals("SEND_SMS_ON") && model.isShutdownSmsSend() != updatedNobreak.isShutdownSmsSend()){
			if(updatedNobreak.isShutdownSmsSend()){
				fxToggleButtonSendSmsOn.setStyle("-fx-text-fill: #CC0000");
			}else{
				fxToggleButtonSendSmsOff.setStyle("-fx-text-fill: #CC0000");
			}
		}
		
		if(model.isShutdownLogRecord() == groupRecordLog.getSelectedToggle().getUserData().equals("RECORD_LOG_ON") && model.isShutdownLogRecord() != updatedNobreak.isShutdownLogRecord()){
			if(updatedNobreak.isShutdownLogRecord()){
				groupRecordLog.selectToggle(fxToggleButtonRecordLogOn);
			}else{
				groupRecordLog.selectToggle(fxToggleButtonRecordLogOff);
			}
		}else if(model.isShutdownLogRecord() != groupRecordLog.getSelectedToggle().getUserData().equals("RECORD_LOG_ON") && updatedNobreak.isShutdownLogRecord() == groupRecordLog.getSelectedToggle().getUserData().equals("RECORD_LOG_ON") && model.isShutdownLogRecord() != updatedNobreak.isShutdownLogRecord()){
			if(updatedNobreak.isShutdownLogRecord()){
				fxToggleButtonRecordLogOn.setStyle("-fx-text-fill: #CC0000");
			}else{
				fxToggleButtonRecordLogOff.setStyle("-fx-text-fill: #CC0000");
			}
		}
		
		fillReadWriteFields(model, updatedNobreak);
		
		// This must run after fillReadWriteFields, which still needs the previous model as its
		// baseline.
		model = updatedNobreak;
	}
	
	/**
	 * Each of these handlers reselects its own button. In a ToggleGroup, clicking the selected
	 * button would otherwise deselect it and leave the group with no choice.
	 */
	public void handleRecordOn(ActionEvent event){
		this.fxToggleButtonRecordLogOn.setSelected(true);
	}
	
	public void handleRecordOff(ActionEvent event){
		this.fxToggleButtonRecordLogOff.setSelected(true);
	}

	public void handleSendEmailOn(ActionEvent event){
		this.fxToggleButtonSendEmailOn.setSelected(true);
	}
	
	public void handleSendEmailOff(ActionEvent event){
		this.fxToggleButtonSendEmailOff.setSelected(true);
	}
	
	public void handleSendSmsOn(ActionEvent event){
		this.fxToggleButtonSendSmsOn.setSelected(true);
	}
	
	public void handleSendSmsOff(ActionEvent event){
		this.fxToggleButtonSendSmsOff.setSelected(true);
	}
	
	/**
	 * Only updates to the shown nobreak affect this form, so additions and removals are ignored.
	 */
	@Override
	public void added(Nobreak nobreak) {}

	@Override
	public void removed(Nobreak nobreak) {}

	@Override
	public void updated(Nobreak nobreak) {
		if(nobreak == null){
			return;
		}

		// updateFields changes controls, so the work is queued onto the JavaFX application thread,
		// whatever thread delivered the update.
		Platform.runLater(
				new Runnable() {
					@Override
					public void run() {
						updateFields(nobreak);
					}
				});

	}

	@Override
	public Nobreak current() {
		return model;
	}
	
	/**
	 * Applies the same merge to the battery-time text, using the same empty-for-zero-or-less
	 * conversion as initFields. Example: the baseline is 10 and the update is 20. If the field
	 * shows "10", it becomes "20". If the user typed "15", the field keeps "15" and turns red. If
	 * the user typed "20", nothing changes.
	 */
	private void fillReadWriteFields(Nobreak currentNobreak,
			Nobreak updatedNobreak) {
		
		String current = (currentNobreak.getShutdownBatteryTime() <=0)?"":String.valueOf(currentNobreak.getShutdownBatteryTime());
		String updated = (updatedNobreak.getShutdownBatteryTime() <=0)?"":String.valueOf(updatedNobreak.getShutdownBatteryTime());
		
		if (!current.equals(fxTextFieldBatteryTime.getText())) {
			if (!updated.equals(fxTextFieldBatteryTime.getText())) {
				if (!updated.equals(current)) {
					fxTextFieldBatteryTime.setStyle("-fx-text-fill: #CC0000");
				}
			}
		} else if (!updated.equals(current)) {
			fxTextFieldBatteryTime.setText(updated);
		}
	}
}
