/*
 * Backs the notification settings screen. setModel fills the SMTP and SMS fields and the lists of
 * notification e-mails and phones from an EmailConfiguration and an SMSConfiguration, and keeps
 * both objects as shared state. handleSave validates each section, copies the fields into its
 * object and persists it. handleCancel reloads both objects from their DAOs. Adding or removing a
 * target changes the in-memory list and persists it in an NHSTask, then rebuilds the list. The
 * test buttons send a real e-mail or SMS with the values on screen. setModel must run before save,
 * add or remove, because those paths dereference both configuration objects.
 */
package br.org.welmeno.nhs.manager.notification.controllers;

import br.org.welmeno.nhs.common.communication.email.EmailSender;
import br.org.welmeno.nhs.common.communication.rest.EnumServiceResult;
import br.org.welmeno.nhs.common.controller.NHSController;
import br.org.welmeno.nhs.common.domain.notification.EmailConfiguration;
import br.org.welmeno.nhs.common.domain.notification.EnumEmailSecurity;
import br.org.welmeno.nhs.common.domain.notification.INotificationTarget;
import br.org.welmeno.nhs.common.domain.notification.NotificationEmail;
import br.org.welmeno.nhs.common.domain.notification.NotificationPhone;
import br.org.welmeno.nhs.common.domain.notification.SMSConfiguration;
import br.org.welmeno.nhs.common.persistence.dao.EmailConfigurationDAO;
import br.org.welmeno.nhs.common.persistence.dao.SMSConfigurationDAO;
import br.org.welmeno.nhs.manager.common.communication.MonitorSocketConnector;
import br.org.welmeno.nhs.manager.common.controllers.DialogInfoController;
import br.org.welmeno.nhs.manager.common.controls.IModalDialog;
import br.org.welmeno.nhs.manager.common.controls.ModalDialogFactory;
import br.org.welmeno.nhs.manager.common.events.TextLengthListener;
import br.org.welmeno.nhs.manager.common.events.TextMaskListener;
import br.org.welmeno.nhs.manager.common.models.EnumDialogType;
import br.org.welmeno.nhs.manager.common.util.DataValidator;
import br.org.welmeno.nhs.manager.notification.controls.NotificationTargetControl;
import br.org.welmeno.nhs.manager.notification.events.NotificationTargetEvent;
import br.org.welmeno.nhs.manager.util.JavaFXUtil;
import br.org.welmeno.nhs.manager.util.NHSTask;

import com.sun.mail.smtp.SMTPSendFailedException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.TextField;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;

