/*
 * Controller for a dialog that registers a new nobreak by picking a serial number from a combo box
 * and sending it to the monitor through MonitorSocketConnector. Callers set the dialog, connector,
 * group, connection type and serial list through the setters before the send button is used.
 * Pressing send checks the serial and starts a background Task that calls connector.addNobreak.
 * Task callbacks on the FX thread show and hide the loading state, close the dialog with OK on
 * success, or open an error dialog chosen by the exception type. The nobreak field is written by
 * the task's worker thread and read in succeeded().
 */
package br.org.welmeno.nhs.manager.nobreak.controllers;

import br.org.welmeno.nhs.common.domain.nobreak.EnumConnectionType;
import br.org.welmeno.nhs.common.domain.nobreak.Nobreak;
import br.org.welmeno.nhs.common.domain.nobreak.NobreakGroup;
import br.org.welmeno.nhs.common.exception.NobreakAlreadyExistsException;
import br.org.welmeno.nhs.common.persistence.dao.NHSDatabaseException;
import br.org.welmeno.nhs.common.util.RunnableCoordinator;
import br.org.welmeno.nhs.manager.common.communication.MonitorSocketConnector;
import br.org.welmeno.nhs.manager.common.communication.ProxyCommunicationException;
import br.org.welmeno.nhs.manager.common.controls.IModalDialog;
import br.org.welmeno.nhs.manager.common.controls.ModalDialogFactory;
import br.org.welmeno.nhs.manager.common.events.ModalDialogEvent;
import br.org.welmeno.nhs.manager.common.models.EnumDialogAnswer;
import br.org.welmeno.nhs.manager.common.util.CSSClassHelper;
import br.org.welmeno.nhs.manager.common.util.DataValidator;
import br.org.welmeno.nhs.manager.util.JavaFXUtil;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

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
import javafx.scene.control.ProgressIndicator;
import javafx.scene.layout.BorderPane;

/**
 * Class DialogNewNobreakCodeController: a classe controladora do dialog de
 * cadastro de um novo nobreak pelo numero de serie.
 */
public class DialogNewNobreakCodeController implements Initializable {

    /**
     * O IModalDialog.
     */
    private Object dialog;

    /**
     * O tipo de conexao.
     */
    private EnumConnectionType connectionType;
    
    /**
     * O conector que comunica com o SocketServer (Monitor).
     */
    private MonitorSocketConnector connector;

    /**
     * O Nobreak cadastrado. null se a operacao nao foi bem sucedida
     */
    private Nobreak nobreak;

    /**
     * O grupo do nobreak
     */
    private NobreakGroup group;

    /**
     * Atributos com anotacao FXML obtidos dos elementos associados na view.
     */
    @FXML
    private Button fxBtnCancel, fxBtnSend;

    @FXML
    private BorderPane fxBorderPane;

    @FXML
    private ComboBox<String> fxSerialNumber;

    @FXML
    private ProgressIndicator fxLoading;

