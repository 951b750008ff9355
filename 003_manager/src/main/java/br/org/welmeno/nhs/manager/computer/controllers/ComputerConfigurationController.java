/*
 * Shows the computers attached to one Nobreak and lets the operator add or remove them. setModel
 * must be called after FXML initialization. It stores the Nobreak, writes a summary label and
 * rebuilds the VBox with one ComputerLineControl per computer, and every later change ends by
 * calling it again. A removal is confirmed in a modal dialog and deleted from the database before
 * it leaves the list. An addition runs a background NHSTask that checks for a duplicate hostname,
 * saves the computer, updates the list and notifies the monitor over a socket.
 */
package br.org.welmeno.nhs.manager.computer.controllers;

import br.org.welmeno.nhs.common.controller.NHSController;
import br.org.welmeno.nhs.common.domain.computer.Computer;
import br.org.welmeno.nhs.common.domain.computer.EnumSO;
import br.org.welmeno.nhs.common.domain.computer.EnumShutdownAction;
import br.org.welmeno.nhs.common.domain.nobreak.Nobreak;
import br.org.welmeno.nhs.common.domain.notification.EnumNobreakEventType;
import br.org.welmeno.nhs.common.persistence.dao.NHSDatabaseException;
import br.org.welmeno.nhs.common.util.StringTableUtil;
import br.org.welmeno.nhs.manager.common.communication.MonitorSocketConnector;
import br.org.welmeno.nhs.manager.common.controls.IModalDialog;
import br.org.welmeno.nhs.manager.common.controls.ModalDialogFactory;
import br.org.welmeno.nhs.manager.common.util.DialogUtil;
import br.org.welmeno.nhs.manager.computer.controls.ComputerLineControl;
import br.org.welmeno.nhs.manager.computer.events.ComputerListEvent;
import br.org.welmeno.nhs.manager.util.JavaFXUtil;
import br.org.welmeno.nhs.manager.util.NHSTask;

import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

import javax.persistence.OptimisticLockException;
import javax.persistence.PersistenceException;

public class ComputerConfigurationController implements Initializable 
{
    /**
     * Nobreak whose computer list is shown. The event handlers and the add task change this list
     * and then redraw through setModel.
     */
    private Nobreak model;
    @FXML
    private VBox fxVBoxComputers;
    @FXML
    private Label fxComputersCount;
    @FXML
    private Button btnAddComputer;
    
    @Override
    public void initialize(URL url, ResourceBundle rb) 
    {
        btnAddComputer.setOnAction(JavaFXUtil.createEventHandler(new EventHandler<ActionEvent>()
        {
            @Override
            public void handle(ActionEvent event) 
            {
                handleAddComputer(event);
            }
        }));
        
        // One handler serves both REMOVE and UPDATE and is registered on the VBox that holds the
        // line controls, so events of either type dispatched through it land here. The two ifs
        // never both run, because an event has a single type.
        EventHandler<ComputerListEvent> eventHandler = JavaFXUtil.createEventHandler(new EventHandler<ComputerListEvent>() 
        {
            @Override
            public void handle(ComputerListEvent event) 
            {
                /* Processa o evento originado do botao REMOCAO */
                if (event.getEventType().equals(ComputerListEvent.REMOVE))
                {
                    /* Exibe uma mensagem para o operador perguntando se ele tem certeza da remocao */
                    IModalDialog removeComputerPopup = ModalDialogFactory.getInstance().build("/br/org/welmeno/nhs/manager/computer/views/DialogRemoveComputer.fxml", "/styles/javafx.css");
                    // showDialog(true) returns true only when the operator confirms; otherwise
                    // nothing is changed.
                    if (removeComputerPopup.showDialog(true))
                    {
                        // The database delete runs first, so if it throws NHSDatabaseException the
                        // list and the screen stay as they were and only the message is shown.
                        try
                        {
                            /* somente se o operador confimar a remocao */
                            /* remove do banco */
                            NHSController.delete(event.getModel());
                            /* remove da tela */
                            model.getComputers().remove(event.getModel());
                            /* atualiza os controles da tela */
                            setModel(model);
                        } 
                        catch (NHSDatabaseException ex) 
                        {
                            DialogUtil.showInfoDialog(ex.getMessage());
                        }
                    }
                }
                
                /* Processsa o evento originado do botao UPDATE (script) */
                if (event.getEventType().equals(ComputerListEvent.UPDATE))
                {
                    // UPDATE changes nothing itself and only redraws from the current model, so
                    // the lines and the summary reflect changes already made to the Computer
                    // objects.
                    setModel(model);
                }
            }
        });

        /* Registra um evento para o VBox que contem os Controles de cada Computer */
        fxVBoxComputers.addEventHandler(ComputerListEvent.REMOVE, eventHandler);
        fxVBoxComputers.addEventHandler(ComputerListEvent.UPDATE, eventHandler);
    }
    
