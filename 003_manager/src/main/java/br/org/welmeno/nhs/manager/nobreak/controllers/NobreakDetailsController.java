/*
 * Runs the details screen for one nobreak. setModel copies the model into the editable fields and
 * fills the read-only labels, battery data, phase rows and status diagram from it. The buttons do
 * one of three things: fire NobreakEvent or HeaderEvent from the clicked node for parent handlers,
 * swap which pane is visible in fxStackPane, or run a background task (polling test, save) guarded
 * by the loading dialog. While fxMainPane is visible the controller is registered with
 * RefreshNobreakGroupController, whose updated and removed callbacks are marshalled onto the
 * JavaFX thread and either merge fresh data into the form or leave the screen. The state shared
 * across these paths is the model field, the four dialog message fields and the loading dialog.
 */
package br.org.welmeno.nhs.manager.nobreak.controllers;

import br.org.welmeno.nhs.common.controller.NHSController;
import br.org.welmeno.nhs.common.domain.battery.BatteryInformation;
import br.org.welmeno.nhs.common.domain.energy.InputEnergy;
import br.org.welmeno.nhs.common.domain.energy.OutputEnergy;
import br.org.welmeno.nhs.common.domain.energy.PhaseEnergy;
import br.org.welmeno.nhs.common.domain.location.Location;
import br.org.welmeno.nhs.common.domain.nobreak.EnumConnectionType;
import br.org.welmeno.nhs.common.domain.nobreak.EnumNobreakStatus;
import br.org.welmeno.nhs.common.domain.nobreak.EnumPollingInterval;
import br.org.welmeno.nhs.common.domain.nobreak.Nobreak;
import br.org.welmeno.nhs.common.domain.notification.EnumNobreakEventType;
import br.org.welmeno.nhs.common.util.RunnableCoordinator;
import br.org.welmeno.nhs.manager.common.communication.MonitorSocketConnector;
import br.org.welmeno.nhs.manager.common.communication.ProxyCommunicationException;
import br.org.welmeno.nhs.manager.common.controllers.DialogInfoController;
import br.org.welmeno.nhs.manager.common.controls.IModalDialog;
import br.org.welmeno.nhs.manager.common.controls.ModalDialogFactory;
import br.org.welmeno.nhs.manager.common.events.HeaderEvent;
import br.org.welmeno.nhs.manager.common.events.TextLengthListener;
import br.org.welmeno.nhs.manager.common.models.EnumDialogType;
import br.org.welmeno.nhs.manager.common.util.CSSClassHelper;
import br.org.welmeno.nhs.manager.common.util.DataFormatter;
import br.org.welmeno.nhs.manager.common.util.DataValidator;
import br.org.welmeno.nhs.manager.common.util.DialogUtil;
import br.org.welmeno.nhs.manager.common.util.EnumStatusCSSClass;
import br.org.welmeno.nhs.manager.common.util.NobreakStatusHelper;
import br.org.welmeno.nhs.manager.common.util.ParametersValues;
import br.org.welmeno.nhs.manager.model.controller.RefreshNobreakGroupController;
import br.org.welmeno.nhs.manager.model.controller.RefreshNobreakListener;
import br.org.welmeno.nhs.manager.nobreak.controls.BatteryVoltageLineControl;
import br.org.welmeno.nhs.manager.nobreak.controls.NobreakBatteryTestControl;
import br.org.welmeno.nhs.manager.nobreak.controls.NobreakConfigShutdownControl;
import br.org.welmeno.nhs.manager.nobreak.controls.NobreakConfigUPSControl;
import br.org.welmeno.nhs.manager.nobreak.controls.PhaseInOutInfoControl;
import br.org.welmeno.nhs.manager.nobreak.events.NobreakEvent;
import br.org.welmeno.nhs.manager.util.JavaFXUtil;
import br.org.welmeno.nhs.manager.util.NHSTask;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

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
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Polygon;
import javafx.scene.shape.Rectangle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NobreakDetailsController implements Initializable, RefreshNobreakListener {

    /**
     * Nobreak currently displayed. setModel, refreshModel and updated replace it, and it is set to
     * null once the nobreak is found removed, so the handlers and the refresh listener all read
     * whichever instance was stored last.
     */
    private Nobreak model;

    /**
     * The logger.
     */
    private static Logger logger = LoggerFactory.getLogger(NobreakDetailsController.class);

    /**
     * The three configuration and test panes are built in initialize, stacked in fxStackPane next
     * to fxGeneralInformationPane, and shown one at a time through hideAllPanes.
     */
    private NobreakConfigUPSControl containerConfigUPS;
    private NobreakBatteryTestControl containerTestpane;
    private NobreakConfigShutdownControl containerShuttdown;
    /**
     * Messages for the save result dialogs. setDefaultMessages resets them before each save, and
     * the save task overwrites them when validation fails or the address cannot be placed on the
     * map, so the dialog shows whatever the last save attempt wrote.
     */
    private String dialogErrorMsg;
    private String dialogSuccessMsg;
    private String dialogErrorTitleMsg;
    private String dialogSuccessTitleMsg;

    @FXML
    private AnchorPane fxApplication;

    @FXML
    private TextField fxName;

    @FXML
    private TextField fxResponsible;

    @FXML
    private TextField fxAddress;

    @FXML
    private Label fxIp;

    @FXML
    private Label fxConnectionType;

    @FXML
    private Label fxStatus;

    @FXML
    private Label fxModel;

    @FXML
    private Label fxFirmware;

    @FXML
    private Label fxSerialNumber;

    @FXML
    private Label fxBoardVersion;

    @FXML
    private ComboBox<EnumPollingInterval> fxPolling;


    @FXML
    private AnchorPane fxMainPane;

    @FXML
    private VBox fxPhaseIn;

    @FXML
    private VBox fxPhaseOut;

    @FXML
    private Label fxBatteriesStatus;

    @FXML
    private Label fxBatteriesReplacement;

    @FXML
    private Label fxBatteriesTime;

    @FXML
    private Label fxBatteriesAutonomy;

    @FXML
    private Label fxBatteriesVoltage;

    @FXML
    private Label fxBatteriesTemperature;

    @FXML
    private Label fxBatteriesLifeCycle;

    @FXML
    private Label fxBatteriesQty;

    @FXML
    private HBox fxBatteriesDetailHeader;

    @FXML
    private VBox fxBatteriesDetail;

    @FXML
    private Rectangle fxNobreakBypassLine;

    @FXML
    private Label fxLblName;

    @FXML
    private Label fxInputFrequency;

    @FXML
    private Label fxOutputFrequency;

    @FXML
    private ProgressBar fxBatteryCharge;

    @FXML
    private Label fxBatteryAutonomyRemainingCharge;

    @FXML
    private Label fxInputVoltageCurrent1;

    @FXML
    private Label fxInputVoltageCurrent2;

    @FXML
    private Label fxInputVoltageCurrent3;

    @FXML
    private Label fxInputPower1;

    @FXML
    private Label fxInputPower2;

    @FXML
    private Label fxInputPower3;

    @FXML
    private Label fxOutputVoltageCurrent1;

    @FXML
    private Label fxOutputVoltageCurrent2;

    @FXML
    private Label fxOutputVoltageCurrent3;

    @FXML
    private Label fxOutputPower1;

    @FXML
    private Label fxOutputPower2;

    @FXML
    private Label fxOutputPower3;

    @FXML
    private Label fxTemperature;

    @FXML
    private Button fxBtnGraph;
    @FXML
    private Button fxBtnGeneral;
    @FXML
    private Button fxBtnBattery;
    @FXML
    private Button fxbtnCancel;
    @FXML
    private Button fxBtnEvents;
    @FXML
    private Button fxBtnShowLog;
    @FXML
    private Button fxBtConfigEvents;
    @FXML
    private Button fxBtnConfigShutdown;
    @FXML
    private Button fxBtConfigParamsUPS;
    @FXML
    private Button fxbtnSave;
    @FXML
    private Button fxbtnPoolingTest;

    @FXML
    private TabPane fxGeneralInformationPane;

    @FXML
    private StackPane fxStackPane;
    @FXML
    private Pane fxNobreakBoxPane;
    @FXML
    private javafx.scene.shape.Rectangle fxRetIn1;
    @FXML
    private javafx.scene.shape.Rectangle fxRetIn2;
    @FXML
    private javafx.scene.shape.Rectangle fxRetIn3;
    @FXML
    private Polygon fxPolIn;
    @FXML
    private javafx.scene.shape.Rectangle fxRetOut1;
    @FXML
    private javafx.scene.shape.Rectangle fxRetOut2;
    @FXML
    private javafx.scene.shape.Rectangle fxRetOut3;
    @FXML
    private Polygon fxPolOut;

    /**
     * Loading dialog shown while a task runs. shouldShowProgress builds it lazily and sets it back
     * to null when it is closed.
     */
    private IModalDialog loading;

    @Override
    public void initialize(URL fxmlFileLocation, ResourceBundle resources) {

        // The polling combo offers every EnumPollingInterval constant, in declaration order.
        fxPolling.setItems(FXCollections.observableArrayList(EnumPollingInterval.values()));
        // TextLengthListener is attached with a limit of 30 for the name field.
        fxName.textProperty().addListener(new TextLengthListener(fxName, 30));

        // The panes start hidden so that the general information tab is what shows first inside
        // the stack.
        containerTestpane = new NobreakBatteryTestControl();
        containerTestpane.setVisible(false);

        containerConfigUPS = new NobreakConfigUPSControl();
        containerConfigUPS.setVisible(false);

        containerShuttdown = new NobreakConfigShutdownControl();
        containerShuttdown.setVisible(false);

        // All three panes share one StackPane. Visibility alone decides which pane is seen, which
        // is why every pane switch calls hideAllPanes first.
        fxStackPane.getChildren().addAll(containerTestpane, containerConfigUPS,containerShuttdown);

        // Fills the dialog message fields so they hold values even before the first save.
        setDefaultMessages();

        // Refresh pushes are received only while the main pane is visible. Becoming visible
        // registers this controller and becoming hidden removes it, so a hidden details screen
        // stops reacting to updates and removals.
        fxMainPane.visibleProperty().addListener(new ChangeListener<Boolean>() {

            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean valorAntigo, Boolean valorNovo) {
                if (valorNovo) {
                    RefreshNobreakGroupController.addRefreshNobreakListener(NobreakDetailsController.this);
                } else {
                    RefreshNobreakGroupController.removeListener(NobreakDetailsController.this);
                }
            }
        });

        // Handlers are wired last, after the panes and listeners they rely on exist.
        initHandlers();

    }

    /**
     * Wraps every button handler in JavaFXUtil.createEventHandler. All of them pass false as the
     * second argument except the cancel button, which uses the one-argument overload.
     */
    private void initHandlers() {

        fxBtnGeneral.setOnAction(JavaFXUtil.createEventHandler(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent event) {
                handleGeneralInformation(event);
            }
        },false));

        fxBtnGraph.setOnAction(JavaFXUtil.createEventHandler(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent event) {
                handleBtGraph(event);
            }
        },false));


        fxBtnEvents.setOnAction(JavaFXUtil.createEventHandler(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent event) {
                handleBtEventos(event);
            }
        },false));

        fxBtnShowLog.setOnAction(JavaFXUtil.createEventHandler(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent event) {
                handleBtDados(event);
            }
        },false));

        fxBtConfigEvents.setOnAction(JavaFXUtil.createEventHandler(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent event) {
                handleBtConfigEventos(event);
            }
        },false));

        fxBtConfigParamsUPS.setOnAction(JavaFXUtil.createEventHandler(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent event) {
                handleConfigParamUPS(event);
            }
        },false));

        fxBtnBattery.setOnAction(JavaFXUtil.createEventHandler(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent event) {
                handleTestBattery(event);
            }
        },false));

        fxBtnConfigShutdown.setOnAction(JavaFXUtil.createEventHandler(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent event) {
                handleConfigShuttDown(event);
            }
        },false));
        fxbtnCancel.setOnAction(JavaFXUtil.createEventHandler(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent event) {
                handleBtCancel(event);
            }
        }));

        fxbtnSave.setOnAction(JavaFXUtil.createEventHandler(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent event) {
                handleBtSave(event);
            }
        },false));

        fxbtnPoolingTest.setOnAction(JavaFXUtil.createEventHandler(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent event) {
                handleBtPollingTest(event);
            }
        },false));

    }

    /**
     * Fires the event from the clicked node so that it bubbles up the scene graph to whichever
     * parent handles SHOW_GRAPH, carrying the current model.
     */
    public void handleBtGraph(javafx.event.ActionEvent event) {
        ((Node) event.getSource()).fireEvent(new NobreakEvent(NobreakEvent.SHOW_GRAPH, model));
    }

    /**
     * Runs a polling test against the monitor on a background task. An offline nobreak never
     * reaches the monitor: the offline dialog event is fired and the method returns before the
     * progress dialog opens.
     */
    public void handleBtPollingTest(javafx.event.ActionEvent event) {

        if(NobreakStatusHelper.getInstance().getStatus(model) == EnumNobreakStatus.WITHOUT_COMMUNICATION){
            ((Node) event.getSource()).fireEvent(new NobreakEvent(NobreakEvent.SHOW_NOBREAK_OFFLINE_DIALOG,model));
            return;
        }

        // Shows the loading dialog and disables the save and polling test buttons until succeeded
        // or failed closes it again.
        shouldShowProgress(true);

        // Task callbacks succeeded and failed run on the JavaFX thread, so the dialogs and
        // shouldShowProgress calls inside them can touch UI nodes directly.
        Task<Void> task = new Task<Void>() {

            @Override
            public String toString() {
                return "Teste de Polling";
            }

            @Override
            protected Void call() throws Exception {

                // The connector is looked up from the monitor's hostname and TCP port, and the
                // test is identified to it by the serial number and connection type.
                String hostname = model.getMonitor().getHostname();
                String tcpPort = model.getMonitor().getTcpPort();
                MonitorSocketConnector monitor = MonitorSocketConnector.getInstance(hostname,tcpPort);

                String serialNumber = model.getSerialNumber();
                EnumConnectionType connectionType = model.getConnectionType();

                monitor.execPollingTest(serialNumber,connectionType);

                return null;
            }

            // On any exception from call, the progress dialog is closed, a communication failure
            // dialog is shown, and a fresh RuntimeException with the same text is passed to
            // JavaFXUtil.handleException rather than the original cause.
            @Override
            protected void failed() {
                super.failed();
                shouldShowProgress(false);
                DialogUtil.showInfoDialog("Falha de comunicação");

                JavaFXUtil.handleException(new RuntimeException("Falha de comunicação"),false);
            }

            @Override
            protected void succeeded() {
                shouldShowProgress(false);
                DialogUtil.showInfoDialog("Teste executado com sucesso");
                super.succeeded();
            }
        };

        // The task is handed to RunnableCoordinator.executeOnce rather than started on a thread
        // created here.
        RunnableCoordinator.executeOnce(task);

    }

    /**
     * Validates the form, applies it to the model, persists it and notifies the monitor, all
     * inside an NHSTask limited to MAX_TASK_TIMEOUT. The outcome is reported through succeeded,
     * failed or onCancelled, and each of them closes the progress dialog.
     */
    public void handleBtSave(javafx.event.ActionEvent event) {
        // Resets the messages so that a message set by an earlier failed attempt does not show up
        // in this attempt's dialog.
        setDefaultMessages();
        shouldShowProgress(true);
        // The fields are read here, on the JavaFX thread; the task marks them through runLater.
        final String nameNobreak = fxName.getText();
        final String responsible = fxResponsible.getText();
        final EnumPollingInterval polling = fxPolling.getValue();
        final String address = fxAddress.getText();
        // The anonymous NHSTask captures the final copies of the field values taken above and
        // changes the model directly from its background thread.
        new NHSTask(){

            @Override
            protected Void call() throws Exception {

                Location newLocation;
                boolean failed = false;


                // The name is checked for length first and for uniqueness second. Either failure
                // highlights fxName, sets a matching message and title, and sets failed, but the
                // remaining fields below are still processed.
                if(DataValidator.validateMaxLength(nameNobreak)) {
                    if (isValidName(nameNobreak)) {

                        Platform.runLater(() -> CSSClassHelper.disableClass(fxName, CSSClassHelper.VALIDATION_FAILED_CLASS));
                        // A blank name passes validation yet leaves the model's current name
                        // unchanged. Only a non-blank value overwrites it.
                        if (nameNobreak != null && !nameNobreak.trim().equals("")) {
                            model.setName(nameNobreak);
                        }
                    } else {
                        Platform.runLater(() -> CSSClassHelper.enableClass(fxName, CSSClassHelper.VALIDATION_FAILED_CLASS));
                        dialogErrorMsg = "ESTE NOME ESTÁ SENDO UTILIZADO EM OUTRO EQUIPAMENTO. UTILIZE UM NOME DIFERENTE.";
                        dialogErrorTitleMsg = "ERRO AO SALVAR EQUIPAMENTO";
                        failed = true;
                    }
                }else{
                    Platform.runLater(() -> CSSClassHelper.enableClass(fxName, CSSClassHelper.VALIDATION_FAILED_CLASS));
                    dialogErrorMsg = "NOME MUITO GRANDE. TENTE UM NOME MAIS CURTO";
                    dialogErrorTitleMsg = "ERRO AO SALVAR EQUIPAMENTO";
                    failed = true;
                }

                // Like the name, a blank responsible field keeps the stored value instead of
                // clearing it.
                if (responsible != null && !responsible.trim().equals("")) {
                    model.setResponsible(responsible);
                }


                // Polling is copied as is, including a null when nothing is selected in the combo.
                model.setPolling(polling);

                // validateAddress returns a Location with text and coordinates, or null when the
                // address cannot be resolved.
                newLocation = DataValidator.validateAddress(address);
                // On success the values are copied into the model's existing Location, so the
                // model keeps the same Location object. A new one is created only when the model
                // had none.
                if (newLocation != null) {
                    Platform.runLater(() -> CSSClassHelper.disableClass(fxAddress,CSSClassHelper.VALIDATION_FAILED_CLASS));
                    Location currentLocation = model.getLocation();
                    if(currentLocation == null){
                        currentLocation = new Location();
                        model.setLocation(currentLocation);
                    }

                    currentLocation.setTexto(newLocation.getTexto());
                    currentLocation.setLatitude(newLocation.getLatitude());
                    currentLocation.setLongitude(newLocation.getLongitude());

                } else {
                    // grava a localização de qualquer forma. Se o endereço for válido,
                    // grava a lat e long também.
                    newLocation = new Location();
                    // An address that cannot be resolved is still stored as text. It replaces the
                    // model's Location with a new one that has no coordinates.
                    newLocation.setTexto(address);
                    model.setLocation(newLocation);
                    // A blank address that cannot be resolved keeps the default success message. A
                    // non-blank one switches it to the warning that the map position could not be
                    // determined, which is still shown in the success dialog.
                    if (!address.trim().equals("")) {
                        dialogSuccessMsg = "A LOCALIZAÇÃO DO EQUIPAMENTO FOI SALVA, MAS NÃO FOI POSSÍVEL DETERMINAR "
                                + "SEU POSICIONAMENTO NO MAPA. VERIFIQUE SE A LOCALIZAÇÃO ESTÁ CORRETA E SE "
                                + "EXISTE CONEXÃO COM A INTERNET.";
                    }

                }


                // When validation failed, a bare Exception routes control to failed(), which shows
                // the messages set above. Nothing is persisted in that case, although the setters
                // above have already changed the in-memory model.
                if(!failed) {
                    NHSController.save(model);
                    // The notification comes after NHSController.save. A
                    // ProxyCommunicationException thrown by getSocket therefore reaches failed()
                    // even though the record was already saved.
                    MonitorSocketConnector socketConnector = getSocket();
                    if(socketConnector != null) {
                        socketConnector.notifyEvents(model.getSerialNumber(), EnumNobreakEventType.CONFIG_CHANGE);
                    }
                    return null;
                }else{
                    throw new Exception();
                }
            }

            // succeeded shows the success dialog with the current message fields, then
            // refreshModel reloads the nobreak from storage so the labels reflect what was
            // actually saved.
            @Override
            protected void succeeded() {
                super.succeeded();

                shouldShowProgress(false);

                IModalDialog dialog = ModalDialogFactory.getInstance().build(EnumDialogType.DIALOG_INFO);
                ((DialogInfoController)dialog.getController()).setMessage(dialogSuccessMsg);
                ((DialogInfoController)dialog.getController()).setTitle(dialogSuccessTitleMsg);
                dialog.showDialog(true);
                refreshModel();


            }

            // A ProxyCommunicationException replaces the message with the configuration-change
            // notification error. Every other failure shows whatever the validation steps or
            // setDefaultMessages left in dialogErrorMsg, converted to upper case.
            @Override
            protected void failed(){
                shouldShowProgress(false);

                if(getException() instanceof ProxyCommunicationException) {
                    dialogErrorMsg = "Erro ao lançar evento de configuração do nobreak alterada.";
                    logger.debug(dialogErrorMsg);
                }
                IModalDialog dialog = ModalDialogFactory.getInstance().build(EnumDialogType.DIALOG_INFO);
                ((DialogInfoController)dialog.getController()).setMessage(dialogErrorMsg.toUpperCase());
                ((DialogInfoController)dialog.getController()).setTitle(dialogErrorTitleMsg);

                dialog.showDialog(true);
                super.failed();
            }

            // Cancellation shows the message NHSTask supplies, titled with dialogErrorTitleMsg.
            // Unless validation changed that title, it is the default connection error title.
            @Override
            public void onCancelled(String message) {
                shouldShowProgress(false);

                IModalDialog dialog = ModalDialogFactory.getInstance().build(EnumDialogType.DIALOG_INFO);
                ((DialogInfoController) dialog.getController()).setMessage(message);
                ((DialogInfoController) dialog.getController()).setTitle(dialogErrorTitleMsg);

                dialog.showDialog(true);
            }

        }.executeWithTimeout(NHSTask.MAX_TASK_TIMEOUT);
    }

    /**
     * Fires HeaderEvent.BACK from the clicked node for the header navigation to handle. Nothing in
     * the form is saved or reset here.
     */
    public void handleBtCancel(javafx.event.ActionEvent event) {
        ((Node) event.getSource()).fireEvent(new HeaderEvent(HeaderEvent.BACK));
    }

    /**
     * Asks the parents to show the event log screen for the current model.
     */
    public void handleBtEventos(javafx.event.ActionEvent event) {
        ((Node) event.getSource()).fireEvent(new NobreakEvent(NobreakEvent.SHOW_EVENT_LOG, model));
    }

    /**
     * Asks the parents to show the log screen for the current model.
     */
    public void handleBtDados(javafx.event.ActionEvent event) {
        ((Node) event.getSource()).fireEvent(new NobreakEvent(NobreakEvent.SHOW_LOG, model));
    }

    /**
     * Asks the parents to show the event configuration screen for the current model.
     */
    public void handleBtConfigEventos(javafx.event.ActionEvent event) {
        ((Node) event.getSource()).fireEvent(new NobreakEvent(NobreakEvent.EVENTS, model));
    }

    /**
     * Returns to the general information tab by going through the same reset that initScreen
     * applies.
     */
    public void handleGeneralInformation(javafx.event.ActionEvent event) {
        initScreen();
    }

    /**
     * onAttached is called on the battery test pane before it becomes visible. removed pairs it
     * with onDeattached when the nobreak disappears while this pane is showing.
     */
    public void handleTestBattery(javafx.event.ActionEvent event) {
        hideAllPanes();
        containerTestpane.onAttached();
        containerTestpane.setVisible(true);
    }

    /**
     * The UPS parameters pane gets the model each time it is opened, because setModel passes the
     * model only to the battery test and shutdown panes.
     */
    public void handleConfigParamUPS(javafx.event.ActionEvent event) {
        hideAllPanes();
        containerConfigUPS.setModel(model);
        containerConfigUPS.setVisible(true);
    }

    /**
     * The shutdown pane is shown with the model it last received through setModel. It is not
     * re-set here.
     */
    public void handleConfigShuttDown(javafx.event.ActionEvent event) {
        hideAllPanes();
        containerShuttdown.setVisible(true);
    }

    /**
     * A name is accepted when no nobreak has it, or when the nobreak holding it has the same
     * serial number as the edited one. Example: saving "Rack A" unchanged finds this same nobreak
     * and passes, while a different serial number holding "Rack A" rejects the save.
     */
    private boolean isValidName(String nameNobreak) {
        Nobreak nb = NHSController.getByField(Nobreak.class, "name", nameNobreak);
        if (nb == null) {
            return true;
        } else if (nb.getSerialNumber().equals(model.getSerialNumber())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Fills the battery labels, charge bar and temperature from getLastBattery. Each value starts
     * at an empty default, so when there is no battery reading every label is cleared, the bar
     * shows 0 and the remaining-charge label keeps its placeholder text.
     */
    public void loadBatteryInformation() {
        BatteryInformation mainBattery = model.getLastBattery();
        // Per-battery voltage rows are rebuilt from scratch on every call so rows from an earlier
        // reading never remain.
        fxBatteriesDetail.getChildren().clear();
        int counter = 1;
        float percentualCharge = 0;
        String temperature = "";
        String autonomyCharge = "carregando...";
        String status = "";
        String replacementDate = "";
        String timeOnBattery = "";
        String autonomy = "";
        String voltage = "";
        String lifeCycle = "";
        String numberOfBatteries = "";

        if (mainBattery != null) {
            if (mainBattery.getCharge() != null) {
                // The cast applies to the charge before the division, so the division is in
                // floating point. Example: a charge of 85 becomes 0.85, which is both the
                // ProgressBar value in 0..1 and the fraction passed to the autonomy formatter.
                percentualCharge = (float) mainBattery.getCharge() / 100;
                autonomyCharge = DataFormatter.formatAutonomyRemainingCharge(mainBattery.getAutonomy(), percentualCharge);

                // With no communication the bar gets the unknown style regardless of the reading.
                // The ok, alert and critical styles below apply only while the nobreak is
                // communicating.
                if(NobreakStatusHelper.getInstance().getStatus(model) == EnumNobreakStatus.WITHOUT_COMMUNICATION){
                    CSSClassHelper.setStatus(fxBatteryCharge.lookup(".bar"), EnumStatusCSSClass.STATUS_BATTERY_UNKNOWN);
                }else {
                    // The bar counts as healthy only if the charge is above
                    // CRITICAL_BATTERY_CHARGE and the battery is neither low nor depleted and the
                    // model reports the battery ok. A failed battery test then lowers the style
                    // from ok to alert.
                    if (mainBattery.getCharge() != null && mainBattery.getCharge() > ParametersValues.CRITICAL_BATTERY_CHARGE && !mainBattery.isBatteryLow() && !mainBattery.isBatteryDepleted() && model.isBatteryOk()) {
                        if(!model.isBatteryTestOk()) {
                            CSSClassHelper.setStatus(fxBatteryCharge.lookup(".bar"), EnumStatusCSSClass.STATUS_BATTERY_ALERT);
                        }else{
                            CSSClassHelper.setStatus(fxBatteryCharge.lookup(".bar"), EnumStatusCSSClass.STATUS_BATTERY_OK);
                        }
                    } else {
                        CSSClassHelper.setStatus(fxBatteryCharge.lookup(".bar"), EnumStatusCSSClass.STATUS_BATTERY_CRITICAL);
                    }
                }
            }
            if (mainBattery.getAutonomy() != null) {
                autonomy = DataFormatter.formatTime(mainBattery.getAutonomy());
            }
            if (mainBattery.getTemperature() != null) {
                temperature = DataFormatter.formatCelsius(mainBattery.getTemperature());
                // The critical text style is removed only when the temperature is below
                // CRITICAL_TEMPERATURE and the model reports it ok. When the battery has no
                // temperature, the style is left as it was.
                if(mainBattery.getTemperature() < ParametersValues.CRITICAL_TEMPERATURE && model.isTemperatureOk()) {
                    CSSClassHelper.disableClass(fxTemperature, EnumStatusCSSClass.STATUS_TEXT_CRITICAL.getStyleClass());
                }else {
                    CSSClassHelper.setStatus(fxTemperature, EnumStatusCSSClass.STATUS_TEXT_CRITICAL);
                }
            }
            if (mainBattery.getLastReposition() != null) {
                replacementDate = DataFormatter.formatDate(mainBattery.getLastReposition());
            }
            if (mainBattery.getStatus() != null) {
                status = mainBattery.getStatus().getName();
            }
            if (mainBattery.getOnBatteryModeTime() != null) {
                timeOnBattery = DataFormatter.formatTimeWithSeconds(mainBattery.getOnBatteryModeTime());
            }
            if (mainBattery.getTotalTension() != null) {
                voltage = DataFormatter.formatVolt(mainBattery.getTotalTension());
            }
            if (mainBattery.getLifeCycle() != null) {
                lifeCycle = DataFormatter.formatLifeCycle(mainBattery.getLifeCycle());
            }

            // Only the SEC2400 connection type reports the number of batteries and their
            // individual voltages. Every other type shows a count of 1 and hides the per-battery
            // header.
            if (model.getConnectionType().isSEC2400()) {
                if (mainBattery.getBatteriesNumber() != null) {
                    numberOfBatteries = mainBattery.getBatteriesNumber().toString();
                    // The header is hidden when the count is zero or missing, even if voltages are
                    // listed below it.
                    fxBatteriesDetailHeader.setVisible(mainBattery.getBatteriesNumber() > 0);
                }else{
                    fxBatteriesDetailHeader.setVisible(false);
                }
                fxBatteriesQty.setText(numberOfBatteries);


                if (mainBattery.getBatteriesTension() != null && !mainBattery.getBatteriesTension().isEmpty()) {
                    // Voltages arrive as one pipe-separated string, and each piece becomes a
                    // numbered row. Example: "12.6|12.4" gives rows 1 and 2. A piece that is not a
                    // number makes Double.valueOf throw.
                    for (String v : mainBattery.getBatteriesTension().split("\\|")) {
                        BatteryVoltageLineControl batteryVoltage = new BatteryVoltageLineControl();
                        batteryVoltage.setModel(counter, Double.valueOf(v));
                        fxBatteriesDetail.getChildren().add(batteryVoltage);
                        counter++;
                    }
                }
            } else {
                fxBatteriesQty.setText("1");
                fxBatteriesDetailHeader.setVisible(false);
            }
        }

        // These assignments run whether or not a battery reading exists, which is what clears the
        // labels when there is none. The same temperature text goes to both temperature labels.
        fxTemperature.setText(temperature);

        fxBatteryCharge.setProgress(percentualCharge);


        fxBatteryAutonomyRemainingCharge.setText(autonomyCharge);

        fxBatteriesStatus.setText(status);
        fxBatteriesReplacement.setText(replacementDate);
        fxBatteriesTime.setText(timeOnBattery);
        fxBatteriesAutonomy.setText(autonomy);
        fxBatteriesVoltage.setText(voltage);
        fxBatteriesTemperature.setText(temperature);
        fxBatteriesLifeCycle.setText(lifeCycle);

    }

    /**
     * loadPhases writes only the labels whose phase is present and not null. Clearing everything
     * first keeps values from an earlier reading with more phases out of a reading with fewer.
     */
    private void clearInputOutputLabels() {

        fxInputFrequency.setText("");
        fxInputPower1.setText("");
        fxInputPower2.setText("");
        fxInputPower3.setText("");
        fxInputVoltageCurrent1.setText("");
        fxInputVoltageCurrent2.setText("");
        fxInputVoltageCurrent3.setText("");


        fxOutputFrequency.setText("");
        fxOutputPower1.setText("");
        fxOutputPower2.setText("");
        fxOutputPower3.setText("");
        fxOutputVoltageCurrent1.setText("");
        fxOutputVoltageCurrent2.setText("");
        fxOutputVoltageCurrent3.setText("");

    }

    /**
     * Fills the summary labels for the input phases, then rebuilds one PhaseInOutInfoControl per
     * input inside fxPhaseIn.
     */
    public void loadInputEnergy() {
        List<InputEnergy> inputs = model.getLastInputs();

        // Only the first slot holds a label, so only phase one's frequency is shown. The null
        // slots tell loadPhases to skip frequency for the other phases.
        Label[] frequencies = new Label[] { fxInputFrequency, null, null };
        Label[] powers = new Label[] { fxInputPower1, fxInputPower2, fxInputPower3 };
        Label[] voltageCurrents = new Label[] { fxInputVoltageCurrent1, fxInputVoltageCurrent2, fxInputVoltageCurrent3 };

        loadPhases(inputs, frequencies, powers, voltageCurrents);

        fxPhaseIn.getChildren().clear();

        for (InputEnergy e : inputs) {

            PhaseInOutInfoControl phaseControl = new PhaseInOutInfoControl();
            phaseControl.setModel(e);
            fxPhaseIn.getChildren().add(phaseControl);
        }
    }

    /**
     * Mirrors loadInputEnergy for the output side, using the output labels and fxPhaseOut.
     */
    public void loadOutputEnergy() {
        List<OutputEnergy> outputs = model.getLastOutputs();

        Label[] frequencies = new Label[] { fxOutputFrequency, null, null };
        Label[] powers = new Label[] { fxOutputPower1, fxOutputPower2, fxOutputPower3 };
        Label[] voltageCurrents = new Label[] { fxOutputVoltageCurrent1, fxOutputVoltageCurrent2, fxOutputVoltageCurrent3 };


        loadPhases(outputs, frequencies, powers, voltageCurrents);

        fxPhaseOut.getChildren().clear();

        for (OutputEnergy e : outputs) {

            PhaseInOutInfoControl phaseControl = new PhaseInOutInfoControl();
            phaseControl.setModel(e);
            fxPhaseOut.getChildren().add(phaseControl);
        }
    }

    /**
     * The list index selects the label slot, so phase i is written to frequencies[i], powers[i]
     * and voltageCurrents[i]. The three arrays must hold at least as many entries as the list has
     * phases.
     */
    private void loadPhases(List<? extends PhaseEnergy> phases, Label[] frequencies, Label[] powers, Label[] voltageCurrents) {
        String frequency = "";
        String voltage = "";
        String current = "";
        String power = "";
        String voltageCurrent = "";
        PhaseEnergy phase = null;
        Label labelFrequency = null;
        Label labelPower = null;
        Label labelVoltageCurrent = null;

        for (int i = 0; i < phases.size(); i++) {
            phase = phases.get(i);
            labelFrequency = frequencies[i];
            labelPower = powers[i];
            labelVoltageCurrent = voltageCurrents[i];

            // A null entry leaves its labels as clearInputOutputLabels left them.
            if (phase != null) {
                if (labelFrequency != null && phase.getFrequency() != null) {
                    frequency = DataFormatter.formatHertz(phase.getFrequency());
                }
                if (phase.getActualTension() != null) {
                    voltage = DataFormatter.formatVolt(phase.getActualTension());
                }
                if (phase.getCurrent() != null) {
                    current = DataFormatter.formatAmpere(phase.getCurrent());
                }
                if (phase.getPotency() != null) {
                    power = DataFormatter.formatWatt(phase.getPotency());
                }

                if (labelFrequency != null) {
                    labelFrequency.setText(frequency);
                }

                // Voltage and current share one label. When both are present they are joined, for
                // example voltage "V" and current "C" give "V / C". When one is missing the other
                // appears alone, and when both are missing the label is empty.
                if(current.equals("") || voltage.equals("")) {
                    voltageCurrent = voltage + current;
                }else{
                    voltageCurrent = String.format("%s / %s", voltage, current);
                }
                labelPower.setText(power);
                labelVoltageCurrent.setText(voltageCurrent);
            }
        }
    }

    /**
     * Refreshes everything that is not editable. The battery section comes first and
     * clearInputOutputLabels must run before the two phase loaders, so the input and output labels
     * start empty before they are written.
     */
    private void fillReadOnlyData() {


        loadBatteryInformation();
        clearInputOutputLabels();
        loadInputEnergy();
        loadOutputEnergy();

        fxLblName.setText(model.getName());
        fxModel.setText(model.getModel());
        fxFirmware.setText(model.getFirmwareVersion());
        fxSerialNumber.setText(model.getSerialNumber());
        fxBoardVersion.setText(model.getBoardVersion());

        EnumNobreakStatus currentStatus = NobreakStatusHelper.getInstance().getStatus(model);

        // A null status leaves fxStatus with its previous text.
        if(currentStatus != null) {
            fxStatus.setText(currentStatus.getText());
        }

        EnumConnectionType connectionType = model.getConnectionType();
        // The address label always starts with the monitor's hostname. SNMP connections also
        // append the SNMP hostname and the connection type.
        String ip = model.getMonitor().getHostname() + " (MONITOR)";

        if (connectionType == EnumConnectionType.SNMP) {
            ip += String.format(" / %s (%s)", model.getSnmpHostname(), connectionType);
        }

        fxIp.setText(ip);
        fxConnectionType.setText(connectionType.toString());
        fillNobreakBox(model);
    }

    /**
     * Paints the nobreak diagram. Every shape is first reset to the ok fill, the bypass line to
     * the unknown stroke and the box to its normal style, so each call starts from the same
     * baseline and only the checks below change it. A null model leaves that baseline.
     */
    public void fillNobreakBox(Nobreak model) {
        CSSClassHelper.setStatus(fxRetIn1, EnumStatusCSSClass.STATUS_FILL_OK);
        CSSClassHelper.setStatus(fxRetIn2, EnumStatusCSSClass.STATUS_FILL_OK);
        CSSClassHelper.setStatus(fxRetIn3, EnumStatusCSSClass.STATUS_FILL_OK);
        CSSClassHelper.setStatus(fxPolIn, EnumStatusCSSClass.STATUS_FILL_OK);
        CSSClassHelper.setStatus(fxRetOut1, EnumStatusCSSClass.STATUS_FILL_OK);
        CSSClassHelper.setStatus(fxRetOut2, EnumStatusCSSClass.STATUS_FILL_OK);
        CSSClassHelper.setStatus(fxRetOut3, EnumStatusCSSClass.STATUS_FILL_OK);
        CSSClassHelper.setStatus(fxPolOut, EnumStatusCSSClass.STATUS_FILL_OK);
        CSSClassHelper.setStatus(fxNobreakBypassLine, EnumStatusCSSClass.STATUS_STROKE_UNKNOWN);
        CSSClassHelper.setStatus(fxNobreakBoxPane, EnumStatusCSSClass.STATUS_NOBREAK_BOX);

        if (model != null) {

            EnumNobreakStatus status = NobreakStatusHelper.getInstance().getStatus(model);

            // Without communication every shape shows the unknown style, and the health flags are
            // not consulted.
            if(status == EnumNobreakStatus.WITHOUT_COMMUNICATION){
                CSSClassHelper.setStatus(fxRetIn1, EnumStatusCSSClass.STATUS_FILL_UNKNOWN);
                CSSClassHelper.setStatus(fxRetIn2, EnumStatusCSSClass.STATUS_FILL_UNKNOWN);
                CSSClassHelper.setStatus(fxRetIn3, EnumStatusCSSClass.STATUS_FILL_UNKNOWN);
                CSSClassHelper.setStatus(fxPolIn, EnumStatusCSSClass.STATUS_FILL_UNKNOWN);
                CSSClassHelper.setStatus(fxRetOut1, EnumStatusCSSClass.STATUS_FILL_UNKNOWN);
                CSSClassHelper.setStatus(fxRetOut2, EnumStatusCSSClass.STATUS_FILL_UNKNOWN);
                CSSClassHelper.setStatus(fxRetOut3, EnumStatusCSSClass.STATUS_FILL_UNKNOWN);
                CSSClassHelper.setStatus(fxPolOut, EnumStatusCSSClass.STATUS_FILL_UNKNOWN);
                CSSClassHelper.setStatus(fxNobreakBypassLine, EnumStatusCSSClass.STATUS_STROKE_UNKNOWN);
            }else{
                // The input and output sides are judged independently. Each side turns all three
                // of its bars and its polygon critical together.
                if(!model.isInputOk()){
                    CSSClassHelper.setStatus(fxRetIn1, EnumStatusCSSClass.STATUS_FILL_CRITICAL);
                    CSSClassHelper.setStatus(fxRetIn2, EnumStatusCSSClass.STATUS_FILL_CRITICAL);
                    CSSClassHelper.setStatus(fxRetIn3, EnumStatusCSSClass.STATUS_FILL_CRITICAL);
                    CSSClassHelper.setStatus(fxPolIn, EnumStatusCSSClass.STATUS_FILL_CRITICAL);
                }
                if(!model.isOutputOk()) {
                    CSSClassHelper.setStatus(fxRetOut1, EnumStatusCSSClass.STATUS_FILL_CRITICAL);
                    CSSClassHelper.setStatus(fxRetOut2, EnumStatusCSSClass.STATUS_FILL_CRITICAL);
                    CSSClassHelper.setStatus(fxRetOut3, EnumStatusCSSClass.STATUS_FILL_CRITICAL);
                    CSSClassHelper.setStatus(fxPolOut, EnumStatusCSSClass.STATUS_FILL_CRITICAL);
                }

                // The bypass check that follows runs after this one, so a bypass that is not ok is
                // painted critical even while in bypass mode.
                if(status == EnumNobreakStatus.BYPASS_MODE){
                    CSSClassHelper.setStatus(fxNobreakBypassLine, EnumStatusCSSClass.STATUS_STROKE_OK);
                }
                if(!model.isByPassOk()) {
                    CSSClassHelper.setStatus(fxNobreakBypassLine, EnumStatusCSSClass.STATUS_STROKE_CRITICAL);
                }

                if(!model.isNobreakOk()){
                    CSSClassHelper.setStatus(fxNobreakBoxPane, EnumStatusCSSClass.STATUS_NOBREAK_BOX_CRITICAL);
                }
            }
        }
    }

    /**
     * Refresh nobreak's information.
     */
    private void refreshModel() {
        // Reloads the nobreak by id from storage. When it is missing, the model is cleared, the
        // screen navigates back and a removal notice is shown, the same steps removed takes.
        if (model != null) {
            Nobreak updated = NHSController.getById(Nobreak.class, model.getId());

            if (updated != null) {
                model = updated;
                // The read-only data and the battery test pane follow the reloaded instance. The
                // editable fields keep what the user typed.
                fillReadOnlyData();
                containerTestpane.setModel(updated);
                logger.debug("Nobreak atualizado.");

            } else {
                logger.warn(String.format("Nobreak (%d) inexistente.", model.getId()));

                model = null;
                fxStackPane.fireEvent(new HeaderEvent(HeaderEvent.BACK));
                IModalDialog dialog = ModalDialogFactory.getInstance().build(EnumDialogType.DIALOG_INFO);
                ((DialogInfoController) dialog.getController()).setMessage("Nobreak removido por outro usuário.");
                dialog.showDialog(true);
            }
        }
    }

    /**
     * Sets the model.
     * @param nobreak
     */
    public void setModel(Nobreak nobreak) {

        // Replaces the model and loads every field from it. A null argument stores null and leaves
        // the form as it was.
        model = nobreak;
        if (model != null) {

            String location = (model.getLocation() != null) ? model.getLocation().getTexto() : "";

            // The name field is cleared first so that a null or empty name leaves it blank instead
            // of keeping the previous nobreak's name.
            fxName.setText("");
            if (model.getName() != null && !model.getName().isEmpty()) {
                fxName.setText(model.getName());
            }
            // Removes any validation highlight left by an earlier failed save.
            CSSClassHelper.disableClass(fxName, CSSClassHelper.VALIDATION_FAILED_CLASS);

            fxAddress.setText(location);

            fxResponsible.clear();
            if (model.getResponsible() != null) {
                fxResponsible.setText(model.getResponsible());
            }

            EnumPollingInterval polling = model.getPolling();
            // A null polling value leaves the combo showing its previous selection.
            if (polling != null) {
                fxPolling.setValue(polling);
            }

            // The battery test and shutdown panes receive the model here. The UPS parameters pane
            // receives it only when it is opened.
            containerTestpane.setModel(model);
            containerShuttdown.setModel(model);

            fillReadOnlyData();
        }

    }

    /**
     * Hides every pane in the stack, including the general information tabs. Each caller then
     * makes exactly one pane visible.
     */
    private void hideAllPanes() {
        fxGeneralInformationPane.setVisible(false);
        containerTestpane.setVisible(false);
        containerConfigUPS.setVisible(false);
        containerShuttdown.setVisible(false);
    }

    /**
     * Shows the first general information tab and clears the inline styles, which removes the
     * conflict highlight fillReadWriteData may have set.
     */
    public void initScreen(){
        hideAllPanes();
        fxGeneralInformationPane.setVisible(true);
        fxGeneralInformationPane.getSelectionModel().select(0);
        fxName.setStyle("");
        fxAddress.setStyle("");
        fxResponsible.setStyle("");
        fxPolling.setStyle("");
    }

    /**
     * Builds the connector from model.getHostname parsed as a URI, which is not the monitor
     * hostname and port pair that the polling test uses. A malformed value becomes
     * ProxyCommunicationException, which the save task's failed handler recognises.
     */
    private MonitorSocketConnector getSocket() throws ProxyCommunicationException{
        try {
            return MonitorSocketConnector.getInstance(new URI(model.getHostname()));
        } catch (URISyntaxException e) {
            throw new ProxyCommunicationException();
        }
    }

    /**
     * Adding a nobreak does not affect the details screen of another one.
     */
    @Override
    public void added(Nobreak nobreak) {

    }

    @Override
    public void removed(Nobreak nobreak) {

        // The UI work is wrapped in Platform.runLater because JavaFX nodes may be changed only on
        // the JavaFX thread.
        if (nobreak != null) {
            Platform.runLater(new Runnable() {
                @Override
                public void run() {

                    logger.warn(String.format("Nobreak (%d) inexistente.", nobreak.getId()));
                    model = null;
                    // A visible battery test pane is detached before leaving, pairing the
                    // onAttached call made when it was shown.
                    if(containerTestpane != null && containerTestpane.isVisible()) {
                        containerTestpane.onDeattached();
                    }
                    fxStackPane.fireEvent(new HeaderEvent(HeaderEvent.BACK));
                    IModalDialog dialog = ModalDialogFactory.getInstance().build(EnumDialogType.DIALOG_INFO);
                    ((DialogInfoController) dialog.getController()).setMessage("Nobreak removido por outro usuário.");
                    dialog.showDialog(true);
                }
            });
        }

    }

    @Override
    public void updated(Nobreak nobreak) {

        // Inside runLater the order matters: fillReadWriteData must compare against the old model
        // before the model field is replaced with the new one.
        if (nobreak != null) {
            Platform.runLater(new Runnable() {
                @Override
                public void run() {

                    fillReadWriteData(model, nobreak);
                    model = nobreak;
                    fillReadOnlyData();
                    containerTestpane.setModel(nobreak);
                    logger.debug("Nobreak atualizado.");
                }
            });
        }
    }

    /**
     * Merges a pushed update into the editable fields three ways, comparing the old stored value,
     * the field contents and the new stored value. Null strings are treated as "". Example: old
     * "A", field "A", new "B" sets the field to "B"; old "A", field "C", new "B" keeps "C" and
     * highlights the field; old "A", field "C", new "C" changes nothing.
     */
    private void fillReadWriteData(Nobreak currentNobreak, Nobreak updatedNobreak) {

        String current = (currentNobreak.getName() == null ? "" : currentNobreak.getName());
        String updated = (updatedNobreak.getName() == null ? "" : updatedNobreak.getName());
        // Clears the validation style before merging. The conflict highlight below is an inline
        // style instead, which initScreen resets.
        CSSClassHelper.disableClass(fxName, CSSClassHelper.VALIDATION_FAILED_CLASS);

        if (current.equals(fxName.getText()) && !updated.equals(current)) {
            fxName.setText(updated);
        } else if (!current.equals(fxName.getText()) && !updated.equals(fxName.getText()) && !updated.equals(current)) {
            fxName.setStyle("-fx-text-fill: #CC0000");
        }

        current = (currentNobreak.getLocation() != null && currentNobreak.getLocation().getTexto() != null ? currentNobreak.getLocation().getTexto() : "");
        updated = (updatedNobreak.getLocation() != null && updatedNobreak.getLocation().getTexto() != null ? updatedNobreak.getLocation().getTexto() : "");

        if (current.equals(fxAddress.getText()) && !updated.equals(current)) {
            fxAddress.setText(updated);
        } else if (!current.equals(fxAddress.getText()) && !updated.equals(fxAddress.getText()) && !updated.equals(current)) {
            fxAddress.setStyle("-fx-text-fill: #CC0000");
        }

        current = (currentNobreak.getResponsible() == null ? "" : currentNobreak.getResponsible());
        updated = (updatedNobreak.getResponsible() == null ? "" : updatedNobreak.getResponsible());

        if (current.equals(fxResponsible.getText()) && !updated.equals(current)) {
            fxResponsible.setText(updated);
        } else if (!current.equals(fxResponsible.getText()) && !updated.equals(fxResponsible.getText()) && !updated.equals(current)) {
            fxResponsible.setStyle("-fx-text-fill: #CC0000");
        }

        // Polling follows the same merge rules but is compared with equals directly, so the
        // current and updated models must both have a non-null polling value here.
        if (currentNobreak.getPolling().equals(fxPolling.getValue()) && !updatedNobreak.getPolling().equals(currentNobreak.getPolling())) {
            fxPolling.setValue(updatedNobreak.getPolling());
        } else if (!currentNobreak.getPolling().equals(fxPolling.getValue()) && !updatedNobreak.getPolling().equals(fxPolling.getValue())
                && !updatedNobreak.getPolling().equals(currentNobreak.getPolling())) {
            fxPolling.setStyle("-fx-text-fill: #CC0000");
        }

    }

    /**
     * Exposes the displayed nobreak through the listener interface. It returns null after the
     * nobreak has been removed.
     */
    @Override
    public Nobreak current() {
        return model;
    }

    /**
     * Default titles and messages for a successful save and for a connection error. Validation and
     * the address check in handleBtSave overwrite them for the current attempt.
     */
    private void setDefaultMessages(){
        dialogSuccessMsg = "EQUIPAMENTO SALVO COM SUCESSO!";
        dialogSuccessTitleMsg = "SALVO COM SUCESSO";

        dialogErrorMsg = "ERRO AO SALVAR INFORMAÇÕES DO EQUIPAMENTO!";
        dialogErrorTitleMsg = "ERRO DE CONEXÃO";
    }

    /**
     * Opens or closes the shared loading dialog. Closing it also drops the reference, so the next
     * call with true builds a fresh dialog from the FXML and stylesheet.
     */
    private void shouldShowProgress(boolean value){

        if (loading == null) {
            loading = ModalDialogFactory.getInstance().build(
                    "/br/org/welmeno/nhs/manager/nobreak/views/loading.fxml", "/styles/javafx.css");
        }

        if(value){
            loading.showDialog(false);
        }else if(loading != null){
            loading.closeDialog();
            loading = null;
        }

        // Save and polling test stay disabled while a task runs, so neither can be started a
        // second time until the first one finishes.
        fxbtnPoolingTest.setDisable(value);
        fxbtnSave.setDisable(value);
    }
}
