/*
 * Backs the add and edit computer dialog. setModel fills the hostname, operating system and
 * shutdown action controls from a Computer, or from defaults when it has no id, and shows the
 * matching title. OK reads the controls on the JavaFX thread. A background Task then checks the
 * hostname format, rejects localhost, asks the control channel whether the host has a server and
 * runs ComputerValidator. It closes the dialog with OK on success or marks the errors on failure.
 * The script path picked in a nested file chooser is kept in a field and passed to that
 * validation.
 */
package br.org.welmeno.nhs.manager.computer.controllers;

import br.org.welmeno.nhs.common.communication.control.ControlChannelUtil;
import br.org.welmeno.nhs.common.domain.computer.Computer;
import br.org.welmeno.nhs.common.domain.computer.EnumSO;
import br.org.welmeno.nhs.common.domain.computer.EnumShutdownAction;
import br.org.welmeno.nhs.common.util.RunnableCoordinator;
import br.org.welmeno.nhs.manager.common.controllers.DialogFileChooser;
import br.org.welmeno.nhs.manager.common.controllers.DialogNotificationPopupController;
import br.org.welmeno.nhs.manager.common.controls.IModalDialog;
import br.org.welmeno.nhs.manager.common.controls.ModalDialogFactory;
import br.org.welmeno.nhs.manager.common.events.ModalDialogEvent;
import br.org.welmeno.nhs.manager.common.events.TextLengthListener;
import br.org.welmeno.nhs.manager.common.events.TextUppercaseListener;
import br.org.welmeno.nhs.manager.common.models.EnumDialogAnswer;
import br.org.welmeno.nhs.manager.common.models.EnumDialogType;
import br.org.welmeno.nhs.manager.common.util.CSSClassHelper;
import br.org.welmeno.nhs.manager.common.util.DataValidator;
import br.org.welmeno.nhs.manager.computer.models.ComputerValidationException;
import br.org.welmeno.nhs.manager.computer.models.ComputerValidator;
import br.org.welmeno.nhs.manager.util.JavaFXUtil;

import java.io.File;
import java.net.URL;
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
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;

public class DialogComputerController implements Initializable 
{
    private Computer model;
    /**
     * Path of the script picked in the file chooser, or in edit mode the Computer's current script
     * path. For a new computer it stays null until a file is confirmed.
     */
    private String newScriptPath = null;
    /**
     * Parent that nested dialogs are built against, so setDialog must be called before the script
     * button or a failed host check opens one.
     */
    private Object dialog;
    
    @FXML
    private HBox fxTitleAdd;
    @FXML
    private HBox fxTitleEdit;
    
    @FXML
    private TextField fxHostname;
    @FXML
    private ComboBox<EnumSO> fxSO;
    @FXML
    private ComboBox<EnumShutdownAction> fxShutdownAction;
    @FXML
    private Label fxHostnameErrorMsg;
    @FXML
    private Label fxScriptErrorMsg;
    
    @FXML
    private Button fxButtonScript;
    @FXML
    private Button fxBtnOk;
    @FXML
    private Button fxBtnCancel;
    
    /* indicador de progresso durante a validacao assincrona */
    @FXML
    private ProgressIndicator fxProgress;
    
    @Override
    public void initialize(URL fxmlFileLocation, ResourceBundle resources) 
    {
        fxSO.setItems(FXCollections.observableArrayList(EnumSO.values()));
        fxShutdownAction.setItems(FXCollections.observableArrayList(EnumShutdownAction.values()));

        /* adiciona o listener Para validacao de tamanho de texto e deixar maiusculo */
        fxHostname.textProperty().addListener(new TextLengthListener(fxHostname, 255));
        fxHostname.textProperty().addListener(new TextUppercaseListener(fxHostname));
        
        /* adiciona este listener para habilitar o botao de escolha de script conforme a acao de desligamento */
        fxShutdownAction.valueProperty().addListener(new ChangeListener<EnumShutdownAction>()
        {
            @Override
            public void changed(ObservableValue<? extends EnumShutdownAction> observable, EnumShutdownAction oldValue, EnumShutdownAction newValue) 
            {
                /* regra de negocio quando EnumShutdownAction.EXECSCRIPT: Deixar o botao para escolher o script habilitado (ativo) */
                fxButtonScript.setDisable (newValue != EnumShutdownAction.EXECSCRIPT);
            }
        });
        
        // The add title is assumed until setModel sets both titles from the model's id.
        fxTitleEdit.setVisible(false);
        
        fxButtonScript.setOnAction(JavaFXUtil.createEventHandler(new EventHandler<ActionEvent>() 
        {
            @Override
            public void handle(ActionEvent event) 
            {
                handleSelectScript(event);
            }
        }));
            
        fxBtnOk.setOnAction(JavaFXUtil.createEventHandler(new EventHandler<ActionEvent>() 
        {
            @Override
            public void handle(ActionEvent event) 
            {
                handleOk(event);
            }
        }));
        
        fxBtnCancel.setOnAction(JavaFXUtil.createEventHandler(new EventHandler<ActionEvent>()
        {
            @Override
            public void handle(ActionEvent event) 
            {
                handleCancel(event);
            }
        }));
        
        // Both error labels start hidden and are hidden again on each OK, so only the errors from
        // the latest attempt show.
        hideErrors();
    }
    