    /**
     * Rebuilds the whole view each time. For example, two Windows computers and one Linux computer
     * give "3 Computadores(2 Windows | 1 Linux)", and a single Linux computer gives "1
     * Computador(1 Linux)".
     */
    public void setModel(Nobreak model)
    {
        this.model = model;
        
        int size = 0;
        if (model.getComputers() != null)
            size = model.getComputers().size();
        
        // The singular is used only for exactly one computer; zero, as for an empty or null list,
        // gives "0 Computadores" with no parenthesis.
        String computerCount = String.format("%d %s", size, size == 1 ? "Computador" : "Computadores");
        
        if (size > 0)
        {
            int windowsCnt = 0;
            int linuxCnt = 0;
            
            // A computer whose type is neither WINDOWS nor LINUX adds to size but to neither
            // counter, so a list of only such computers ends in "()".
            for (Computer computer: model.getComputers())
                switch (computer.getTypeSO())
                {
                    case WINDOWS:
                        windowsCnt++;
                        break;
                    case LINUX:
                        linuxCnt++;
                }
            
            computerCount = computerCount + "(";
            // sep becomes " | " only after the Windows part is written, so a Linux-only list gets
            // no leading separator.
            String sep = "";
            if (windowsCnt > 0)
            {
                computerCount = computerCount + windowsCnt + " Windows";
                sep = " | ";
            }
            if (linuxCnt > 0)
            {
                computerCount = computerCount + sep;
                computerCount = computerCount + linuxCnt + " Linux";
            }
            
            computerCount = computerCount + ")";
        }
        
        fxComputersCount.setText(computerCount);
        
        // The old children are cleared before the new lines are added, so repeated calls never
        // duplicate lines.
        fxVBoxComputers.getChildren().clear();
        
        for (Computer e: model.getComputers())
        {
            ComputerLineControl line = new ComputerLineControl(e);
            fxVBoxComputers.getChildren().add(line);
        }
    }