import javax.mail.AuthenticationFailedException;
import javax.mail.MessagingException;
import javax.mail.internet.InternetAddress;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NotificationConfigurationController implements Initializable {
	/**
	 * Written to only when the SMTP test task fails, to record that the test e-mail could not be
	 * sent.
	 */
	private static Logger logger = LoggerFactory.getLogger(NotificationConfigurationController.class);
	/**
	 * Model behind the SMTP section and the notification e-mail list. After setModel it is never
	 * null. updateModelEmailConfig and the add and remove handlers change it before it is saved.
	 */
	private EmailConfiguration emailConfig;
	/**
	 * Model behind the SMS section and the notification phone list. It follows the same rules as
	 * emailConfig: non-null after setModel and changed in place before saving.
	 */
	private SMSConfiguration smsConfig;
	/**
	 * Result text of the SMTP test. The task's call sets it on success and failed sets it on
	 * error, then completed() puts it in the result dialog.
	 */
	private String mailSentMessage = "";
	/**
	 * Result text of the SMS test. Only the task's call writes it, and completed() reads it after
	 * a successful run.
	 */
	private String smsSentMessage = "";
	
	/**
	 * Groups the auth enabled and disabled buttons. The listener set up in initialize keeps one of
	 * them selected at all times.
	 */
	@FXML
    private ToggleGroup fxSMTPToggleAuth;
	@FXML
	private ToggleButton fxSMTPToggleAuthEnabled;
    @FXML
    private ToggleButton fxSMTPToggleAuthDisabled;
    
    @FXML
    private TextField fxSMTPHostname;
    @FXML
    private TextField fxSMTPPort;
    @FXML
    private ComboBox<EnumEmailSecurity> fxSMTPSSL;
    @FXML
    private TextField fxSMTPSender;
 
    @FXML
	private TextField fxSMTPUsername;
    @FXML
	private PasswordField fxSMTPPassword;
	@FXML
	private TextField fxSMTPTestTarget;

    @FXML
    private VBox fxVBoxEmails;

	@FXML
	private TextField fxSMSHostname;
	@FXML
	private TextField fxSMSPort;
	/**
	 * Stored as the configuration's serial port and passed as the modem port when a test SMS is
	 * sent.
	 */
	@FXML
	private TextField fxSMSModemPort;
	@FXML
	private TextField fxSMSTestTarget;
	
	@FXML
    private VBox fxVBoxPhones;
	
	@FXML
    private Label fxSMTPToggleAuthErrorMsg;
	@FXML
    private Label fxSMTPHostnameErrorMsg;
	@FXML
    private Label fxSMTPPortErrorMsg;
	@FXML
    private Label fxSMTPSenderErrorMsg;
	@FXML
	private Label fxSMTPUsernameErrorMsg;
	@FXML
	private Label fxSMTPPasswordErrorMsg;
	@FXML
	private Label fxSMTPTestTargetErrorMsg;
	@FXML
    private Label fxSMSToggleAuthErrorMsg;
    @FXML
    private Label fxSMSHostnameErrorMsg;
    @FXML
    private Label fxSMSPortErrorMsg;
    @FXML
    private Label fxSMSModemPortErrorMsg;
    @FXML
    private Label fxSMSTestTargetErrorMsg;

    @FXML
    private Button fxTestSMSButton;
    /**
     * Holds the SMS progress indicator. It is shown in place of fxTestSMSButton while a test runs.
     */
    @FXML
    private VBox fxSMSLoading;
    @FXML
	private Button fxTestSMTPButton;
    @FXML
    private Button btnNewEmail;
    @FXML
    private Button btnNewPhone;
    @FXML
    private Button btnCancel;
    @FXML
    private Button btnSave;

    /**
     * Holds the SMTP progress indicator. It is shown in place of fxTestSMTPButton while a test
     * runs.
     */
    @FXML
    private VBox fxSMTPLoading;
   
    @FXML
    private ProgressIndicator fxSMSProgressIndicator;
    
    @FXML
    private ProgressIndicator fxSMTPProgressIndicator;
    
    @FXML
    private AnchorPane fxNotificationConfigurationAnchorPane;
    
    /**
     * The SMTP test currently running. It is kept so the visibility listener in initHandlers can
     * cancel it, and each new test replaces it.
     */
    private NHSTask EmailTask;
    
    /**
     * The SMS test currently running. It is kept for the same cancel-on-hide handling as
     * EmailTask.
     */
    private NHSTask SMSTask;
    
    /**
     * Loading dialog that shouldShowProgress builds on demand and shows. Closing it sets the field
     * back to null, so the next call builds a new one.
     */
    private IModalDialog loading;
  
	@Override
	public void initialize(URL fxmlFileLocation, ResourceBundle resources) {
		// Each NotificationTargetControl row fires DELETE, and the event bubbles up to this VBox.
		// One handler therefore serves every e-mail row, including rows added later by loadEmails.
		this.fxVBoxEmails.addEventHandler(NotificationTargetEvent.DELETE, new EventHandler<NotificationTargetEvent>() {
            @Override
            public void handle(final NotificationTargetEvent event) {
                if (event.getEventType().equals(NotificationTargetEvent.DELETE)) {
                     IModalDialog removeEmailPopup = ModalDialogFactory.getInstance().build(
                    		 "/br/org/welmeno/nhs/manager/notification/views/DialogRemoveEmail.fxml",
                        "/styles/javafx.css");
                     
                     // The removal starts only when the confirmation dialog returns true. Any
                     // other answer leaves both the list and the stored data unchanged.
                     if (removeEmailPopup.showDialog(true)) {
                    	 new NHSTask() {
							@Override
							public void onCancelled(String message) {
								showDialog(message, true);
								
							}
							
							@Override
							protected Void call() throws Exception {
								// The row is deleted first. The configuration is saved only after
								// it is dropped from the list, so the stored list no longer refers
								// to it. If the delete throws, the list stays untouched and
								// failed() reports the error.
								NHSController.delete(event.getModel());
								emailConfig.getEmails().remove(event.getModel());
								NHSController.save(emailConfig);// update config
								return null;
							}
							
							@Override
							protected void succeeded() {
								super.succeeded();
								// setModel rebuilds the whole screen from the in-memory objects.
								// Besides refreshing the list, this resets any unsaved field edits
								// to the model values.
								setModel(emailConfig, smsConfig);
								showDialog("EMAIL REMOVIDO COM SUCESSO!", true);
							}
							
							@Override
							protected void failed() {
								super.failed();
								showDialog("ERRO AO REMOVER EMAIL!", true);
							}
						}.execute();
                        
                     }
                }
            }
        });
		
		this.fxVBoxPhones.addEventHandler(NotificationTargetEvent.DELETE, new EventHandler<NotificationTargetEvent>() {
            @Override
            public void handle(final NotificationTargetEvent event) {
                if (event.getEventType().equals(NotificationTargetEvent.DELETE)) {
                     IModalDialog removePhonePopup = ModalDialogFactory.getInstance().build(
                    		 "/br/org/welmeno/nhs/manager/notification/views/DialogRemovePhone.fxml",
                        "/styles/javafx.css");
                     
                     if (removePhonePopup.showDialog(true)) {
                    	 // The loading overlay opens before the task starts. Every outcome closes
                    	 // it again, through showDialog with cancelProgress set to true.
                    	 shouldShowProgress(true);
                    	 new NHSTask() {
							@Override
							public void onCancelled(String message) {
								showDialog(message, true);
							}
							
							@Override
							protected Void call() throws Exception {
								// The same order as the e-mail removal: delete the phone, drop it
								// from smsConfig's list, then save smsConfig.
								NHSController.delete(event.getModel());
								smsConfig.getPhones().remove(event.getModel());
								NHSController.save(smsConfig);// update config
								return null;
							}
							
							@Override
							protected void succeeded() {
								super.succeeded();
								setModel(emailConfig, smsConfig);
								showDialog("TELEFONE REMOVIDO COM SUCESSO!", true);
							}
							
							@Override
							protected void failed() {
								super.failed();
								showDialog("ERRO AO REMOVER TELEFONE!", true);
							}
						}.execute();
                     }
                }
            }
        });
		
        // Clicking the toggle that is already selected clears the group's selection, so the new
        // value is null. The null branch undoes that, and the other branch sets which credential
        // fields can be edited.
        this.fxSMTPToggleAuth.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
			@Override
			public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, final Toggle newValue) {
				if (newValue == null) {
					// Deferred with runLater so the reselection happens after the current
					// selection change has finished. For example, clicking Enabled while it is on
					// reselects Enabled on the next pulse.
					Platform.runLater(new Runnable() {
						@Override
						public void run() {
							// Restores the previous toggle only when neither button is selected.
							// If Disabled turns out to be selected, the SSL combo is disabled
							// instead.
							if (!NotificationConfigurationController.this.fxSMTPToggleAuthDisabled.isSelected() && !NotificationConfigurationController.this.fxSMTPToggleAuthEnabled.isSelected()) {
								NotificationConfigurationController.this.fxSMTPToggleAuth.selectToggle(oldValue);
							} else if (NotificationConfigurationController.this.fxSMTPToggleAuthDisabled.isSelected()) {
								NotificationConfigurationController.this.fxSMTPSSL.setDisable(true);
							}
						}
					});
				} else {
					// With auth disabled, the SSL, username and password inputs are all disabled.
					// Selecting Enabled turns all three back on.
					NotificationConfigurationController.this.fxSMTPSSL.setDisable(NotificationConfigurationController.this.fxSMTPToggleAuthDisabled.isSelected());
					NotificationConfigurationController.this.fxSMTPUsername.setDisable(NotificationConfigurationController.this.fxSMTPToggleAuthDisabled.isSelected());
					NotificationConfigurationController.this.fxSMTPPassword.setDisable(NotificationConfigurationController.this.fxSMTPToggleAuthDisabled.isSelected());
				}
			}
		});
        
        // The SSL combo starts disabled. It becomes editable only through the toggle listener or
        // through setModel when the configuration requires auth.
        this.fxSMTPSSL.setDisable(true);
        // Offers every EnumEmailSecurity value as an option.
        this.fxSMTPSSL.setItems(FXCollections.observableArrayList(EnumEmailSecurity.values()));
        
        // Both progress areas stay hidden until a test starts. completed() or the failure and
        // cancel paths hide them again.
        this.fxSMSLoading.setVisible(false);
        this.fxSMTPLoading.setVisible(false);
        
        // The masks limit what can be typed. The test phone follows the "(##) ####-####" layout
        // ("(##) #####-####" with 11 digits) that getFormatedNumber strips back to digits. The port
        // masks only bound the digit count; validatePort still checks the value on save or test.
        this.fxSMSTestTarget.textProperty().addListener(
        		new TextMaskListener(this.fxSMSTestTarget, "(##) ####-#####"));
        // The port masks take digits only. The number of # characters bounds the length, not the
        // numeric range.
        this.fxSMTPPort.textProperty().addListener(
        		new TextMaskListener(this.fxSMTPPort, "#####################"));
        this.fxSMSPort.textProperty().addListener(
        		new TextMaskListener(this.fxSMSPort, "#####################"));
        // Both hostname fields are capped at 255 characters.
        this.fxSMTPHostname.textProperty().addListener(
        		new TextLengthListener(this.fxSMTPHostname, 255));
        this.fxSMSHostname.textProperty().addListener(
        		new TextLengthListener(this.fxSMSHostname, 255));
        
        initHandlers();
	}

	/**
	 * Binds the six buttons through JavaFXUtil.createEventHandler. It also adds a listener that
	 * stops running tests when the screen is hidden.
	 */
	private void initHandlers() {
        this.fxTestSMTPButton.setOnAction(
        		JavaFXUtil.createEventHandler(new EventHandler<ActionEvent>() {
        			@Override
        			public void handle(ActionEvent event) {
        				handleSMTPTest(event);
        			}
        		},
                false)
        );
        this.fxTestSMSButton.setOnAction(
        		JavaFXUtil.createEventHandler(new EventHandler<ActionEvent>() {
        			@Override
        			public void handle(ActionEvent event) {
        				handleSMSTest(event);
        			}
        		},
                false)
        );
        this.btnNewEmail.setOnAction(
        		JavaFXUtil.createEventHandler(new EventHandler<ActionEvent>() {
        			@Override
        			public void handle(ActionEvent event) {
        				handleNewEmail(event);
        			}
        		},
                false)
        );
        this.btnNewPhone.setOnAction(
        		JavaFXUtil.createEventHandler(new EventHandler<ActionEvent>() {
        			@Override
        			public void handle(ActionEvent event) {
        				handleNewPhone(event);
        			}
        		},
                false)
        );
        this.btnCancel.setOnAction(
        		JavaFXUtil.createEventHandler(new EventHandler<ActionEvent>() {
        			@Override
        			public void handle(ActionEvent event) {
        				handleCancel(event);
        			}
        		},
                false)
        );
        this.btnSave.setOnAction(
        		JavaFXUtil.createEventHandler(new EventHandler<ActionEvent>() {
        			@Override
        			public void handle(ActionEvent event) {
        				handleSave(event);
        			}
        		},
                false)
        );
        
        // Hiding the pane cancels any SMTP or SMS test that is still in flight. The onCancelled
        // overrides show a message only while the pane is still visible.
        this.fxNotificationConfigurationAnchorPane.visibleProperty().addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean valorAntigo, Boolean valorNovo) {
				// Only a change to hidden acts here. Showing the pane again does nothing.
				if (!valorNovo) {
					if (EmailTask != null) {
						EmailTask.cancelTask();
					}
					if (SMSTask != null) {
						SMSTask.cancelTask();
					}
				}
			}
		});
    }
	
	/**
	 * Hides every SMTP and SMS error label. Handlers call it before validating, because
	 * validateSMTPConfig and the two test validators never hide a label once it is shown.
	 */
	private void hideErrors() {
		this.fxSMTPToggleAuthErrorMsg.setVisible(false);
	    this.fxSMTPHostnameErrorMsg.setVisible(false);
	    this.fxSMTPPortErrorMsg.setVisible(false);
	    this.fxSMTPSenderErrorMsg.setVisible(false);
		this.fxSMTPUsernameErrorMsg.setVisible(false);
		this.fxSMTPPasswordErrorMsg.setVisible(false);
		this.fxSMTPTestTargetErrorMsg.setVisible(false);
	    
		this.fxSMSToggleAuthErrorMsg.setVisible(false);
	    this.fxSMSHostnameErrorMsg.setVisible(false);
	    this.fxSMSPortErrorMsg.setVisible(false);    
	    this.fxSMSModemPortErrorMsg.setVisible(false);
	    this.fxSMSTestTargetErrorMsg.setVisible(false);
	}

    /**
     * Returns true without showing anything when the SMTP section is blank: auth off and hostname,
     * port, username, password and sender all empty. That lets a user save without setting up
     * e-mail. Otherwise every check runs, so all failing fields are flagged at once, not only the
     * first.
     */
    public boolean validateSMTPConfig(){
    	boolean validationError = false;
    	
    	// ler!
		boolean allEmpty = false;
		boolean valueSMTPToggleAuth = this.fxSMTPToggleAuthEnabled.isSelected();
		
		String valueSMTPHostname = this.fxSMTPHostname.getText();
		String valueSMTPPort = this.fxSMTPPort.getText();
		String valueSMTPUsername = this.fxSMTPUsername.getText();
		String valueSMTPPassword = this.fxSMTPPassword.getText();
		String valueSMTPSender = this.fxSMTPSender.getText();
		
		// The test target is not part of this check. For example, auth off with all five fields
		// empty but a test target filled in still counts as blank.
		if (!valueSMTPToggleAuth && valueSMTPHostname.isEmpty() && valueSMTPPort.isEmpty()
				&& valueSMTPUsername.isEmpty() && valueSMTPPassword.isEmpty() && valueSMTPSender.isEmpty()){
			allEmpty = true;
		}

    	if (!allEmpty){
			// validar!
    		boolean isSMTPToggleAuthValid; // toggle auth
    		// The toggle check is fixed to true, so this method never shows
    		// fxSMTPToggleAuthErrorMsg.
    		isSMTPToggleAuthValid = true;
			if (!isSMTPToggleAuthValid){
				this.fxSMTPToggleAuthErrorMsg.setVisible(true);
				validationError = true;
			}
			// The hostname must be present and pass validateHost.
			boolean isSMTPHostnameValid = DataValidator.validateRequired(valueSMTPHostname) && DataValidator.validateHost(valueSMTPHostname);
			if (!isSMTPHostnameValid) {
				this.fxSMTPHostnameErrorMsg.setVisible(true);
				validationError = true;
			}
			// The port must be present and pass validatePort. The mask on the field only limits it
			// to digits.
			boolean isSMTPPortValid = DataValidator.validateRequired(valueSMTPPort) && DataValidator.validatePort(valueSMTPPort);
			if (!isSMTPPortValid) {
				this.fxSMTPPortErrorMsg.setVisible(true);
				validationError = true;
			}
			// The username and password checks pass the auth toggle state to validateRequired
			// together with the value.
			boolean isSMTPUsernameValid = DataValidator.validateRequired(valueSMTPToggleAuth, valueSMTPUsername);
			if (!isSMTPUsernameValid) {
				this.fxSMTPUsernameErrorMsg.setVisible(true);
				validationError = true;
			}
			boolean isSMTPPasswordValid = DataValidator.validateRequired(valueSMTPToggleAuth, valueSMTPPassword);
			if (!isSMTPPasswordValid) {
				this.fxSMTPPasswordErrorMsg.setVisible(true);
				validationError = true;
			}
			// The sender must be present and be a valid e-mail address.
			boolean isSMTPSenderValid = DataValidator.validateRequired(valueSMTPSender) && DataValidator.validateEmail(valueSMTPSender);
			if (!isSMTPSenderValid){
				this.fxSMTPSenderErrorMsg.setVisible(true);
				validationError = true;
			}
		}
		return !validationError;
	}

	/**
	 * allEmpty stays false, so the hostname, port and modem port are checked on every call. Unlike
	 * the SMTP check, this one also hides the label of each field that passes.
	 */
	public boolean validateSMSConfig() {
		boolean validationError = false;

		boolean allEmpty = false;
		
		String valueSMSHostname = this.fxSMSHostname.getText();
		String valueSMSModemPort = this.fxSMSModemPort.getText();
		String valueSMSPort = this.fxSMSPort.getText();

		if (!allEmpty) {
            boolean isSMSToggleAuthValid;
			isSMSToggleAuthValid= true;
			if (!isSMSToggleAuthValid){
				this.fxSMSToggleAuthErrorMsg.setVisible(true);
				validationError = true;
			} else {
				this.fxSMSToggleAuthErrorMsg.setVisible(false);
			}
            boolean isSMSHostnameValid = DataValidator.validateRequired(valueSMSHostname) && DataValidator.validateHost(valueSMSHostname);
			if (!isSMSHostnameValid) {
				this.fxSMSHostnameErrorMsg.setVisible(true);
				validationError = true;
			} else {
				this.fxSMSHostnameErrorMsg.setVisible(false);
			}
            boolean isSMSPortValid = DataValidator.validateRequired(valueSMSPort) && DataValidator.validatePort(valueSMSPort);
			if (!isSMSPortValid) {
				this.fxSMSPortErrorMsg.setVisible(true);
				validationError = true;
			}else {
				this.fxSMSPortErrorMsg.setVisible(false);
			}
			// The modem port is only checked for presence. Its format is not validated.
			boolean isSMSModemPortValid = DataValidator.validateRequired(valueSMSModemPort);
			if (!isSMSModemPortValid) {
				this.fxSMSModemPortErrorMsg.setVisible(true);
				validationError = true;
			}else {
				this.fxSMSModemPortErrorMsg.setVisible(false);
			}
		}
        return !validationError;
	}

	/**
	 * Checks only the SMTP test recipient, which must be present and a valid e-mail address.
	 * handleSMTPTest calls it only after validateSMTPConfig succeeds.
	 */
	public boolean validateTestingSMTPConfig(){
		boolean validationError = false;
		

		String valueSMTPTestTarget = this.fxSMTPTestTarget.getText();

		boolean isSMTPTestTargetValid = DataValidator.validateRequired(valueSMTPTestTarget) && DataValidator.validateEmail(valueSMTPTestTarget);
		if (!isSMTPTestTargetValid){
			this.fxSMTPTestTargetErrorMsg.setVisible(true);
			validationError = true;
		}

		return !validationError;
	}
	
	/**
	 * Checks the SMS test number as typed, including the mask characters, and shows or hides its
	 * label to match.
	 */
	public boolean validateTestingSMSConfig(){
		boolean validationError = false;
		
		
		String valueSMSTestTarget = this.fxSMSTestTarget.getText();
		
		boolean isSMSTestTargetValid = DataValidator.validateRequired(valueSMSTestTarget) && DataValidator.validatePhone(valueSMSTestTarget);
		if (!isSMSTestTargetValid){
			this.fxSMSTestTargetErrorMsg.setVisible(true);
			validationError = true;
		}else{
			this.fxSMSTestTargetErrorMsg.setVisible(false);
		}
		return !validationError;
	}
	
	/**
	 * Copies every SMTP field into emailConfig. The username and password are copied even when
	 * auth is off, because disabling the fields does not clear their text. X.509 validation is
	 * always stored as enabled.
	 */
	public void updateModelEmailConfig(){	
		boolean valueSMTPToggleAuth = this.fxSMTPToggleAuthEnabled.isSelected();
		String valueSMTPHostname = this.fxSMTPHostname.getText();
		String valueSMTPPort = this.fxSMTPPort.getText();
		EnumEmailSecurity valueSMTPSSL = this.fxSMTPSSL.getValue();
		String valueSMTPUsername = this.fxSMTPUsername.getText();
		String valueSMTPPassword = this.fxSMTPPassword.getText();
		String valueSMTPSender = this.fxSMTPSender.getText();
		String valueSMTPTestTarget = this.fxSMTPTestTarget.getText();

		this.emailConfig.setAuthRequired(valueSMTPToggleAuth);
		this.emailConfig.setSecurity(valueSMTPSSL);
		this.emailConfig.setHostname(valueSMTPHostname);
		this.emailConfig.setPassword(valueSMTPPassword);
		this.emailConfig.setPort(valueSMTPPort);
		this.emailConfig.setSenderAddress(valueSMTPSender);
		this.emailConfig.setUsername(valueSMTPUsername);
		this.emailConfig.setTestTarget(valueSMTPTestTarget);
		this.emailConfig.setX509Validation(true);
	}

	/**
	 * Copies the SMS fields into smsConfig. The test target is stored in its masked form and is
	 * not passed through getFormatedNumber.
	 */
	public void updateModelSMSConfig(){
		String valueSMSHostname = this.fxSMSHostname.getText();
		String valueSMSModemPort = this.fxSMSModemPort.getText();
		String valueSMSPort = this.fxSMSPort.getText();
		String valueTestTarget = this.fxSMSTestTarget.getText();
		
		this.smsConfig.setHostname(valueSMSHostname);
		this.smsConfig.setPort(valueSMSPort);
		this.smsConfig.setSerialPort(valueSMSModemPort);
		this.smsConfig.setTestTarget(valueTestTarget);
	}

	/**
	 * Saves the two sections independently, so one can succeed while the other fails. Each section
	 * is saved only after it validates, and the save runs right here rather than in an NHSTask.
	 * isValidSTMP and isValidSMS end up true only for a section that validated and saved without
	 * an exception.
	 */
	public void handleSave(ActionEvent event){
		boolean isValidSTMP = true;
		boolean isValidSMS = true;
		
		hideErrors();
		Exception ex = null;
		
		// A validation failure leaves the section's error labels visible and skips both the model
		// update and the save.
		if(validateSMTPConfig()){
			try{
				updateModelEmailConfig();
				NHSController.save(this.emailConfig);
			}catch(Exception e){
				isValidSTMP = false; ex = e;
			}
		}
		else{
			isValidSTMP = false;
		}

		if(validateSMSConfig()){
			try{
				updateModelSMSConfig();
				NHSController.save(this.smsConfig);
			}catch(Exception e){
				isValidSMS = false; ex = e;
			}
		}else{
			isValidSMS = false;
		}
		
		// When no save threw, the message depends on which section saved. Both saved gives the
		// general message. Only SMTP saved gives the e-mail message. Only SMS saved gives the SMS
		// message.
		if(ex == null ){
			if(isValidSTMP || isValidSMS){
				hideErrors();
				
				String successMessage = "CONFIGURAÇÕES SALVAS COM SUCESSO.";
				
				if(isValidSTMP && !isValidSMS){
					successMessage =  "CONFIGURAÇÕES DE NOTIFICAÇÕES DE E-MAIL SALVAS COM SUCESSO.";
				}
				else if(!isValidSTMP && isValidSMS){
					successMessage =  "CONFIGURAÇÕES DE SMS SALVAS COM SUCESSO.";
				}
				IModalDialog dialog = ModalDialogFactory
						.getInstance().build(EnumDialogType.DIALOG_INFO);
				DialogInfoController dialogInfo = (DialogInfoController) dialog
						.getController();
				dialogInfo.setMessage(successMessage);
				dialog.showDialog(true);
			}
		}
		// The error dialog appears only when neither section saved and at least one save threw. It
		// shows the message of the last exception.
		if(ex!= null && !isValidSTMP && !isValidSMS){
			showDialog(ex.getMessage(),true);
		}
		
    }
	
	/**
	 * Discards unsaved changes by reading both configurations from their DAOs again. If a DAO
	 * returns null, setModel fills that section with a blank configuration.
	 */
	public void handleCancel(ActionEvent event){
		setModel(EmailConfigurationDAO.getConfiguration(), SMSConfigurationDAO.getConfiguration());
		
    }
	
	/**
	 * Asks for an address in a dialog and appends it to emailConfig's list. A background task then
	 * saves the configuration and the new e-mail. On failure the address is removed from the
	 * in-memory list.
	 */
	public void handleNewEmail(ActionEvent event) {
		IModalDialog newEmailPopup = ModalDialogFactory.getInstance().build(
				"/br/org/welmeno/nhs/manager/notification/views/DialogNewEmail.fxml",
				"/styles/javafx.css");
		if (newEmailPopup.showDialog(true)) {
			DialogNewEmailController controller = (DialogNewEmailController) newEmailPopup.getController();
			final NotificationEmail newEmail = new NotificationEmail(controller.getEmail());
			
			// The e-mail is added before the task starts so that save(emailConfig) includes it.
			this.emailConfig.getEmails().add(newEmail);
			shouldShowProgress(true);
			new NHSTask() {
				@Override
				protected Void call() throws Exception {
					NHSController.save(emailConfig);
					NHSController.save(newEmail);
					
					return null;
				}
				
				@Override
				public void onCancelled(String message) {
					shouldShowProgress(false);
					showDialog(message, true);
				}
				
				@Override
				protected void succeeded() {
					super.succeeded();
					shouldShowProgress(false);
					// Rebuilds only the e-mail list. Unsaved edits in the SMTP fields stay as they
					// are.
					loadEmails();
					showDialog("E-MAIL PARA NOTIFICAÇÃO ADICIONADO COM SUCESSO.", true);
				}
				@Override
				protected void failed() {
					shouldShowProgress(false);
					// Undoes the add from before the task so the on-screen list and the model do
					// not keep an address that was not stored.
					emailConfig.getEmails().remove(newEmail);//remove newEmail from the list
					showDialog("FALHA AO ADICIONAR E-MAIL PARA NOTIFICAÇÃO.", true);
				}
			}.execute();
		}
	}

	/**
	 * When cancelProgress is true it closes the loading overlay first, then shows the message in a
	 * modal info dialog.
	 */
	private void showDialog(String message, boolean cancelProgress) {
		if(cancelProgress){
			shouldShowProgress(false);
		}
		IModalDialog dialog = ModalDialogFactory.getInstance().build(EnumDialogType.DIALOG_INFO);
		DialogInfoController dialogInfo = (DialogInfoController) dialog.getController();
		dialogInfo.setMessage(message);
		dialog.showDialog(true);
	}
	
	/**
	 * With true, builds the loading dialog if needed and shows it. With false, closes it and
	 * clears the field. Because the build step runs first, a hide call with no dialog open builds
	 * one and closes it at once.
	 */
	private void shouldShowProgress(boolean value) {
		if(this.loading == null){
			this.loading = ModalDialogFactory.getInstance().build("/br/org/welmeno/nhs/manager/nobreak/views/loading.fxml",
					"/styles/javafx.css");
		}
		if (value) {
			this.loading.showDialog(false);
		} else {
		    if (this.loading != null) {
                this.loading.closeDialog();
                this.loading = null;
            }
		}
	}
	
	/**
	 * Works like handleNewEmail, but for phones. The number from the dialog is normalized before
	 * it is stored. For example, "(11) 98765-4321" is saved as "+5511987654321".
	 */
	public void handleNewPhone(ActionEvent event) {
		IModalDialog newPhonePopup = ModalDialogFactory.getInstance().build(
				"/br/org/welmeno/nhs/manager/notification/views/DialogNewPhone.fxml",
				"/styles/javafx.css");
		if (newPhonePopup.showDialog(true)) {
			DialogNewPhoneController controller = (DialogNewPhoneController) newPhonePopup.getController();
			final NotificationPhone phone = new NotificationPhone(controller.getInput());
			// Create the complete number: Brasil prefix is +55
			phone.setNumber(getFormatedNumber(phone.getNumber()));
			
			// Added before the task so that save(smsConfig) includes the phone. failed() removes
			// it again.
			this.smsConfig.getPhones().add(phone);
			
			shouldShowProgress(true);
			new NHSTask() {
				@Override
				protected Void call() throws Exception {
					NHSController.save(smsConfig);
					NHSController.save(phone);
					return null;
				}
				
				@Override
				public void onCancelled(String message) {
					shouldShowProgress(false);
					showDialog(message, true);
				}
				
				@Override
				protected void succeeded() {
					super.succeeded();
					shouldShowProgress(false);
					loadPhones();
					showDialog("TELEFONE PARA NOTIFICAÇÃO ADICIONADO COM SUCESSO.", true);
				}
				@Override
				protected void failed() {
					shouldShowProgress(false);
					smsConfig.getPhones().remove(phone);//remove newPhone from the list
					showDialog("FALHA AO ADICIONAR TELEFONE PARA NOTIFICAÇÃO.", true);
				}
			}.execute();
		}
	}
	
	/**
	 * Runs a live send with the values on screen, even if they are not saved. The Test button is
	 * swapped for a spinner, and the result appears in a dialog built by completed(). The task
	 * gets a timeout of 2*60*1000, which evaluates to 120000.
	 */
	public void handleSMTPTest(ActionEvent event){
		hideErrors();
		// The && short-circuits. If the configuration fails, the test target is not checked and
		// its label stays hidden.
		if(validateSMTPConfig() &&  validateTestingSMTPConfig()){
			this.fxTestSMTPButton.setVisible(false);
			this.fxSMTPLoading.setVisible(true);
			// A progress of -1 makes the indicator indeterminate. The completion paths set it back
			// to 1.
			this.fxSMTPProgressIndicator.setProgress(-1);
			EmailTask = new NHSTask() {
				@Override
				public String toString() {
					return "Teste SMTP";
				};
				@Override
				public void onCancelled(String message) {
					fxSMTPLoading.setVisible(false);
					fxSMTPProgressIndicator.setProgress(1);
					fxTestSMTPButton.setVisible(true);
					
					if(fxNotificationConfigurationAnchorPane != null && fxNotificationConfigurationAnchorPane.isVisible()){
						showDialog(message, false);
					}
				}
				@Override
				protected Void call() throws Exception {
					boolean valueToggleAuth = fxSMTPToggleAuthEnabled.isSelected();
					String valueHostname = fxSMTPHostname.getText();
					String valuePort = fxSMTPPort.getText();
					String valueSender = fxSMTPSender.getText();
					String valueTestTarget = fxSMTPTestTarget.getText();
					// Defaults for a send without auth: no security, X.509 on and null
					// credentials. Whatever is in the SSL combo is ignored unless auth is enabled.
					EnumEmailSecurity valueSSL = EnumEmailSecurity.NONE;
					String valueUsername = null;
					String valuePassword = null;
					boolean valueX509 = true;
					
					// GET THE VALUES ONLY IF IS NECESSARY (TOGGLE AUTH IS ENABLED)
					if (valueToggleAuth) {
						valueSSL = fxSMTPSSL.getValue();
						valueX509 = true;
						valueUsername = fxSMTPUsername.getText();
						valuePassword = fxSMTPPassword.getText();
					}
					
					// The recipient is turned into an InternetAddress. The subject and body are
					// fixed, and the content type is text/html.
					EmailSender.sendEmail(valueHostname, valuePort, valueToggleAuth, valueSSL, valueX509, 
							valueUsername, valuePassword, valueSender, new InternetAddress( valueTestTarget ), 
							"[NHS] Teste de Configuração", "Configuração realizada com sucesso." ,"text/html");

					NotificationConfigurationController.this.mailSentMessage = "E-MAIL ENVIADO COM SUCESSO.";
					return null;
				}
				
				
				@Override
				protected void failed() {
					super.failed();
					try{
						Exception e = (Exception) this.getException();
						logger.info("Error sending test email.");
						logger.trace("Exception:", e);
						
						throw e;
					}catch(AuthenticationFailedException e){
						NotificationConfigurationController.this.mailSentMessage = "FALHA AO ENVIAR E-MAIL. USUÁRIO/SENHA INVÁLIDOS.";
					}catch(SMTPSendFailedException e){
						NotificationConfigurationController.this.mailSentMessage = "FALHA DE PROTOCOLO AO SE COMUNICAR COM O SERVIDOR. VERIFIQUE SUAS CONFIGURAÇÕES.";
					} catch(MessagingException e){
						NotificationConfigurationController.this.mailSentMessage = "FALHA AO ENVIAR E-MAIL. VERIFIQUE SUAS CONFIGURAÇÕES.";
						
						// The generic MessagingException message stays unless a chained next
						// exception maps to one of the more specific cases below.
						try {
							if (e.getNextException() != null){
								throw e.getNextException();
							}
						} catch (ConnectException ne) {
							NotificationConfigurationController.this.mailSentMessage = "FALHA AO TENTAR CONECTAR-SE AO SERVIDOR DE E-MAIL. VERIFIQUE SUAS CONFIGURAÇÕES.";
						} catch (SSLHandshakeException ne){
							NotificationConfigurationController.this.mailSentMessage = "FALHA AO ENVIAR E-MAIL. O CERTIFICADO APRESENTADO PELO SERVIDOR SMTP NÃO É VÁLIDO OU NÃO PODE SER VALIDADO.";
						}catch(SSLException ne){
							NotificationConfigurationController.this.mailSentMessage = "FALHA AO ESTABELECER CONEXÃO SEGURA. VERIFIQUE SE SUAS CONFIGURAÇÕES DE SEGURANÇA SÃO COMPATÍVEIS COM SEU SERVIDOR SMTP.";
						}catch(UnknownHostException | SocketTimeoutException ne){
							NotificationConfigurationController.this.mailSentMessage = "FALHA AO SE COMUNICAR COM O SERVIDOR. VERIFIQUE SUAS CONFIGURAÇÕES DE IP, PORTA E SEGURANÇA.";
                        } catch (Exception ne) {
                            NotificationConfigurationController.this.mailSentMessage = "FALHA AO ENVIAR EMAIL.";
                        }
					} catch (Exception e) {
						// Exceptions that are not mail-related go to the shared handler, with the
						// generic failure message.
						NotificationConfigurationController.this.mailSentMessage = "FALHA AO ENVIAR EMAIL.";
						JavaFXUtil.handleException(e, true);
					}
					// Runs after every catch clause, so the result dialog appears for every kind
					// of failure as well as for success.
					completed();
				}
				
				@Override
				protected void succeeded() {
					super.succeeded();
					completed();
				}
				
				// Shows the message stored in mailSentMessage and puts the Test button back in
				// place of the spinner before the modal dialog opens.
				private void completed(){
					IModalDialog testResultPopup = ModalDialogFactory.getInstance().build(
							"/br/org/welmeno/nhs/manager/notification/views/DialogConfigurationTestResult.fxml",
							"/styles/javafx.css");
					
					DialogInfoController testResultController = (DialogInfoController) testResultPopup.getController();
					testResultController.setMessage(NotificationConfigurationController.this.mailSentMessage);
					
					NotificationConfigurationController.this.fxSMTPLoading.setVisible(false);
					NotificationConfigurationController.this.fxSMTPProgressIndicator.setProgress(1);
					NotificationConfigurationController.this.fxTestSMTPButton.setVisible(true);
					testResultPopup.showDialog(true);;
				}
			};
			EmailTask.executeWithTimeout(2*60*1000);
		}
	}
	
	/**
	 * Checks the test number before the SMS configuration, the reverse of the SMTP order. If the
	 * number fails, the configuration is not validated.
	 */
	public void handleSMSTest(ActionEvent event){
		hideErrors();
		if(validateTestingSMSConfig() && validateSMSConfig()){
			this.fxTestSMSButton.setVisible(false);
			this.fxSMSLoading.setVisible(true);
			this.fxSMSProgressIndicator.setProgress(-1);
			SMSTask = new NHSTask() {
				@Override
				public String toString() {
					return "Teste SMS";
				};
				@Override
				public void onCancelled(String message) {
					fxSMSLoading.setVisible(false);
					fxSMSProgressIndicator.setProgress(1);
					fxTestSMSButton.setVisible(true);
					
					if(fxNotificationConfigurationAnchorPane != null && fxNotificationConfigurationAnchorPane.isVisible()){
						showDialog(message, false);
					}
				}
				
				@Override
				protected Void call() throws Exception {
					String valueHostname = fxSMSHostname.getText();
					String valuePort = fxSMSPort.getText();
					String valueTestTarget = fxSMSTestTarget.getText();
					String valueModemPort = fxSMSModemPort.getText();
					// The target is normalized to "+55" plus digits, e.g. "(11) 98765-4321"
					// becomes "+5511987654321".
					String target = getFormatedNumber(valueTestTarget);
				
					// Sends through MonitorSocketConnector using the host and port on screen. Any
					// result other than EnumServiceResult.OK gives the failure message, with no
					// exception.
					MonitorSocketConnector socketConnector = MonitorSocketConnector.getInstance(valueHostname, valuePort);
					
					EnumServiceResult result = socketConnector.sendSMS("NHS Teste de Configuracao - Configuracao realizada com sucesso.", target, valueModemPort);
					
					if (result == EnumServiceResult.OK) {
						NotificationConfigurationController.this.smsSentMessage = "SMS ENVIADO COM SUCESSO.";
					} else {
						NotificationConfigurationController.this.smsSentMessage = "FALHA AO ENVIAR SMS. VERIFIQUE SUAS CONFIGURAÇÕES.";					
					}
					return null;
				}
				
				@Override
				protected void failed() {
					super.failed();
					JavaFXUtil.handleException(this.getException(), true);
					
					NotificationConfigurationController.this.fxSMSLoading.setVisible(false);
					NotificationConfigurationController.this.fxSMSProgressIndicator.setProgress(1);
					NotificationConfigurationController.this.fxTestSMSButton.setVisible(true);
				}
				
				@Override
				protected void succeeded() {
					super.succeeded();
					completed();
				}
				
				// Runs only after success. It shows smsSentMessage, which covers both an OK result
				// and a non-OK result.
				private void completed(){
					IModalDialog testResultPopup = ModalDialogFactory.getInstance().build(
							"/br/org/welmeno/nhs/manager/notification/views/DialogConfigurationTestResult.fxml",
							"/styles/javafx.css");
					DialogInfoController testResultController = (DialogInfoController) testResultPopup.getController();
					testResultController.setMessage(smsSentMessage);
					
					NotificationConfigurationController.this.fxSMSLoading.setVisible(false);
					NotificationConfigurationController.this.fxSMSProgressIndicator.setProgress(1);
					NotificationConfigurationController.this.fxTestSMSButton.setVisible(true);
					
					testResultPopup.showDialog(true);
				}
				};
			// The timeout comes from the NHSTask.SMS_TIMEOUT constant, not a literal like the SMTP
			// test's.
			SMSTask.executeWithTimeout(NHSTask.SMS_TIMEOUT);
		}
	}
	
	/**
	 * Sets the two shared configurations, putting a blank object in place of any null, and
	 * refreshes every field, toggle and list from them. Any unsaved input is overwritten. The add,
	 * remove and save handlers depend on this method having run.
	 */
	public void setModel(EmailConfiguration emailConf, SMSConfiguration smsConf) {
		hideErrors();
		
		this.emailConfig = emailConf;
		this.smsConfig = smsConf;

		if(this.emailConfig == null){
			// A null configuration becomes a blank one with an empty, changeable list, so later
			// calls like getEmails().add and updateModel* do not hit null.
			this.emailConfig = new EmailConfiguration(null, "", "","","", false, EnumEmailSecurity.NONE, false, new ArrayList<NotificationEmail>(),"");
		}
		if(this.smsConfig == null){
			this.smsConfig = new SMSConfiguration(null,"","","","",false, new ArrayList<NotificationPhone>(), "", "");
		}
		
		// Both configurations are non-null at this point, so both blocks always run.
		if (emailConfig != null) { 
			this.fxSMTPHostname.setText(DataValidator.checkNull(emailConfig.getHostname()));
			this.fxSMTPPort.setText(DataValidator.checkNull(emailConfig.getPort()));
			this.fxSMTPUsername.setText(DataValidator.checkNull(emailConfig.getUsername()));
			this.fxSMTPPassword.setText(DataValidator.checkNull(emailConfig.getPassword()));
			this.fxSMTPSender.setText(DataValidator.checkNull(emailConfig.getSenderAddress()));
			this.fxSMTPTestTarget.setText(DataValidator.checkNull(emailConfig.getTestTarget()));
			this.fxSMTPSSL.setValue(emailConfig.getSecurity());
			
			// The SSL combo can be edited only when auth is required. The toggle listener keeps
			// this in step afterwards.
			this.fxSMTPSSL.setDisable(!emailConfig.isAuthRequired());
			
			// Selecting a toggle in the group fires the listener from initialize. That listener
			// sets whether the SSL, username and password fields are disabled to match the stored
			// auth flag.
			this.fxSMTPToggleAuthEnabled.setSelected(emailConfig.isAuthRequired());
			this.fxSMTPToggleAuthDisabled.setSelected(!emailConfig.isAuthRequired());
			
			loadEmails();
		}
		
		if (smsConfig != null) {
			this.fxSMSHostname.setText(DataValidator.checkNull(smsConfig.getHostname()));
			this.fxSMSPort.setText(DataValidator.checkNull(smsConfig.getPort()));
			this.fxSMSModemPort.setText(DataValidator.checkNull(smsConfig.getSerialPort()));
			this.fxSMSTestTarget.setText(DataValidator.checkNull(smsConfig.getTestTarget()));
			
			loadPhones();
		}
	}

	/**
	 * Clears and rebuilds the phone rows from smsConfig. Each new row raises DELETE events, which
	 * the VBox handler set up in initialize receives.
	 */
	private void loadPhones() {
		this.fxVBoxPhones.getChildren().clear();
		
        for (INotificationTarget o : this.smsConfig.getPhones()) {
        	this.fxVBoxPhones.getChildren().add(new NotificationTargetControl(o));
        }
	}
	
	/**
	 * Clears and rebuilds the e-mail rows from emailConfig, in the same way loadPhones handles
	 * phones.
	 */
	private void loadEmails() {
		this.fxVBoxEmails.getChildren().clear();
		
        for (INotificationTarget o : this.emailConfig.getEmails()) {
        	this.fxVBoxEmails.getChildren().add(new NotificationTargetControl(o));
        }
	}
	
	/**
	 * Strips parentheses, hyphens and spaces, then prefixes "+55". Other characters are kept.
	 * Example: "(11) 98765-4321" becomes "+5511987654321".
	 */
	private String getFormatedNumber(String number) {
		// number must not be null, since String.replace on a null reference throws
		// NullPointerException.
		String target = number.replace("(", "");
		target = target.replace(")", "");
		target = target.replace("-", "");
		target = target.replace(" ", "");
		// The prefix is always added. Input that already starts with "+55" ends up with the prefix
		// twice.
		target = "+55".concat(target);
		return target;
	}
}