    public void setDialog(Object dialog)
    {
        this.dialog = dialog;
    }
    
    private void hideErrors()
    {
        fxHostnameErrorMsg.setVisible(false);
        fxScriptErrorMsg.setVisible(false);
    }
    
    /**
     * Opens a file chooser filtered by the operating system selected in the combo. The extension
     * list is a ';'-separated string, and a WINDOWS or LINUX selection replaces the generic list
     * with one that also accepts that system's native script types.
     */
    public void handleSelectScript(ActionEvent event)
    {
        IModalDialog loadScriptDialog = ModalDialogFactory.getInstance().build(dialog, EnumDialogType.DIALOG_FILE_CHOOSER);

        DialogFileChooser controller = (DialogFileChooser)loadScriptDialog.getController();
        controller.setDialogTitle("Selecionar Script:");
        
        /* extensoes permitidas, separadas por ';' */
        String extensions = ".rb;.py;.pl;.lua;.php;.js;"; /* Script generico */
        
        final EnumSO comboSO = fxSO.getValue();
        
        switch (comboSO)
        {
            case WINDOWS:
                extensions = ".bat;.cmd;.vbs;.rb;.py;.pl;.lua;.php;.js";
                break;
            case LINUX:
                extensions = ".sh;.rb;.py;.pl;.lua;.php;.js";
        }
        
        controller.setFileExtension(extensions);
        controller.setDialogType(DialogFileChooser.DIALOG_FILE_CHOOSER_OPEN);
        
        // The path is stored only when the chooser is confirmed. Cancelling keeps the previous
        // path, which is the one handleOk later validates.
        if (loadScriptDialog.showDialog(true))
        {
            /* Pegando o arquivo escolhido na tela */
            File file = controller.getFile();
            /* Guarda o caminho do arquivo escolhido */
            newScriptPath = file.getAbsolutePath();
            
            /* exibe uma mensagem para o operador informado que o arquivo foi escolhido */
            IModalDialog successDialog = ModalDialogFactory.getInstance().build(loadScriptDialog, "/br/org/welmeno/nhs/manager/computer/views/DialogScriptUpdateSuccess.fxml", "/styles/javafx.css");
            successDialog.showDialog(true);
        }
    }
    
    /**
     * The CLOSE event carries the CANCEL answer from the button up to the modal dialog.
     */
    public void handleCancel(ActionEvent event)
    {
        ((Node)event.getSource()).fireEvent(new ModalDialogEvent(ModalDialogEvent.CLOSE, EnumDialogAnswer.CANCEL));
    }
    