    /**
     * Opens the add dialog for a new Computer and, when the operator confirms, saves it off the UI
     * thread; the dialog controller only validates, and the save happens here.
     */
    public void handleAddComputer(ActionEvent event)
    {
        IModalDialog newComputerPopup = ModalDialogFactory.getInstance().build("/br/org/welmeno/nhs/manager/computer/views/DialogComputer.fxml", "/styles/javafx.css");
        
        DialogComputerController controller = (DialogComputerController) newComputerPopup.getController();
        // The dialog is handed to its own controller so that the controller can open the nested
        // file chooser and notification popups over it.
        controller.setDialog(newComputerPopup);

        // The new Computer has no id, which makes the dialog show its add title. It starts with
        // WINDOWS and SHUTDOWN, the same defaults the dialog selects.
        final Computer computer = new Computer(model, "", EnumSO.WINDOWS, "", "", EnumShutdownAction.SHUTDOWN);
        controller.setModel(computer);
        
        if (newComputerPopup.showDialog(true))
        {
            new NHSTask()
            {
                @Override
                protected Void call() throws Exception 
                {
                    // Looks up existing computers by exact hostname. Any match aborts with a
                    // PersistenceException before the save, and failed maps that to the
                    // ERROR_EXISTING_IP message.
                    Map<String,Object> fieldMap = new HashMap<String,Object>();
                    fieldMap.put("hostname", computer.getHostname());
                    
                    /* Verifica se o hostname ja existe na base */
                    List<Computer> computers = NHSController.findByField(Computer.class, fieldMap);
                    if (!computers.isEmpty())
                        throw new PersistenceException();
                    
                    /* Salva o novo computador */
                    NHSController.save(computer);
                    
                    return null;
                }

                @Override
                public void onCancelled(String message)
                {
                    DialogUtil.showInfoDialog(message);
                }
                
                @Override
                protected void succeeded() 
                {
                    // Runs only after the save succeeds, so the computer enters the list, and the
                    // ADD event is fired from the Add button, only once it is stored.
                    super.succeeded();
                    
                    /* Adiciona o novo computador ao nb */
                    model.getComputers().add(computer);
                    
                    /* Atualiza os controles da tela */
                    setModel(model);
                    
                    /* Propaga o evento de adicao do computador */
                    ((Node)event.getSource()).fireEvent(new ComputerListEvent(ComputerListEvent.ADD, computer));
                    
                    /* Exibe uma mensagem de sucesso ao usuario */
                    IModalDialog successDialog = ModalDialogFactory.getInstance().build("/br/org/welmeno/nhs/manager/computer/views/DialogNewComputerSuccess.fxml", "/styles/javafx.css");
                    successDialog.showDialog(true);
                    
                    /* Avisa ao monitor que foi cadastrado um novo computador */
                    sendEvent();
                }

                @Override
                protected void failed() 
                {
                    super.failed();
                    // The instanceof chain is order sensitive. OptimisticLockException is a
                    // PersistenceException, so it is matched first to keep its own message 2.
                    Exception e = (Exception) getException();
                    
                    // The message is never null. An NHSDatabaseException supplies its own text
                    // when it has one and otherwise falls back to the generic add error, as any
                    // other exception does.
                    String message = null;
                    if (e instanceof OptimisticLockException)
                        message = StringTableUtil.getMessageByID(StringTableUtil.OPTMINTIC_LOCK_EXCEPTION_MESSAGE_ID);
                    else if (e instanceof PersistenceException)
                        message = StringTableUtil.getMessageByID(StringTableUtil.ERROR_EXISTING_IP);
                    else if (e instanceof NHSDatabaseException)
                        message = e.getMessage() != null ? e.getMessage() : StringTableUtil.getMessageByID(StringTableUtil.MESSAGE_ERROR_ADD_COMPUTER);
                    else
                        message = StringTableUtil.getMessageByID(StringTableUtil.MESSAGE_ERROR_ADD_COMPUTER);
                    
                    DialogUtil.showInfoDialog(message);
                    
                    /* em caso de falha, remove o computador do nobreak */
                    model.getComputers().remove(computer);
                    /* exibe novamente */
                    setModel(model);
                }
            }.execute();
        }
    }
    
    /**
     * Sends a DESLIGAMENTO_SCHED event for this Nobreak's serial number to the monitor connector
     * reached through a URI built from the Nobreak's hostname.
     */
    private void sendEvent()
    {
        // Any failure, including a hostname that is not a valid URI, only shows a message, because
        // the computer has already been saved. A null connector is skipped without a message.
        try
        {
            MonitorSocketConnector socketConnector = MonitorSocketConnector.getInstance(new URI(model.getHostname()));
            
            if (socketConnector != null)
                socketConnector.notifyEvents(model.getSerialNumber(), EnumNobreakEventType.DESLIGAMENTO_SCHED);
        }
        catch (Exception e)
        {
            DialogUtil.showInfoDialog("Não foi possível enviar a notificação para o monitor.");
        }
    }
}
