/*
 * Backs a modal dialog that registers a nobreak monitor reached by IP and port, optionally through
 * SNMP, and lists the new nobreaks it reports. Pressing OK starts a JavaFX Task whose call() runs
 * validateAndSave. That method checks the fields, connects through MonitorSocketConnector,
 * collects serial numbers not yet stored and saves the Monitor. The task's succeeded() closes the
 * dialog with an OK answer only when validateAndSave returned true, and failed() picks an error
 * dialog by exception type. After the dialog closes, the caller reads the chosen group, connection
 * type, connector and serial numbers through the getters.
 */
package br.org.welmeno.nhs.manager.nobreak.controllers;

import br.org.welmeno.nhs.common.communication.snmp.EnumSNMPVersion;
import br.org.welmeno.nhs.common.communication.snmp.SNMPAlreadyConnectedException;
import br.org.welmeno.nhs.common.communication.snmp.SNMPConnectionException;
import br.org.welmeno.nhs.common.controller.NHSController;
import br.org.welmeno.nhs.common.domain.monitor.Monitor;
import br.org.welmeno.nhs.common.domain.nobreak.EnumConnectionType;
import br.org.welmeno.nhs.common.domain.nobreak.Nobreak;
import br.org.welmeno.nhs.common.domain.nobreak.NobreakGroup;
import br.org.welmeno.nhs.common.persistence.dao.MonitorDAO;
import br.org.welmeno.nhs.common.persistence.dao.NHSDatabaseException;
import br.org.welmeno.nhs.common.util.RunnableCoordinator;
import br.org.welmeno.nhs.manager.common.communication.MonitorSocketConnector;
import br.org.welmeno.nhs.manager.common.communication.ProxyCommunicationException;
import br.org.welmeno.nhs.manager.common.controllers.DialogInfoController;
import br.org.welmeno.nhs.manager.common.controls.IModalDialog;
import br.org.welmeno.nhs.manager.common.controls.ModalDialogFactory;
import br.org.welmeno.nhs.manager.common.events.ModalDialogEvent;
import br.org.welmeno.nhs.manager.common.models.EnumDialogAnswer;
import br.org.welmeno.nhs.manager.common.models.EnumDialogType;
import br.org.welmeno.nhs.manager.common.util.CSSClassHelper;
import br.org.welmeno.nhs.manager.common.util.DataValidator;
import br.org.welmeno.nhs.manager.util.JavaFXUtil;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutionException;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

public class DialogNewNobreakMonitorController implements Initializable {

    /**
     * Static, so one value is shared by every instance of this dialog. It is written in
     * succeeded() and copied into fxIP by initialize(), which pre-fills the last address used.
     */
    private static String lastIP = "";

    /**
     * Assigned only in validateAndSave once the fields pass validation, so it stays null until
     * then.
     */
    private MonitorSocketConnector connector = null;

    /**
     * Passed as the owner to ModalDialogFactory when failed() builds error dialogs, so setDialog
     * must be called before OK is pressed.
     */
    private Object dialog = null;

    /**
     * Replaced in validateAndSave by the connector's list with the already-stored nobreaks
     * removed, so after a successful OK it holds only serial numbers not yet in the database.
     */
    private List<String>  serialNumbers = new ArrayList<String>();

    @FXML
    private TextField fxIP;

    @FXML
    private TextField fxPort;

    @FXML
    private TextField fxSNMPGPRS;

    @FXML
    private TextField fxCommunity;

    @FXML
    private ComboBox<EnumSNMPVersion> fxSNMPVersion;

    @FXML
    private ComboBox<NobreakGroup> fxGroup;

    @FXML
    private Label fxGroupErrorMsg;

    @FXML
    private ComboBox<EnumConnectionType> fxConnectionType;

    @FXML
    private VBox fxVBox;

    @FXML
    private BorderPane fxBorderPane;

    @FXML
    private VBox fxGroupBox;

    @FXML
    private HBox fxSNMPGPRSBox;

    @FXML
    private VBox fxSNMPVersionCommunityBox;

    @FXML
    private ProgressIndicator fxIndicatorComplete;

    @FXML
    private Button fxBtnOk;

    @FXML
    private Button fxBtnCancel;