    /**
     * Validation runs asynchronously. The progress indicator shows from the click until succeeded
     * or failed, and each of those hides it.
     */
    public void handleOk(final ActionEvent event)
    {
        shouldShowProgress(true);
        hideErrors();
        /* os controles sao lidos aqui, na thread do JavaFX */
        final String txtHostname = fxHostname.getText().trim();
        final EnumSO comboSO = fxSO.getValue();
        final EnumShutdownAction comboShutdownAction = fxShutdownAction.getValue();
        
        Task<Void> task = new Task<Void>() 
        {
            @Override
            protected Void call() throws Exception 
            {
                boolean isValidHost = DataValidator.validateRequired(txtHostname) && DataValidator.validateHost(txtHostname);
                
                // The localhost comparison lowercases first, so "LOCALHOST" is rejected too.
                if (!isValidHost || txtHostname.toLowerCase().equals("localhost"))
                {
                    // call runs off the JavaFX thread, so styling the field and showing the label
                    // are posted back with Platform.runLater. The Exception thrown next has no
                    // message, so failed does not open the host popup for it.
                    Platform.runLater(() -> {
                        CSSClassHelper.enableClass(fxHostname, CSSClassHelper.VALIDATION_FAILED_CLASS);
                        fxHostnameErrorMsg.setVisible(true);
                    });
                    throw new Exception();
                }
                else
                {
                    // A well-formed host that ControlChannelUtil.findServer cannot find fails with
                    // the message "Invalid Host", and failed matches that exact text to show the
                    // notification popup.
                    if (ControlChannelUtil.findServer(txtHostname) == null)
                        throw new Exception("Invalid Host");
                }
                
                // Runs only after the host checks pass. It receives the model, the values read
                // from the controls and the script path, and any ComputerValidationException it
                // throws reports which fields were invalid.
                ComputerValidator.validate(model, comboSO, txtHostname, comboShutdownAction, newScriptPath);
                
                return null;
            }

            @Override
            protected void succeeded() 
            {
                super.succeeded();
                shouldShowProgress(false);
                
                /* fecha o dialogo com resposta OK */
                ((Node)event.getSource()).fireEvent(new ModalDialogEvent(ModalDialogEvent.CLOSE, EnumDialogAnswer.OK));
            }

            @Override
            protected void failed() 
            {
                super.failed();
                shouldShowProgress(false);
                Exception e = (Exception) getException();
                // A ComputerValidationException can flag the hostname and the script at the same
                // time, so each label is checked on its own.
                if (e instanceof ComputerValidationException) 
                {
                    ComputerValidationException ex = (ComputerValidationException) e;
                    if (ex.isInvalidHostname()) 
                    {
                        fxHostnameErrorMsg.setVisible(true);
                    }

                    if (ex.isInvalidScript()) 
                    {
                        fxScriptErrorMsg.setVisible(true);
                    }
                }
                
                // Calling equals on the literal is safe when getMessage is null, as it is for the
                // plain Exception thrown by the hostname check.
                if ("Invalid Host".equals(e.getMessage()))
                {
                    IModalDialog notificationPopup = ModalDialogFactory.getInstance().build(dialog, "/br/org/welmeno/nhs/manager/nobreak/views/DialogNotificationPopup.fxml", "/styles/javafx.css");
                    notificationPopup.setTitle("Novo Computador");

                    DialogNotificationPopupController notificationPopupController = (DialogNotificationPopupController)notificationPopup.getController();
                    notificationPopupController.setTitle("Novo Computador");
                    // The body reads the field again and trims it, instead of using the value
                    // captured before the task.
                    notificationPopupController.setBody("O host " + fxHostname.getText().trim() + " não está configurado para o desligamento.");

                    notificationPopup.showDialog(true);
                }
            }
        };

        RunnableCoordinator.executeOnce(task);
    }

    /**
     * An id means editing, so the controls are filled from the Computer and newScriptPath takes
     * its current script path. Without an id, WINDOWS and SHUTDOWN are preselected and the path is
     * left unchanged.
     */
    public void setModel(Computer model) 
    {
        this.model = model;

        /* se preenche o ID eh porque o usuario esta editando */
        if (model.getId() != null) 
        {
            fxHostname.setText(model.getHostname());
            fxSO.getSelectionModel().select(model.getTypeSO()); /* seta o Sistema operacional */
            fxShutdownAction.getSelectionModel().select(model.getShutdownAction());
            /* guarda o caminho do script atual */
            newScriptPath = model.getScriptPath();
        } 
        else 
        {
            fxSO.getSelectionModel().select(EnumSO.WINDOWS); /* seta o Sistema Operacional windows quando a tela de adicao eh aberta */
            fxShutdownAction.getSelectionModel().select(EnumShutdownAction.SHUTDOWN);    
        }
 
        fxTitleAdd.setVisible(model.getId() == null);
        fxTitleEdit.setVisible(model.getId() != null);
    }

    public Computer getModel()
    {
        return this.model;
    }

    /**
     * fxProgress is checked for null, so a view without that node still works.
     */
    private void shouldShowProgress(boolean visible)
    {
        if (fxProgress != null)
            fxProgress.setVisible(visible);
    }
}
