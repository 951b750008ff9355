/*
 * Backs a JavaFX form that shows and edits one nobreak's settings: shutdown delay, alarm,
 * reclosing, shutdown type, voltage limits, nominal output, battery replacement date and, for
 * SEC2400 online units, the device clock. setModel stores a Nobreak, resolves its socket connector
 * and fills the fields. handleBtSaveUPS validates the fields into instance fields, and
 * createSetParametersThread then runs setNobreakParameters in a background NHSTask. That task
 * sends each changed value to the device and persists the accepted ones through NobreakDAO. While
 * the pane is visible the control is a refresh listener, and updated merges newer snapshots into
 * the form without overwriting the user's edits.
 */
package br.org.welmeno.nhs.manager.nobreak.controls;

import br.org.welmeno.nhs.common.controller.NHSController;
import br.org.welmeno.nhs.common.domain.battery.BatteryInformation;
import br.org.welmeno.nhs.common.domain.nobreak.EnumNobreakAlarmState;
import br.org.welmeno.nhs.common.domain.nobreak.EnumNobreakParameter;
import br.org.welmeno.nhs.common.domain.nobreak.EnumNobreakReclosing;
import br.org.welmeno.nhs.common.domain.nobreak.EnumNobreakStatus;
import br.org.welmeno.nhs.common.domain.nobreak.EnumNobreakType;
import br.org.welmeno.nhs.common.domain.nobreak.EnumshutdownType;
import br.org.welmeno.nhs.common.domain.nobreak.Nobreak;
import br.org.welmeno.nhs.common.domain.notification.EnumNobreakEventType;
import br.org.welmeno.nhs.common.domain.user.EnumUserRole;
import br.org.welmeno.nhs.common.domain.user.NHSUser;
import br.org.welmeno.nhs.common.persistence.dao.NHSDatabaseException;
import br.org.welmeno.nhs.common.persistence.dao.NobreakDAO;
import br.org.welmeno.nhs.common.util.StringTableUtil;
import br.org.welmeno.nhs.manager.common.communication.MonitorSocketConnector;
import br.org.welmeno.nhs.manager.common.communication.NHSProxyClient;
import br.org.welmeno.nhs.manager.common.communication.ProxyCommunicationException;
import br.org.welmeno.nhs.manager.common.controllers.DialogInfoController;
import br.org.welmeno.nhs.manager.common.controllers.MainController;
import br.org.welmeno.nhs.manager.common.controls.IModalDialog;
import br.org.welmeno.nhs.manager.common.controls.ModalDialogFactory;
import br.org.welmeno.nhs.manager.common.events.HeaderEvent;
import br.org.welmeno.nhs.manager.common.events.TextMaskListener;
import br.org.welmeno.nhs.manager.common.util.CSSClassHelper;
import br.org.welmeno.nhs.manager.common.util.DataFormatter;
import br.org.welmeno.nhs.manager.common.util.DialogUtil;
import br.org.welmeno.nhs.manager.common.util.NobreakStatusHelper;
import br.org.welmeno.nhs.manager.model.controller.RefreshNobreakGroupController;
import br.org.welmeno.nhs.manager.model.controller.RefreshNobreakListener;
import br.org.welmeno.nhs.manager.nobreak.events.NobreakEvent;
import br.org.welmeno.nhs.manager.util.JavaFXUtil;
import br.org.welmeno.nhs.manager.util.NHSTask;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.InvalidParameterException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements RefreshNobreakListener so the refresh group can push newer Nobreak snapshots through
 * updated and read the shown one through current.
 */
public class NobreakConfigUPSControl extends AnchorPane implements RefreshNobreakListener{
	
	private static Logger logger = LoggerFactory.getLogger(NobreakConfigUPSControl.class);
	
	/**
	 * The nobreak being shown. setModel and each applied refresh replace it, and the save task
	 * reads and changes it off the JavaFX thread.
	 */
	private Nobreak model;
	/**
	 * Resolved from the model's hostname in initializeSocket. If the hostname is not a valid URI,
	 * the previous connector is kept.
	 */
	private MonitorSocketConnector socketConnector;
	/**
	 * Last field marked invalid, so the next cancel, save or fill can remove its validation style.
	 * Only one field carries the mark at a time.
	 */
	private TextField tfCurrentError;
	
	@FXML
	private TextField fxTextfielfMaxTension;
	
	@FXML
	private TextField fxTextfielfMinTension;
	
	@FXML
	private TextField fxTextfielfDateBatteryChange;
	
	@FXML
	private TextField fxTextfielfShutdown;
	
	@FXML
	private TextField fxTextfielfDateHour;
	
	
	@FXML
	private ToggleButton fxToggleAlarmOn;
	
	@FXML
	private ToggleButton fxToggleAlarmOff;
	
	@FXML
	private ToggleButton fxToggleReclosingOn;
	
	@FXML
	private ToggleButton fxToggleReclosingOff;
	
	@FXML
	private ToggleButton fxToggleTypeShutdownOn;
	
	@FXML
	private ToggleButton fxToggleTypeShutdownOff;
	
	
	@FXML
	private ToggleGroup groupReclosing;
	
	@FXML
	private ToggleGroup groupTypeShuttdown;
	
	@FXML
	private ToggleGroup groupAlarm;
	
	@FXML
	private TextField fxNormallyOut;
	
	@FXML
	private Button fxBtCancel;
	
	@FXML
	private Button fxButtonSave;
	
	@FXML
	private AnchorPane fxMainPane;
	
	/**
	 * Values captured by handleBtSaveUPS and read by the background task. They persist between
	 * saves, so dateHour keeps its last value whenever the date-time field is not validated.
	 */
	private String seconds = null;
	private String dateBatteryChange = null;
	private String overvoltage = null;
	private String undervoltage = null;
	private String dateHour = null;
	/**
	 * Device codes taken from the toggle groups. 0 means no toggle was selected.
	 */
	private int paramAlarm = 0;
	private int paramReclosing = 0;
	private int paramShutdown = 0;
	/**
	 * Nominal output parsed from fxNormallyOut. It is never negative once validation passes.
	 */
	private int output = 0;
	/**
	 * Non-null only while a save's loading dialog exists. updated checks it to skip refreshes
	 * during a save.
	 */
	private IModalDialog loading;
	/**
	 * Role read in fillFields. fillReadWriteFields reuses it, so fillFields must have run at least
	 * once before a refresh is merged.
	 */
	private EnumUserRole loggedUserRole;
	/**
	 * Set by setNobreakParameter when the device rejects a value. Each end handler of the task
	 * resets it, and succeeded shows a warning message instead of the plain success message while
	 * it is set.
	 */
	private boolean hasValuesNotSaved = false;
	/**
	 * Shown in the shutdown field when the model's delay is 0. fillReadWriteFields uses the same
	 * substitution so that the comparisons line up.
	 */
	private static final String DEFAULT_SHUTDOWN_VALUE = "12000";
	