    @Override
    public void initialize(URL fxmlFileLocation, ResourceBundle resources) {
        // These checks run only when the JVM has assertions enabled. Other injected fields, such
        // as fxSNMPVersion and fxBtnOk, are not checked but are still dereferenced below.
        assert fxIP != null : "fxIP was not injected";
        assert fxPort != null : "fxPort was not injected";
        assert fxGroup != null : "fxGroup was not injected";
        assert fxConnectionType != null : "fxConnectionType was not injected";
        assert fxVBox != null : "fxVBox was not injected";
        assert fxGroupBox != null : "fxGroupBox was not injected";

        hideErrors();

        fxSNMPVersion.setItems(FXCollections.observableArrayList(EnumSNMPVersion.values()));
        // Selects index 1, the second constant of EnumSNMPVersion, as the default version.
        fxSNMPVersion.getSelectionModel().clearAndSelect(1);

        // Starts disabled to match the default at index 0 of the connection type box; the listener
        // below only reacts to later changes.
        disableSNMPBox(true);

        fxConnectionType.setItems(FXCollections.observableArrayList(EnumConnectionType.values()));
        fxConnectionType.getSelectionModel().clearAndSelect(0);

        fxConnectionType.valueProperty().addListener(new ChangeListener<EnumConnectionType>() {
            @Override
            public void changed(ObservableValue<? extends EnumConnectionType> observable,
                    EnumConnectionType oldValue, EnumConnectionType newValue) {
                // SNMP enables the SNMP and community boxes, GPRS and SERIAL disable them, and any
                // other value leaves them as they are because the switch has no default case.
                switch (newValue) {
                    case SNMP:
                        disableSNMPBox(false);
                        break;
                    case GPRS:
                    case SERIAL:
                        disableSNMPBox(true);
                        break;
                }
            }
        });

        fxBtnCancel.setOnAction(JavaFXUtil.createEventHandler(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                handleCancel(event);
            }
        }));

        fxBtnOk.setOnAction(JavaFXUtil.createEventHandler(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                handleOk(event);
            }
        }));

        fxIP.setText(lastIP);
    }

    public void setDialog(Object dialog) {
        this.dialog = dialog;
    }

    /**
     * Disables or enables both SNMP-related containers together.
     */
    private void disableSNMPBox(boolean value) {
        fxSNMPGPRSBox.setDisable(value);
        fxSNMPVersionCommunityBox.setDisable(value);
    }

    public NobreakGroup getSelectedGroup() {
        return fxGroup.getValue();
    }

    /**
     * A preset group hides the group picker. validateAndSave still reads fxGroup.getValue(), so
     * the preset value is what passes the group check.
     */
    public void setSelectedGroup(NobreakGroup selectedGroup) {
        fxGroup.setValue(selectedGroup);
        
        hideGroupBox();
    }

    public EnumConnectionType getSelectedConnection() {
        return fxConnectionType.getValue();
    }

    public MonitorSocketConnector getConnector() {
        return connector;
    }

    public List<String> getSerialNumbers() {
        return serialNumbers;
    }

    @SuppressWarnings("unchecked")
    public void handleCancel(ActionEvent event) {
        // Fired from the button node so that the CLOSE event bubbles up to the enclosing modal
        // dialog, which closes with a CANCEL answer.
        ModalDialogEvent mde = new ModalDialogEvent(ModalDialogEvent.CLOSE, EnumDialogAnswer.CANCEL);
        ((Node) event.getSource()).fireEvent(mde);
    }

    @SuppressWarnings("unchecked")
    public void handleOk(final ActionEvent event) {
        hideErrors();

        // Captured as final so the task's callbacks, which run on the FX thread, can re-enable the
        // same button.
        final Node okButton = (Node) event.getSource();

        Task<Boolean> validationTask = new Task<Boolean>() {
            @Override
            public String toString() {
                return "New nobreak validation thread";
            }

            @Override
            protected void running() {
                // Disabling OK while the task runs keeps a second click from starting another
                // validation. It is re-enabled in both failed() and succeeded().
                okButton.setDisable(true);
                fxIndicatorComplete.setVisible(true);
            }

            @Override
            protected Boolean call() throws Exception {
                // A progress of -1 marks the task indeterminate, so the bound indicator spins
                // instead of showing a fraction.
                updateProgress(-1, -1);

                return validateAndSave(event);
            }

            @Override
            protected void failed() {
                okButton.setDisable(false);
                fxIndicatorComplete.setVisible(false);

                // The stack trace is printed before the type checks, so every failure is logged
                // even when it is then shown in a dialog.
                Throwable e = this.getException();
                e.printStackTrace();

                // The order of the checks decides which dialog appears. An existing connection
                // gets a duplicate message, an SNMP connection error asks the user to check IP,
                // community and version, and a proxy communication error loads a dedicated FXML
                // view. Anything else goes to JavaFXUtil.handleException.
                if (e instanceof SNMPAlreadyConnectedException) {
                    IModalDialog duplicate = ModalDialogFactory.getInstance().build(dialog,
                            EnumDialogType.DIALOG_INFO);

                    DialogInfoController controller = (DialogInfoController) duplicate.getController();

                    controller.setMessage("Erro ao adicionar equipamento SNMP. Já existe uma conexão para este nobreak.");

                    duplicate.showDialog(true);
                }
                else if (e instanceof SNMPConnectionException) {
                    IModalDialog snmpError = ModalDialogFactory.getInstance().build(dialog,
                            EnumDialogType.DIALOG_INFO);

                    DialogInfoController controller = (DialogInfoController) snmpError.getController();

                    controller.setMessage("Erro ao adicionar equipamento SNMP. Verifique as informações de IP, comunidade e versão.");

                    snmpError.showDialog(true);
                }
                else if (e instanceof ProxyCommunicationException) {
                    IModalDialog connectFailed = ModalDialogFactory.getInstance().build(dialog,
                            "/br/org/welmeno/nhs/manager/nobreak/views/DialogConnectNobreakFailed.fxml",
                            "/styles/javafx.css");

                    connectFailed.showDialog(true);
                }
                else {
                    JavaFXUtil.handleException(e, true);
                }
            }

            @Override
            protected void succeeded() {
                // Stored untrimmed and before the result is checked, so the address is remembered
                // even when validation returned false.
                lastIP = fxIP.getText();
                okButton.setDisable(false);
                fxIndicatorComplete.setVisible(false);

                try {
                    // get() on a task that has already succeeded returns its value at once. A
                    // false result leaves the dialog open with the fields that failed marked.
                    boolean result = get();
                    if (result) {
                        okButton.fireEvent(new ModalDialogEvent(ModalDialogEvent.CLOSE, EnumDialogAnswer.OK));
                    }
                }
                catch (InterruptedException | ExecutionException e) {
                    JavaFXUtil.handleException(e, false);
                }
            }
        };

        // Binding ties the indicator to the task's progress, including the indeterminate value set
        // in call().
        fxIndicatorComplete.progressProperty().bind(validationTask.progressProperty());
        fxIndicatorComplete.setVisible(true);
        // UI changes made inside validateAndSave go through Platform.runLater, so the task is
        // expected to run off the FX application thread.
        RunnableCoordinator.executeOnce(validationTask);
    }

    /**
     * Performs validation of the controller state and saves the monitor, if valid.
     * @param event Forwarded event
     * @return A boolean indication success
     * @throws SNMPConnectionException 
     * @throws SNMPAlreadyConnectedException 
     * @throws ProxyCommunicationException
     * @throws NHSDatabaseException
     */
    protected boolean validateAndSave(ActionEvent event) throws ProxyCommunicationException,
            SNMPAlreadyConnectedException, SNMPConnectionException, NHSDatabaseException {

        // The field checks all run even after one fails, so every invalid field is marked in one
        // pass instead of only the first.
        boolean failed = false;

        String txtIP = fxIP.getText().trim();
        String txtPort = fxPort.getText().trim();
        String snmpIp = fxSNMPGPRS.getText().trim();
        String community = fxCommunity.getText().trim();
        EnumSNMPVersion snmpVersion = fxSNMPVersion.getValue();

        // Avoid local loop
        if (!txtIP.equals("127.0.0.1") && !txtIP.equals("localhost")) {

            // Validate IP field
            boolean isValidIP = DataValidator.validateRequired(txtIP) && DataValidator.validateHost(txtIP);
            if (!isValidIP) {
                Platform.runLater(() -> CSSClassHelper.enableClass(fxIP, CSSClassHelper.VALIDATION_FAILED_CLASS));
                failed = true;
            }

            // Validate port field
            boolean isValidPort = DataValidator.validateRequired(txtPort) && DataValidator.validatePort(txtPort);
            if (!isValidPort) {
                Platform.runLater(() -> CSSClassHelper.enableClass(fxPort, CSSClassHelper.VALIDATION_FAILED_CLASS));
                failed = true;
            }

            // Validate group field
            boolean isValidGroup = DataValidator.validateNotNull(fxGroup.getValue());
            if (!isValidGroup) {
                Platform.runLater(() -> fxGroupErrorMsg.setVisible(true));
                failed = true;
            }

            // Validate SNMP/GPRS field if value is mandatory
            boolean isValidSNMPGPRSIP =
                    getSelectedConnection().isSEC2400() || DataValidator.validateRequired(snmpIp)
                            && DataValidator.validateHost(snmpIp);
            if (!isValidSNMPGPRSIP) {
                Platform.runLater(() -> CSSClassHelper.enableClass(fxSNMPGPRS, CSSClassHelper.VALIDATION_FAILED_CLASS));
                failed = true;
            }

            // Validate community field if value is mandatory
            boolean isValidSNMPCommunity =
                    getSelectedConnection().isSEC2400() || DataValidator.validateRequired(community);
            if (!isValidSNMPCommunity) {
                Platform.runLater(() -> CSSClassHelper.enableClass(fxCommunity, CSSClassHelper.VALIDATION_FAILED_CLASS));
                failed = true;
            }

            if (!failed) {
                // Reuses a stored monitor with the same hostname and port, so confirming the same
                // address twice does not create a second record.
                Monitor monitor = MonitorDAO.getByHostnamePort(txtIP, txtPort);

                if (monitor == null) {
                    monitor = new Monitor(txtIP, txtPort);
                }

                connector = MonitorSocketConnector.getInstance(txtIP, txtPort);

                // Validate nobreak SNMP connection, if needed
                EnumConnectionType connectionType = getSelectedConnection();
                boolean connected = true;
                // Only types whose isSEC2400() is false open an SNMP connection. The others keep
                // connected at true and go straight to listing nobreaks.
                if (!connectionType.isSEC2400()) {
                    connected = connector.connect(snmpIp, community, snmpVersion);
                }

                if (connected) {
                	// search all connected nobreaks
                	serialNumbers  = connector.listNobreaks(connectionType);
                	
                	// check if nobreak already exists
                	List<Nobreak> nobreaks = NHSController.findAll(Nobreak.class);
                	// Drops each serial number that already belongs to a stored nobreak. For
                	// example, a listed [A, B, C] with B stored leaves [A, C]. remove(Object)
                	// deletes only the first match.
                	for (Nobreak nb : nobreaks) {
                		if (serialNumbers.contains(nb.getSerialNumber())) {
                			serialNumbers.remove(nb.getSerialNumber());
                		}
                	}
                }
                
                // A refused connection marks IP and port, and for SNMP also the SNMP address and
                // community, since any of them may be at fault.
                if (!connected) {
                    Platform.runLater(() -> {
                        CSSClassHelper.enableClass(fxIP, CSSClassHelper.VALIDATION_FAILED_CLASS);
                        CSSClassHelper.enableClass(fxPort, CSSClassHelper.VALIDATION_FAILED_CLASS);

                        if (getSelectedConnection() == EnumConnectionType.SNMP) {
                            CSSClassHelper.enableClass(fxSNMPGPRS, CSSClassHelper.VALIDATION_FAILED_CLASS);
                            CSSClassHelper.enableClass(fxCommunity, CSSClassHelper.VALIDATION_FAILED_CLASS);
                        }
                    });

                    failed = true;
                }
                else {
                    // The monitor is saved only after a successful connection, so a failed attempt
                    // leaves the database unchanged.
                    NHSController.save(monitor);
                }
            }
        }
        else {
            return failed;
        }

        // Invalid fields and a failed connection both yield false. Exceptions thrown by connect,
        // listNobreaks or the DAO reach the task's failed() instead.
        return !failed;
    }

    public void setGroups(List<NobreakGroup> groups) {
        // A null list leaves the combo box and group picker untouched. Otherwise the first group
        // is selected and the picker is shown.
        if (groups != null) {
            fxGroup.setItems(FXCollections.observableArrayList(groups));
            fxGroup.getSelectionModel().clearAndSelect(0);
            
            showGroupBox();
        }
    }

    /**
     * Clears the failure marks before each validation, so only the fields that fail in the current
     * attempt stay highlighted.
     */
    private void hideErrors() {
        CSSClassHelper.disableClass(fxIP, CSSClassHelper.VALIDATION_FAILED_CLASS);
        CSSClassHelper.disableClass(fxPort, CSSClassHelper.VALIDATION_FAILED_CLASS);
        CSSClassHelper.disableClass(fxSNMPGPRS, CSSClassHelper.VALIDATION_FAILED_CLASS);
        CSSClassHelper.disableClass(fxCommunity, CSSClassHelper.VALIDATION_FAILED_CLASS);

        if (fxVBox.getChildren().contains(fxSNMPGPRSBox)) {
            CSSClassHelper.disableClass(fxSNMPGPRS, CSSClassHelper.VALIDATION_FAILED_CLASS);
        }

        fxGroupErrorMsg.setVisible(false);
    }
    
    private void showGroupBox() {
        // The contains check keeps the box from being added twice. autosize then resizes the pane
        // to fit the added row.
        if (!fxVBox.getChildren().contains(fxGroupBox)) {
            fxVBox.getChildren().add(fxGroupBox);

            fxBorderPane.autosize();
        }
    }

    private void hideGroupBox() {
        // Removing the box takes the group row out of the layout entirely, not just out of view,
        // and autosize shrinks the pane to fit.
        if (fxVBox.getChildren().contains(fxGroupBox)) {
            fxVBox.getChildren().remove(fxGroupBox);

            fxBorderPane.autosize();
        }
    }

    /**
     * Returns the raw field text, whereas validateAndSave trims it before connecting, so leading
     * or trailing spaces can differ from the saved monitor.
     */
    public String getIp() {
        return fxIP.getText();
    }

    public String getPort() {
        return fxPort.getText();
    }
}