    @Override
    public void initialize(URL fxmlFileLocation, ResourceBundle resources) {

        // Clears any validation-failed styling left from a previous use before the dialog is
        // shown.
        CSSClassHelper.disableClass(fxSerialNumber, CSSClassHelper.VALIDATION_FAILED_CLASS);

        // oculta o loading
        fxLoading.setVisible(false);
        fxSerialNumber.setDisable(false);
        // Send starts disabled and is enabled only through the value listener below, once the
        // combo holds a non-null value.
        fxBtnSend.setDisable(true);

        fxSerialNumber.valueProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // A null value, such as a cleared selection, disables send again.
                fxBtnSend.setDisable(newValue == null);

            }
        });

        fxBtnCancel.setOnAction(JavaFXUtil.createEventHandler(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                handleCancel(event);
            }
        }));
        fxBtnSend.setOnAction(JavaFXUtil.createEventHandler(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                handleOk(event);
            }
        }, false));
    }

    /**
     * Kept as a plain Object and passed as the owner argument to ModalDialogFactory.build for the
     * error dialogs.
     */
    public void setDialog(final Object dialog) {
        this.dialog = dialog;
    }

    public Nobreak getNobreak() {
        return nobreak;
    }

    public void setNobreak(Nobreak nobreak) {
        this.nobreak = nobreak;
    }

    public void setNobreakgroup(NobreakGroup group) {
        this.group = group;
    }

    public void setConnector(final MonitorSocketConnector connector) {
        this.connector = connector;
    }

    public void setConnectionType(EnumConnectionType type) {
        connectionType = type;
    }

    /**
     * With a non-empty list, clearAndSelect(0) preselects the first serial, which sets the combo
     * value and lets the listener enable send. The prompt text tells the user when there are no
     * new nobreaks.
     */
    public void setSerials(List<String> serials) {
        fxSerialNumber.setItems(FXCollections.observableArrayList(serials));
        fxSerialNumber.getSelectionModel().clearAndSelect(0);

        if (serials.isEmpty()) {
            fxSerialNumber.setPromptText("NENHUM NOBREAK NOVO");
        } else {
            fxSerialNumber.setPromptText("");
        }
    }

    /**
     * Fires a CLOSE event from the clicked node so the enclosing modal dialog can close with the
     * CANCEL answer.
     */
    public void handleCancel(ActionEvent event) {
        ((Node) event.getSource()).fireEvent(new ModalDialogEvent(ModalDialogEvent.CLOSE, EnumDialogAnswer.CANCEL));
    }

    public void handleOk(final ActionEvent event) {

        // limpa as marcacoes de erro de validacao
        CSSClassHelper.disableClass(fxSerialNumber, CSSClassHelper.VALIDATION_FAILED_CLASS);

        // An empty selected serial is replaced with a fixed non-empty text before the
        // required-field check. This line assumes getSelectedItem() is non-null.
        final String txtSerial = fxSerialNumber.getSelectionModel().getSelectedItem().isEmpty() ? "dumming" : fxSerialNumber.getSelectionModel().getSelectedItem();

        boolean isValidPIN = DataValidator.validateRequired(txtSerial);

        // When the check fails, the monitor is not contacted. Instead, the field is marked and the
        // PIN-invalid dialog opens.
        if (isValidPIN) {
            // dispara thread concorrente (background)
            Task<Void> task = new Task<Void>() {
                @Override
                public String toString() {
                    return "Task de adicao de nobreak.";
                }

                // running() runs on the FX thread when the task enters the RUNNING state. It locks
                // the controls so no second send or cancel can start while the request is pending.
                @Override
                protected void running() {
                    // exibe o loading
                    showLoading();
                }

                @Override
                protected void succeeded() {

                    // oculta o loading
                    hideLoading();

                    // call() throws when addNobreak returns null, so this branch only runs if the
                    // field is cleared elsewhere. It re-shows the border pane and marks the field
                    // as failed.
                    if (nobreak == null) {
                        fxBorderPane.setVisible(true);
                        CSSClassHelper.enableClass(fxSerialNumber, CSSClassHelper.VALIDATION_FAILED_CLASS);
                    } else {
                        ((Node) event.getSource()).fireEvent(new ModalDialogEvent(ModalDialogEvent.CLOSE, EnumDialogAnswer.OK));
                    }
                }

                @Override
                protected void failed() {
                    // oculta o loading
                    hideLoading();

                    // For exceptions other than the two known types, dialogFXML stays null.
                    // JavaFXUtil.handleException then reports the error and no error dialog is
                    // built.
                    String dialogFXML = null;
                    Throwable e = getException();
                    if (e instanceof NobreakAlreadyExistsException) {
                        // neste caso, o codigo serial ja esta associado a um nobreak
                        dialogFXML = "/br/org/welmeno/nhs/manager/nobreak/views/DialogNobreakAlreadyExists.fxml";
                    } else if (e instanceof ProxyCommunicationException) {
                        // aconteceu algum problema de comunicacao
                        dialogFXML = "/br/org/welmeno/nhs/manager/nobreak/views/DialogConnectNobreakFailed.fxml";
                    } else {
                        JavaFXUtil.handleException(e, true);
                    }

                    if (dialogFXML != null) {
                        ModalDialogFactory factory = ModalDialogFactory.getInstance();
                        // The error dialog uses the stored dialog object and the shared
                        // stylesheet.
                        IModalDialog errorDialog = factory.build(dialog, dialogFXML, "/styles/javafx.css");
                        errorDialog.showDialog(true);
                    }
                }

                @Override
                protected Void call() throws ProxyCommunicationException, NobreakAlreadyExistsException, NHSDatabaseException {

                    // Runs on the worker thread. A null result is turned into
                    // ProxyCommunicationException, so failed() shows the connection-failed dialog
                    // instead of succeeded() closing with no nobreak.
                    nobreak = connector.addNobreak(group, txtSerial, connectionType);
                    if (nobreak == null) {
                        throw new ProxyCommunicationException();
                    }

                    return null;
                }
            };

            // executa o codigo em uma tarefa concorrente
            RunnableCoordinator.executeOnce(task);

        } else {

            // oculta o loading
            hideLoading();

            // marca o numero de serie como invalido
            CSSClassHelper.enableClass(fxSerialNumber, CSSClassHelper.VALIDATION_FAILED_CLASS);

            // exibe dialog informando que o PIN eh invalido
            IModalDialog PINInvalid = ModalDialogFactory.getInstance().build(dialog, "/br/org/welmeno/nhs/manager/nobreak/views/DialogPINInvalid.fxml", "/styles/javafx.css");
            PINInvalid.showDialog(true);

        }
    }

    /**
     * Exibe o loading e bloqueia os campos.
     */
    private void showLoading() {
        // exibe o loading
        fxLoading.setVisible(true);
        // Cancel is disabled as well, so the dialog cannot be closed while the add request is in
        // flight.
        fxSerialNumber.setDisable(true);
        fxBtnCancel.setDisable(true);
        fxBtnSend.setDisable(true);
    }

    /**
     * Oculta o loading e desbloqueia os campos.
     */
    private void hideLoading() {
        // oculta o loading
        fxLoading.setVisible(false);
        fxSerialNumber.setDisable(false);
        fxBtnCancel.setDisable(false);
        // Send is re-enabled here without regard to the combo value, unlike initialize, where send
        // follows whether a value is selected.
        fxBtnSend.setDisable(false);
    }
}