	public NobreakConfigUPSControl() {
		
		// The loader uses this object as both root and controller, so fxmlLoader.load() injects
		// the @FXML fields. Every statement after the try block depends on that injection.
		FXMLLoader fxmlLoader = JavaFXUtil.getLoader("/br/org/welmeno/nhs/manager/nobreak/views/NobreakUPSConfig.fxml");
        fxmlLoader.setRoot(this);
		fxmlLoader.setController(this);
		
		try{
			fxmlLoader.load();
		}catch(IOException exception){
			JavaFXUtil.handleException(exception, false);
		}
		
		 
		// Listens for refreshes only while the main pane is visible, and unregisters when it is
		// hidden.
		fxMainPane.visibleProperty().addListener(new ChangeListener<Boolean>() {
			@Override
		    public void changed(ObservableValue<? extends Boolean> observable, Boolean valorAntigo,
		            Boolean valorNovo) {			
				if(valorNovo){
					RefreshNobreakGroupController.addRefreshNobreakListener(NobreakConfigUPSControl.this);
				}else{
					RefreshNobreakGroupController.removeListener(NobreakConfigUPSControl.this);
				}			
			}	
	    });
		
		 
		// The masks match the formats checkDate later parses: "##/##/####" for dd/MM/yyyy and
		// "##/##/#### ##:##:##" for dd/MM/yyyy HH:mm:ss.
		fxTextfielfMaxTension.textProperty().addListener(new TextMaskListener(fxTextfielfMaxTension, "###"));
		fxTextfielfMinTension.textProperty().addListener(new TextMaskListener(fxTextfielfMinTension, "###"));
		fxTextfielfDateBatteryChange.textProperty().addListener(new TextMaskListener(fxTextfielfDateBatteryChange, "##/##/####"));
		fxTextfielfDateHour.textProperty().addListener(new TextMaskListener(fxTextfielfDateHour, "##/##/#### ##:##:##"));
		fxTextfielfShutdown.textProperty().addListener(new TextMaskListener(fxTextfielfShutdown, "########################"));
		
		// handleBtSaveUPS maps these user data tags to device codes. The Off button carries
		// SHUTDOWN_UPS and the On button carries SHUTDOWN_SAIDA. setModel applies the same tags
		// again and clears both selections.
		fxToggleTypeShutdownOff.setUserData("SHUTDOWN_UPS");
		fxToggleTypeShutdownOn.setUserData("SHUTDOWN_SAIDA");
		fxToggleTypeShutdownOff.setSelected(false);
		fxToggleTypeShutdownOn.setSelected(false);
		
		fxToggleAlarmOff.setUserData("ALARM_OFF");
		fxToggleAlarmOn.setUserData("ALARM_ON");
		fxToggleAlarmOff.setSelected(false);
		fxToggleAlarmOn.setSelected(false);
		
		fxToggleReclosingOff.setUserData("RECLOSING_OFF");
		fxToggleReclosingOn.setUserData("RECLOSING_ON");
		fxToggleReclosingOff.setSelected(false);
		fxToggleReclosingOn.setSelected(false);
		
	
		
		// Both buttons are wrapped by JavaFXUtil.createEventHandler before being installed.
		fxBtCancel.setOnAction(JavaFXUtil.createEventHandler(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                handleBtCancel(event);
            }
        }));
		
		
		fxButtonSave.setOnAction(JavaFXUtil.createEventHandler(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                handleBtSaveUPS(event);
            }
        }));
		
		
	}

	/**
	 * When called for a click, re-selects that toggle, so clicking an already selected button
	 * leaves it selected and does not empty its group. The five handlers below do the same for
	 * their own toggles.
	 */
	public void handleReclosingOn(ActionEvent event){
		fxToggleReclosingOn.setSelected(true);
	}
	
	public void handleReclosingOff(ActionEvent event){
		fxToggleReclosingOff.setSelected(true);
	}
	
	public void handleTypeShutdownOn(ActionEvent event){
		fxToggleTypeShutdownOn.setSelected(true);
	}
	
	public void handleTypeShutdownOff(ActionEvent event){
		fxToggleTypeShutdownOff.setSelected(true);
	}
	
	public void handleAlarmOn(ActionEvent event){
		fxToggleAlarmOn.setSelected(true);
	}
	
	public void handleAlarmOff(ActionEvent event){
		fxToggleAlarmOff.setSelected(true);
	}
	
	/**
	 * Clears any validation mark, then asks for confirmation. A HeaderEvent.BACK is fired from the
	 * clicked node only if the user confirms; otherwise the form is left as it is.
	 */
	public void handleBtCancel(ActionEvent event){
		if (tfCurrentError != null) {
			CSSClassHelper.disableClass(tfCurrentError, CSSClassHelper.VALIDATION_FAILED_CLASS);		
		}
		
		IModalDialog exitDialog = ModalDialogFactory.getInstance()
				.build("/br/org/welmeno/nhs/manager/user/views/DialogExit.fxml", "/styles/javafx.css");
		exitDialog.setMessage("Suas alterações serão descartadas. Deseja continuar?");		
		if (exitDialog.showDialog(true)) {
			((Node)event.getSource()).fireEvent(new HeaderEvent(HeaderEvent.BACK));
		}		
		
	}
	
	/**
	 * Validates in a fixed order and stops at the first bad field: shutdown delay, device
	 * date-time (SEC2400 online only), battery date, maximum voltage, minimum voltage, then
	 * nominal output. Nothing is sent unless all of them pass.
	 */
	public void handleBtSaveUPS(ActionEvent event){
		
		// An unreachable nobreak gets the offline dialog event, and none of the fields are
		// checked.
		if (NobreakStatusHelper.getInstance().getStatus(model) == EnumNobreakStatus.WITHOUT_COMMUNICATION) {
			((Node)event.getSource()).fireEvent(new NobreakEvent(NobreakEvent.SHOW_NOBREAK_OFFLINE_DIALOG, model));
			return;
		}				
		
		if (tfCurrentError != null) {
			CSSClassHelper.disableClass(tfCurrentError, CSSClassHelper.VALIDATION_FAILED_CLASS);
		} 
		
		if (fxTextfielfShutdown.getText().isEmpty() || fxTextfielfShutdown.getText() == null){
			fieldInvalid(fxTextfielfShutdown);
			return;
		}else{
			seconds = fxTextfielfShutdown.getText();
		}
		
		// The date-time field is required only for SEC2400 online units, the same condition that
		// enables the field in fillFields.
		if(model.getConnectionType().isSEC2400() && model.getNobreakType() ==  EnumNobreakType.ONLINE){ 
			if (fxTextfielfDateHour.getText().isEmpty() || fxTextfielfDateHour.getText() == null){
				fieldInvalid(fxTextfielfDateHour);
				return;
			}else{
				// Type 2 checks the full date and time. The text is then reordered for the device,
				// so dd/MM/yyyy HH:mm:ss becomes MM,dd,yyyy,HH,mm,ss.
				if(!checkDate(fxTextfielfDateHour.getText(), 2)){
					fieldInvalid(fxTextfielfDateHour);
					return;
				}else{
					dateHour = parserDateHourtoNobreak(fxTextfielfDateHour.getText());
				}				
			}			
		}
		
		if (fxTextfielfDateBatteryChange.getText().isEmpty() || fxTextfielfDateBatteryChange.getText() == null){
			fieldInvalid(fxTextfielfDateBatteryChange);
			return;
		}else{
			// Type 1 checks a dd/MM/yyyy date. The text is kept as typed; parserDate and
			// saveBatteryRepositionDate convert it later.
			if(!checkDate(fxTextfielfDateBatteryChange.getText(), 1)){
				fieldInvalid(fxTextfielfDateBatteryChange);
				return;
			}else{
				dateBatteryChange = fxTextfielfDateBatteryChange.getText();
			}
		}

		// Voltages are kept as strings. setNobreakParameters compares them as text and parses them
		// with Integer.parseInt only after the device accepts them.
		if (fxTextfielfMaxTension.getText().isEmpty() || fxTextfielfMaxTension.getText() == null){
			fieldInvalid(fxTextfielfMaxTension);
			return;
		}else{
			overvoltage = fxTextfielfMaxTension.getText();
		}
		
		if (fxTextfielfMinTension.getText().isEmpty() || fxTextfielfMinTension.getText() == null){
			fieldInvalid(fxTextfielfMinTension);
			return;
		}else{
			undervoltage = fxTextfielfMinTension.getText();
		}			
		
		
		// Nominal output must parse as an int of 0 or more. A negative number marks the field and
		// returns. Text that is not a number marks the field and then throws a RuntimeException
		// carrying the localized incorrect-values message.
		try{
			output = Integer.parseInt(fxNormallyOut.getText());
			if(output < 0){
				fieldInvalid(fxNormallyOut);
				return;
			}
		}catch(NumberFormatException e){
			fieldInvalid(fxNormallyOut);
			throw new RuntimeException(StringTableUtil.getStringByID(StringTableUtil.INCORRECT_VALUES_ID));			
		}
		
		// Maps the toggle tags to device codes: reclosing off is 2 and on is 1. If no toggle is
		// selected, the value stays 0, which setNobreakParameters takes as unset.
		paramReclosing = paramShutdown = paramAlarm = 0;
		// A selected toggle with no user data ends the save without sending anything, even though
		// the text values above have already been stored.
		if (groupReclosing.getSelectedToggle() != null) {
			String religamento = (String) groupReclosing.getSelectedToggle().getUserData();
			
			if(religamento == null){
				return;
			}
			if(religamento.equals("RECLOSING_OFF")){
				paramReclosing = 2;
			}else if(religamento.equals("RECLOSING_ON")){
				paramReclosing =1;
			}
		}
		
		if (groupTypeShuttdown.getSelectedToggle() != null) {
			String shutdownType = (String) groupTypeShuttdown.getSelectedToggle().getUserData();
			
			if(shutdownType == null){
				return;
			}
			// SHUTDOWN_UPS maps to 2. SHUTDOWN_SAIDA and any other tag map to 1.
			if(shutdownType.equals("SHUTDOWN_UPS")){
				paramShutdown = 2;
			}else if(shutdownType.equals("SHUTDOWN_SAIDA")){
				paramShutdown = 1;
			}else{
				paramShutdown =1;
			}
		}
		
		// Alarm codes come from the EnumNobreakAlarmState values rather than fixed numbers.
		if (groupAlarm.getSelectedToggle() != null) {
			String alarmState = (String) groupAlarm.getSelectedToggle().getUserData();
			
			if(alarmState == null){
				return;
			}
			if(alarmState.equals("ALARM_OFF")){
				paramAlarm = EnumNobreakAlarmState.DESLIGADO.getValue();
			}else if(alarmState.equals("ALARM_ON")){
				paramAlarm = EnumNobreakAlarmState.LIGADO.getValue();
			}
		}		
		createSetParametersThread();
	}
	
	/**
	 * Shows the loading dialog first, which also makes loading non-null and so pauses refresh
	 * merging. It then runs the task with the UPS timeout. All three end handlers close the
	 * dialog, call setModel(model) to rebuild the form from the model the task changed, and clear
	 * hasValuesNotSaved.
	 */
	private void createSetParametersThread() {
		shouldShowProgress(true);
		NHSTask task = new NHSTask() {
			
			@Override
			public String toString() {
				return "NobreakConfigUPS - Envio de parametros.";
			}

			@Override
			protected void succeeded() {
				super.succeeded();
				shouldShowProgress(false);
				// Refilling from the mutated model makes accepted values appear as saved, while
				// rejected or skipped fields return to the stored values.
				setModel(model);
				IModalDialog succeeded =ModalDialogFactory.getInstance()
						.build("/br/org/welmeno/nhs/manager/nobreak/views/DialogNobreakSaveSuccess.fxml", "/styles/javafx.css");
				// A value rejected by the device turns the success dialog into a warning with the
				// save-error message.
				if(hasValuesNotSaved){
					DialogInfoController ctr = (DialogInfoController)succeeded.getController();
					ctr.setMessage(StringTableUtil.getMessageByID(StringTableUtil.MESSAGE_ERROR_SAVE_PARAMETERS));
					ctr.setTitle(StringTableUtil.ATTENTION_MESSAGE);
				}
				succeeded.showDialog(true);
				hasValuesNotSaved = false;
			}

			@Override
			protected void failed() {
				super.failed();
				shouldShowProgress(false);
				setModel(model);
				hasValuesNotSaved = false;
				
				// The exception type chooses the message: a database exception, a proxy
				// communication error, or anything else, including InvalidParameterException from
				// execCommand.
				Throwable exception = getException();
				if(exception instanceof NHSDatabaseException){
					DialogUtil.showInfoDialog("Erro de concorrência ao salvar informação no banco de dados. Tente novamente.");
				} else if (exception instanceof ProxyCommunicationException) {
					DialogUtil.showInfoDialog("Erro de conexão com o equipamento.");
				}else{
					DialogUtil.showInfoDialog("Erro inesperado ao configurar parâmetros do equipamento.");
				}
			}

			@Override
			protected Void call() throws ParseException, ProxyCommunicationException, NHSDatabaseException, InvalidParameterException {
				setNobreakParameters();
				socketConnector.notifyEvents(model.getSerialNumber(), EnumNobreakEventType.CONFIG_CHANGE);
				return null;
			}

			// Called when NHSTask cancels the task, which can happen when the timeout expires. It
			// shows the message NHSTask supplies.
			@Override
			public void onCancelled(String message) {
				shouldShowProgress(false);
				setModel(model);
				hasValuesNotSaved = false;
				DialogUtil.showInfoDialog(message);
			}
		};

		task.executeWithTimeout(NHSTask.UPS_TIMEOUT); // 5 min.
	}
	
	
	/**
	 * Casts to TextField, which every caller passes, and marks it as the single current error
	 * field.
	 */
	private void fieldInvalid(Node n){
		tfCurrentError = (TextField) n;
		CSSClassHelper.enableClass(tfCurrentError, CSSClassHelper.VALIDATION_FAILED_CLASS);
	}
	
	/**
	 * Type 1 expects a date only; any other value expects a date and time. Because the formatter
	 * is not lenient, a day 31 in month 02 fails. SimpleDateFormat.parse(String) ignores trailing
	 * text after a full match.
	 */
	private boolean checkDate(String date, int type){
		
		String format = null;
		if(type == 1){
			format = "dd/MM/yyyy";
		}else{
			format = "dd/MM/yyyy HH:mm:ss";
		}
		
		SimpleDateFormat sdf = new SimpleDateFormat(format);
	    sdf.setLenient(false);	    
	    try {
			sdf.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	/**
	 * Must run before any save or refresh, since handleBtSaveUPS, fillFields and
	 * fillReadWriteFields all dereference model. Resetting the toggles first means an unset model
	 * state leaves both buttons of a group unselected.
	 */
	public void setModel(Nobreak nobreak) {		
		model = nobreak;
		
		fxToggleTypeShutdownOff.setUserData("SHUTDOWN_UPS");
		fxToggleTypeShutdownOn.setUserData("SHUTDOWN_SAIDA");
		fxToggleTypeShutdownOff.setSelected(false);
		fxToggleTypeShutdownOn.setSelected(false);
		
		fxToggleAlarmOff.setUserData("ALARM_OFF");
		fxToggleAlarmOn.setUserData("ALARM_ON");
		fxToggleAlarmOff.setSelected(false);
		fxToggleAlarmOn.setSelected(false);
		
		fxToggleReclosingOff.setUserData("RECLOSING_OFF");
		fxToggleReclosingOn.setUserData("RECLOSING_ON");
		fxToggleReclosingOff.setSelected(false);
		fxToggleReclosingOn.setSelected(false);
		
		initializeSocket();
		fillFields();
		
	}

	/**
	 * Copies the model into the form. A null model value leaves that field's previous text in
	 * place. The second half applies role-based access control.
	 */
	private void fillFields() {
		logger.debug("fillFields()");
		if (tfCurrentError != null) {
			CSSClassHelper.disableClass(tfCurrentError, CSSClassHelper.VALIDATION_FAILED_CLASS);
		}
		
		BatteryInformation mainBattery = this.model.getLastBattery();
		// The battery date is shown only when a battery record and its last replacement date both
		// exist.
		if(mainBattery != null && mainBattery.getLastReposition() != null){
			this.fxTextfielfDateBatteryChange.setText(DataFormatter.formatDate(mainBattery.getLastReposition()));
		}
		if(model.getUndervoltage()!= null){
			this.fxTextfielfMinTension.setText(model.getUndervoltage().toString());
		}
		if(model.getOvervoltage()!= null){
			this.fxTextfielfMaxTension.setText(model.getOvervoltage().toString());
		}
		// SAIDA selects the On toggle and UPS selects the Off toggle. Any other value keeps both
		// buttons cleared, as setModel left them.
		if(model.getShutdownType() !=null){
			if(EnumshutdownType.SAIDA == model.getShutdownType()){
				groupTypeShuttdown.selectToggle(fxToggleTypeShutdownOn);
				fxToggleTypeShutdownOn.setSelected(true);
				fxToggleTypeShutdownOff.setSelected(false);
			}else if(EnumshutdownType.UPS == model.getShutdownType()){
				groupTypeShuttdown.selectToggle(fxToggleTypeShutdownOff);
				fxToggleTypeShutdownOff.setSelected(true);
				fxToggleTypeShutdownOn.setSelected(false);
			}
		}
		
		// Any non-null alarm state other than LIGADO selects Off.
		if(model.getAlarmState() != null){
			if(EnumNobreakAlarmState.LIGADO == model.getAlarmState()){
				groupAlarm.selectToggle(fxToggleAlarmOn);
				fxToggleAlarmOn.setSelected(true);
				fxToggleAlarmOff.setSelected(false);
			}else if(EnumNobreakAlarmState.DESLIGADO == model.getAlarmState()){
				groupAlarm.selectToggle(fxToggleAlarmOff);
				fxToggleAlarmOn.setSelected(false);
				fxToggleAlarmOff.setSelected(true);
			}else{
				groupAlarm.selectToggle(fxToggleAlarmOff);
				fxToggleAlarmOn.setSelected(false);
				fxToggleAlarmOff.setSelected(true);
			}
		}
		
		// Any non-null reclosing value other than LIGADO selects Off.
		if(model.getNobreakReclosing() != null){
			if(model.getNobreakReclosing() == EnumNobreakReclosing.LIGADO){
				groupReclosing.selectToggle(fxToggleReclosingOn);
				fxToggleReclosingOn.setSelected(true);
				fxToggleReclosingOff.setSelected(false);
			}else{			
				groupReclosing.selectToggle(fxToggleReclosingOff);
				fxToggleReclosingOn.setSelected(false);
				fxToggleReclosingOff.setSelected(true);
			}
		}
		if(model.getNominalOutputTension() != null){
			fxNormallyOut.setText(model.getNominalOutputTension().toString());
		}
		
		// A stored delay of 0 shows 12000. On save, setNobreakParameter then compares "0" with
		// "12000" and sends the new delay.
		if (model.getDelayShutdown() == 0) {
			fxTextfielfShutdown.setText(DEFAULT_SHUTDOWN_VALUE);
		} else {
			fxTextfielfShutdown.setText(String.valueOf((model.getDelayShutdown())));
		}
		
		//-----Controle de acesso de usuario-----
		NHSUser loggedIn = MainController.getManager().getLoggedUser();
		loggedUserRole = loggedIn.getUserRole();
		
		// Only SEC2400 online units expose the device clock. For other units the field is cleared,
		// made non-editable and disabled.
		boolean enableConfigDateTime = model.getConnectionType().isSEC2400() && model.getNobreakType() == EnumNobreakType.ONLINE;
		if(enableConfigDateTime){							
			if(model.getDatetime() != null)		
				fxTextfielfDateHour.setText(DataFormatter.formatDateAndTime(model.getDatetime(), "dd/MM/yyyy HH:mm:ss"));				
			else
				fxTextfielfDateHour.clear();
		}else{
			fxTextfielfDateHour.clear();
		}
		// Read-only users see the values but cannot edit any field, toggle, cancel or save.
		fxTextfielfDateHour.setEditable(loggedUserRole != EnumUserRole.READONLY && enableConfigDateTime);
		fxTextfielfDateHour.setDisable(loggedUserRole == EnumUserRole.READONLY || !enableConfigDateTime);
		
		fxTextfielfMaxTension.setDisable(loggedUserRole == EnumUserRole.READONLY);
		fxTextfielfMinTension.setDisable(loggedUserRole == EnumUserRole.READONLY);
		fxTextfielfDateBatteryChange.setDisable(loggedUserRole == EnumUserRole.READONLY);
		fxTextfielfShutdown.setDisable(loggedUserRole == EnumUserRole.READONLY);
		
		fxToggleTypeShutdownOff.setDisable(loggedUserRole == EnumUserRole.READONLY);
		fxToggleTypeShutdownOn.setDisable(loggedUserRole == EnumUserRole.READONLY);
		
		fxToggleAlarmOff.setDisable(loggedUserRole == EnumUserRole.READONLY);
		fxToggleAlarmOn.setDisable(loggedUserRole == EnumUserRole.READONLY);
		
		fxToggleReclosingOff.setDisable(loggedUserRole == EnumUserRole.READONLY);
		fxToggleReclosingOn.setDisable(loggedUserRole == EnumUserRole.READONLY);
		
		fxNormallyOut.setDisable(loggedUserRole == EnumUserRole.READONLY);
		
		fxBtCancel.setDisable(loggedUserRole == EnumUserRole.READONLY);
		fxButtonSave.setDisable(loggedUserRole == EnumUserRole.READONLY);
		
	}
	 
	/**
	 * On an invalid hostname URI the stack trace is printed and socketConnector keeps its previous
	 * value.
	 */
	private void initializeSocket() {				
		try {
			this.socketConnector = MonitorSocketConnector.getInstance(new URI(model.getHostname()));
		} catch (URISyntaxException e) {			
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns true only when the device answers "1"; any other non-null answer returns false. A
	 * null answer throws InvalidParameterException, an unchecked exception that ends the task
	 * through failed.
	 */
	private boolean execCommand(String command) throws ProxyCommunicationException {
		logger.debug("Enviando comando - " + command);
		String result = this.socketConnector.execCommand(model.getSerialNumber(), command,model.getConnectionType());
		logger.debug("Resultado: " + result);
		
		if(result == null){
			throw new InvalidParameterException(StringTableUtil.getStringByID(StringTableUtil.INCORRECT_PARAMETER));
		}
		
		return "1".equals(result);
	}
	
	/**
	 * Splits at the space, then emits month, day and year followed by each time part, joined by
	 * commas. Example: dd/MM/yyyy HH:mm:ss becomes MM,dd,yyyy,HH,mm,ss. The input must contain a
	 * space, which checkDate has already confirmed.
	 */
	private String parserDateHourtoNobreak(String dateHour){
		
		String result ="";
		
		String[] date = dateHour.split(" ")[0].split("/");
		String[] hour = dateHour.split(" ")[1].split(":");
		
		result += date[1] + ",";
		result += date[0] + ",";
		result += date[2] + ",";
		
		for(int i = 0 ; i < hour.length ; i++){
			
			if(i < hour.length -1){
				result += hour[i] + ",";
			}else{
				result += hour[i];
			}
		}		
		
		return result;
	}
	
	/**
	 * Removes the slashes and swaps the first two digit pairs, so "ab/cd/efgh" becomes "cdabefgh",
	 * that is, MMddyyyy. A null input gives null.
	 */
	private String parserDate(String date){
		
		String result = null;
		
		if(date != null){
			date = date.replace("/", "");
			result = date.substring(2, 4) + date.substring(0, 2) +  date.substring(4,date.length());
		}
		
		return result;
	}
	
	/**
	 * Called only from the task's call method, off the JavaFX thread. The values it compares
	 * against come from the fields set by handleBtSaveUPS.
	 */
	private void setNobreakParameters() throws ParseException, ProxyCommunicationException, NHSDatabaseException {
		
		// Each parameter is sent on its own. The model field and its database row change only
		// after the device accepts it, so a failure partway through leaves the earlier accepted
		// settings saved and the later ones untouched. An unset alarm, shutdown type or reclosing
		// counts as 0, as an unselected toggle does, so it is sent only once a toggle is chosen.
		if (setNobreakParameter(EnumNobreakParameter.DELAY_SHUTDOWN, String.valueOf(model.getDelayShutdown()), seconds)) {
			model.setDelayShutdown(Long.parseLong(seconds));
			NobreakDAO.updateNobreak(this.model, NobreakDAO.TYPE_NOBREAK_DELAY_SHUTDOWN);
		}
		
		// The old value is the current state's code, or 0 when unset. The new value is the
		// toggle's code, so an unchanged selection sends nothing.
		if(setNobreakParameter(EnumNobreakParameter.ALARM_STATE, String.valueOf(model.getAlarmState() == null ? 0 : model.getAlarmState().getValue()), String.valueOf(paramAlarm))) {				
			model.setAlarmState(EnumNobreakAlarmState.getEnumNobreakAlarmState(paramAlarm));
			NobreakDAO.updateNobreak(this.model, NobreakDAO.TYPE_NOBREAK_ALARM_STATE);
		}
		
		// String.valueOf on an unset nominal output gives "null", which never equals the new
		// number, so the value is sent.
		if(setNobreakParameter(EnumNobreakParameter.NOMINAL_OUTPUT_TENSION, String.valueOf(model.getNominalOutputTension()), String.valueOf(output))) {
			model.setNominalOutputTension(output);	
			NobreakDAO.updateNobreak(this.model, NobreakDAO.TYPE_NOBREAK_OUTPUT_TENSION);
		}
		
		// The voltage limits are compared as text, so "127" against "127" is skipped, while an
		// unset limit compares as "null" and is sent.
		if(setNobreakParameter(EnumNobreakParameter.UNDERVOLTAGE, String.valueOf(model.getUndervoltage()), String.valueOf(undervoltage))) {
			model.setUndervoltage(Integer.parseInt(undervoltage));
			NobreakDAO.updateNobreak(this.model, NobreakDAO.TYPE_NOBREAK_UNDER_VOLTAGE);
		}
		
		if(setNobreakParameter(EnumNobreakParameter.OVERVOLTAGE, String.valueOf(model.getOvervoltage()), String.valueOf(overvoltage))) {				
			model.setOvervoltage(Integer.parseInt(overvoltage));
			NobreakDAO.updateNobreak(this.model, NobreakDAO.TYPE_NOBREAK_OVER_VOLTAGE);
		}
		
		if(setNobreakParameter(EnumNobreakParameter.SHUTDOWN_TYPE, String.valueOf(model.getShutdownType() == null ? 0 : model.getShutdownType().getValue()), String.valueOf(paramShutdown))) {
			model.setShutdownType(EnumshutdownType.getEnumShutdownType(paramShutdown));
			NobreakDAO.updateNobreak(this.model, NobreakDAO.TYPE_NOBREAK_SHUTDOWN_TYPE);
		}
		
		if(setNobreakParameter(EnumNobreakParameter.RESTART_TYPE, String.valueOf(model.getNobreakReclosing() == null ? 0 : model.getNobreakReclosing().getValue()), String.valueOf(paramReclosing))) {
			model.setNobreakReclosing(EnumNobreakReclosing.getEnumNobreakReclosing(paramReclosing));
			NobreakDAO.updateNobreak(this.model, NobreakDAO.TYPE_NOBREAK_RECLOSING);
		}
		
		if(model.getConnectionType().isSEC2400() && model.getNobreakType() ==  EnumNobreakType.ONLINE){
			// The stored date-time is formatted in the same "MM,dd,yyyy,HH,mm,ss" layout that
			// parserDateHourtoNobreak produces. This lets setNobreakParameter compare the old and
			// new values as plain text. An unset date-time is null, so the new one is sent.
			String datetimeString = model.getDatetime() == null ? null : DataFormatter.formatDateAndTime(model.getDatetime(), "MM,dd,yyyy,HH,mm,ss");
			logger.debug("datetimeString: " + datetimeString + " dateHour: " + dateHour);
			
			if(setNobreakParameter(EnumNobreakParameter.NOBREAK_DATE_AND_HOUR, datetimeString, dateHour)) {
				Date datetime = DataFormatter.parseDateAndTime(dateHour, "MM,dd,yyyy,HH,mm,ss");
				model.setDatetime(datetime);
				NobreakDAO.updateNobreak(model, NobreakDAO.TYPE_NOBREAK_DATE_TIME);
			}
		}
			
		// The battery date is compared in the device's "MMddyyyy" form. It is saved locally only
		// when the device accepts the new date. A nobreak with no battery record has no date yet.
		Date lastReposition = model.getLastBattery() == null ? null : model.getLastBattery().getLastReposition();
		String repositionDateString = parserDate(DataFormatter.formatDate(lastReposition));	
		String newRepositionDateString = parserDate(dateBatteryChange);
		
		logger.debug("repositionDateString: {} | dateBatteryChange: {}", repositionDateString, newRepositionDateString);
		// When the battery record exists and its date is unchanged, both strings match and nothing
		// is sent.
		if (setNobreakParameter(EnumNobreakParameter.BATTERY_REPLACE_DATE, repositionDateString, newRepositionDateString)) {
			saveBatteryRepositionDate();
		}
	}

	/**
	 * Sends only when newValue is non-null and differs textually from oldValue. Example: old "0"
	 * and new "0" is skipped, while old "1" and new "2" builds and sends a command. The result is
	 * false both when the value is skipped and when it is rejected, but only a rejection sets
	 * hasValuesNotSaved.
	 */
	private boolean setNobreakParameter(EnumNobreakParameter parameter, String oldValue, String newValue) throws InvalidParameterException, ProxyCommunicationException, NHSDatabaseException {
		boolean result = false;
		
		if(newValue != null && !newValue.equals(oldValue)) { 
			logger.info("Alterando parâmetro " + parameter.toString());
			result = execCommand(parameter.buildCommand(model.getConnectionType(),newValue));	
			if(!result)
				hasValuesNotSaved = true;
		
		} else {
			logger.info("Parâmetro " + parameter.toString() + " inválido ou inalterado");
		}
		
		return result;
	}
	
	/**
	 * Atualiza e salva a nova data de troca de bateria.
	 * 
	 * @throws ParseException 
	 * @throws ProxyCommunicationException 
	 * 
	 */
	private void saveBatteryRepositionDate() throws ParseException, ProxyCommunicationException, NHSDatabaseException {
		// dateBatteryChange was validated as dd/MM/yyyy in handleBtSaveUPS, so this parse uses the
		// same pattern.
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
		Date repositionDate = dateFormat.parse(dateBatteryChange);
		BatteryInformation mainBattery = model.getLastBattery();		
		
		// The battery-installed event is sent before the local battery record is updated. A
		// nobreak with no battery record has none to update.
		NHSProxyClient.getInstance().notifyEvents(model.getAddress(), model.getSerialNumber(),EnumNobreakEventType.BATERIA_INST);
		if (mainBattery != null) {
			mainBattery.setLastReposition(repositionDate);
			NHSController.update(mainBattery);
		}
		
	}

	/**
	 * No-op: additions to the refresh group do not affect this form.
	 */
	@Override
	public void added(Nobreak nobreak) {
		//Nao precisa implementar
	}

	/**
	 * No-op: removals from the refresh group do not affect this form.
	 */
	@Override
	public void removed(Nobreak nobreak) {
		//Nao precisa implementar
	}

	/**
	 * Refreshes may arrive off the JavaFX thread, so the form is updated through
	 * Platform.runLater. The fields are merged against the previous model before model is replaced
	 * by the refreshed one. While a save runs (its loading dialog is up) the task works on model,
	 * so refreshes are skipped until it ends.
	 */
	@Override
	public void updated(Nobreak nobreak) {
			
		if (nobreak != null) {
			Platform.runLater(new Runnable() {
				@Override
				public void run() {
					// loading is checked on the JavaFX thread, where the save's dialog field is
					// set and cleared, so a refresh that queues before a save but runs during it
					// is still skipped.
					if (nobreak != null && loading == null) {
						// The merge needs the previous model as its baseline, so it must run
						// before model is replaced.
						fillReadWriteFields(model,nobreak);
						model = nobreak;
						logger.debug("Nobreak atualizado.");
					}
					
				}
			});
		}
	}
	
	/**
	 * Lets the refresh group know which nobreak this form is showing.
	 */
	@Override
	public Nobreak current() {
		return model;
	}		
	
	/**
	 * Runs a three-way merge for each field, using the old model value, the refreshed value and
	 * the text on screen. If the field still shows the old value, it takes the new one. If the
	 * user typed something that is neither, its text turns red. Example: old 100, screen 100, new
	 * 110 puts 110 in the field; old 100, screen 105, new 110 keeps 105 in red.
	 */
	private void fillReadWriteFields(Nobreak currentNobreak, Nobreak updatedNobreak){
		
		String current=null,updated=null;
		
		
		// A missing battery record compares as "", so a record that appears shows its date if the
		// field was empty.
		current = currentNobreak.getLastBattery() == null?"":DataFormatter.formatDate(currentNobreak.getLastBattery().getLastReposition());
		updated = updatedNobreak.getLastBattery() == null?"":DataFormatter.formatDate(updatedNobreak.getLastBattery().getLastReposition());		
		if(current.equals(fxTextfielfDateBatteryChange.getText()) && !updated.equals(current)){
			fxTextfielfDateBatteryChange.setText(updated);
		}else if(!current.equals(fxTextfielfDateBatteryChange.getText()) && !updated.equals(fxTextfielfDateBatteryChange.getText())
				&& !updated.equals(current)){			
			fxTextfielfDateBatteryChange.setStyle("-fx-text-fill: #CC0000");						
		}
		
		current = currentNobreak.getUndervoltage() == null ? "":currentNobreak.getUndervoltage().toString();
		updated = updatedNobreak.getUndervoltage() == null ?"":updatedNobreak.getUndervoltage().toString();		
		if(current.equals(fxTextfielfMinTension.getText()) && !updated.equals(current)){
			fxTextfielfMinTension.setText(updated);
		}else if(!current.equals(fxTextfielfMinTension.getText()) && !updated.equals(fxTextfielfMinTension.getText()) 
				&& !updated.equals(current)){			
			fxTextfielfMinTension.setStyle("-fx-text-fill: #CC0000");						
		}
		
		current = currentNobreak.getOvervoltage() == null ?"":currentNobreak.getOvervoltage().toString();
		updated = updatedNobreak.getOvervoltage() == null ?"":updatedNobreak.getOvervoltage().toString();		
		if(current.equals(fxTextfielfMaxTension.getText()) && !updated.equals(current)){
			fxTextfielfMaxTension.setText(updated);
		}else if(!current.equals(fxTextfielfMaxTension.getText()) && !updated.equals(fxTextfielfMaxTension.getText()) 
				&& !updated.equals(current)){			
			fxTextfielfMaxTension.setStyle("-fx-text-fill: #CC0000");						
		}	
		
		// Only LIGADO counts as on, so an unset state is treated the same as off in these
		// booleans. The enum comparison below still tells the two apart.
		boolean isCurrentAlarmOn = EnumNobreakAlarmState.LIGADO == currentNobreak.getAlarmState();
		boolean isUpdatedAlarmOn = EnumNobreakAlarmState.LIGADO == updatedNobreak.getAlarmState();
		// Applies the same rule to the toggle groups. If the selection still matches the old
		// state, the new state is selected (none for an unset one). If the user already picked
		// the value the refresh brings, the matching toggle is highlighted in red.
		if(isCurrentAlarmOn == fxToggleAlarmOn.isSelected() 
				&& (currentNobreak.getAlarmState() != updatedNobreak.getAlarmState())){				
			if(isUpdatedAlarmOn){				
				groupAlarm.selectToggle(fxToggleAlarmOn);
			}else{
				groupAlarm.selectToggle(updatedNobreak.getAlarmState() == null ? null : fxToggleAlarmOff);
			}
		} else if((isCurrentAlarmOn != fxToggleAlarmOn.isSelected() 
				&& isUpdatedAlarmOn == fxToggleAlarmOn.isSelected() 
				&& (isCurrentAlarmOn != isUpdatedAlarmOn))){
			
			if(isUpdatedAlarmOn){
				fxToggleAlarmOn.setStyle("-fx-text-fill: #CC0000");
			}
			else{
				fxToggleAlarmOff.setStyle("-fx-text-fill: #CC0000");
			}
		}
		
		// SAIDA plays the role of "on", matching the On toggle, which fillFields selects for
		// SAIDA.
		boolean isCurrentShutdownOn = EnumshutdownType.SAIDA == currentNobreak.getShutdownType();
		boolean isUpdatedShutdownOn = EnumshutdownType.SAIDA == updatedNobreak.getShutdownType();
		if(isCurrentShutdownOn == fxToggleTypeShutdownOn.isSelected() 
				&& (currentNobreak.getShutdownType() != updatedNobreak.getShutdownType())){				
			if(isUpdatedShutdownOn){				
				groupTypeShuttdown.selectToggle(fxToggleTypeShutdownOn);
			}else{
				groupTypeShuttdown.selectToggle(updatedNobreak.getShutdownType() == null ? null : fxToggleTypeShutdownOff);
			}
		} else if((isCurrentShutdownOn != fxToggleTypeShutdownOn.isSelected() 
				&& isUpdatedShutdownOn == fxToggleTypeShutdownOn.isSelected() 
				&& (isCurrentShutdownOn != isUpdatedShutdownOn))){
			
			if(isUpdatedShutdownOn){
				fxToggleTypeShutdownOn.setStyle("-fx-text-fill: #CC0000");
			}
			else{
				fxToggleTypeShutdownOff.setStyle("-fx-text-fill: #CC0000");
			}
		}
		
		boolean isCurrentReclosingOn = EnumNobreakReclosing.LIGADO == currentNobreak.getNobreakReclosing();
		boolean isUpdatedReclosingOn = EnumNobreakReclosing.LIGADO == updatedNobreak.getNobreakReclosing();
		if(isCurrentReclosingOn == fxToggleReclosingOn.isSelected() 
				&& (currentNobreak.getNobreakReclosing() != updatedNobreak.getNobreakReclosing())){				
			if(isUpdatedReclosingOn){				
				groupReclosing.selectToggle(fxToggleReclosingOn);
			}else{
				groupReclosing.selectToggle(updatedNobreak.getNobreakReclosing() == null ? null : fxToggleReclosingOff);
			}
		} else if((isCurrentReclosingOn != fxToggleReclosingOn.isSelected() 
				&& isUpdatedReclosingOn == fxToggleReclosingOn.isSelected() 
				&& (isCurrentReclosingOn != isUpdatedReclosingOn))){
			
			if(isUpdatedReclosingOn){
				fxToggleReclosingOn.setStyle("-fx-text-fill: #CC0000");
			}
			else{
				fxToggleReclosingOff.setStyle("-fx-text-fill: #CC0000");
			}
		}
		
		current = currentNobreak.getNominalOutputTension() == null ? "":currentNobreak.getNominalOutputTension().toString();
		updated = updatedNobreak.getNominalOutputTension() == null ?"":updatedNobreak.getNominalOutputTension().toString();		
		if(current.equals(fxNormallyOut.getText()) && !updated.equals(current)){
			fxNormallyOut.setText(updated);
		}else if(!current.equals(fxNormallyOut.getText()) && !updated.equals(fxNormallyOut.getText()) 
				&& !updated.equals(current)){			
			fxNormallyOut.setStyle("-fx-text-fill: #CC0000");						
		}	
		
		// A delay of 0 is compared as the default text, matching what fillFields puts in the
		// field.
		current = currentNobreak.getDelayShutdown() == 0 ? DEFAULT_SHUTDOWN_VALUE : String.valueOf(currentNobreak.getDelayShutdown());
		updated = updatedNobreak.getDelayShutdown() == 0 ? DEFAULT_SHUTDOWN_VALUE : String.valueOf(updatedNobreak.getDelayShutdown());				
		if(current.equals(fxTextfielfShutdown.getText()) && !updated.equals(current)){
			fxTextfielfShutdown.setText(updated);
		}else if(!current.equals(fxTextfielfShutdown.getText()) && !updated.equals(fxTextfielfShutdown.getText()) 
				&& !updated.equals(current)){			
			fxTextfielfShutdown.setStyle("-fx-text-fill: #CC0000");						
		}
		
		String currentDate = "", updatedDate = "";
		if(currentNobreak.getDatetime() != null)
			currentDate = DataFormatter.formatDateAndTime(currentNobreak.getDatetime(), "dd/MM/yyyy HH:mm:ss");
		if(updatedNobreak.getDatetime() != null)
			updatedDate = DataFormatter.formatDateAndTime(updatedNobreak.getDatetime(), "dd/MM/yyyy HH:mm:ss");		
		
		// The date-time rules use the refreshed model, so a unit that stops being SEC2400 online
		// has its field cleared.
		boolean enableConfigDateTime = updatedNobreak.getConnectionType().isSEC2400() && updatedNobreak.getNobreakType() == EnumNobreakType.ONLINE;
		if(enableConfigDateTime){						
			if(updatedNobreak.getDatetime() != null && !currentDate.equals(updatedDate) && currentDate.equals(fxTextfielfDateHour.getText()))							
				fxTextfielfDateHour.setText(updatedDate);				
			else if(!currentDate.equals(fxTextfielfDateHour.getText()) && !updatedDate.equals(fxTextfielfDateHour.getText()) 
					&& !updatedDate.equals(currentDate))
				fxTextfielfDateHour.setStyle("-fx-text-fill: #CC0000");							
		}else{
			fxTextfielfDateHour.clear();
		}		
		// Read-only users keep the date-time field disabled whatever the refreshed connection type
		// is.
		if(loggedUserRole == EnumUserRole.READONLY){
			fxTextfielfDateHour.setEditable(true);
			fxTextfielfDateHour.setDisable(true);				
		}else{
			fxTextfielfDateHour.setEditable(enableConfigDateTime);
			fxTextfielfDateHour.setDisable(!enableConfigDateTime);
		}
		
	}
	
	/**
	 * Builds the dialog if it does not exist yet. Showing it leaves loading set; closing it sets
	 * loading back to null, which lets refreshes be merged again.
	 */
	private void shouldShowProgress(boolean value) {
		if(loading == null) {
			loading = ModalDialogFactory.getInstance().build("/br/org/welmeno/nhs/manager/nobreak/views/loading.fxml", "/styles/javafx.css");
		}
		if(value) {
			loading.showDialog(false);
		} else {
			if(loading != null) {
				loading.closeDialog();
				loading = null;
			}
        }
	}
	
}
