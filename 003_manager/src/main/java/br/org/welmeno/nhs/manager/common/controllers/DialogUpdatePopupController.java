package br.org.welmeno.nhs.manager.common.controllers;

import br.org.welmeno.nhs.manager.common.events.ModalDialogEvent;
import br.org.welmeno.nhs.manager.common.models.EnumDialogAnswer;
import br.org.welmeno.nhs.manager.util.JavaFXUtil;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;

/**
 * Controlador para uma popup que verifica se existe uma atualização disponível. 
 *
 */
public class DialogUpdatePopupController implements Initializable {

	/**
	 * Set only by showYesNo and never cleared, so a later Yes still reaches the last listener
	 * given.
	 */
	private DialogUpdatePopupControllerListener listener;
	
	@FXML
	protected Label fxBody;
	@FXML
	protected Label fxTitle;
	@FXML
	protected ProgressBar fxPBar;
	@FXML
	protected Button fxBtOk;
	@FXML
	protected Button fxBtNo;
	@FXML
	protected Button fxBtYes;

	@Override
	public void initialize(URL location, ResourceBundle resources) {

		// Each handler is wrapped by JavaFXUtil.createEventHandler; the buttons call the public
		// handle methods only through that wrapper.
		fxBtNo.setOnAction(JavaFXUtil.createEventHandler(new EventHandler<ActionEvent>() {
            @Override public void handle(ActionEvent event) {
            	handleNo(event);
            }
        }));
		fxBtOk.setOnAction(JavaFXUtil.createEventHandler(new EventHandler<ActionEvent>() {
            @Override public void handle(ActionEvent event) {
            	handleOk(event);
            }
        }));
        fxBtYes.setOnAction(JavaFXUtil.createEventHandler(new EventHandler<ActionEvent>() {
            @Override public void handle(ActionEvent event) {
            	handleYes(event);
            }
        }));

	}

	/** Finaliza o processo/dialog de atualização. */
    public void handleOk(ActionEvent event) {
		((Node) event.getSource()).fireEvent(new ModalDialogEvent(
				ModalDialogEvent.CLOSE, EnumDialogAnswer.OK));
    }

	/** Cancela o procedimento de atualização. */
    public void handleNo(ActionEvent event) {
		((Node) event.getSource()).fireEvent(new ModalDialogEvent(
				ModalDialogEvent.CLOSE, EnumDialogAnswer.OK));
    }
    
    /** Inicia a atualização. */
    public void handleYes(ActionEvent event) {
    	// Yes does nothing until showYesNo has supplied a listener, and it does not close the
    	// dialog by itself.
    	if(listener != null) {
    		listener.onUpdateRequested();
        }
	}
    
    /** Define o texto do título do dialog de atualização. */
    public void setTitle(String title) {
    	fxTitle.setText(title);
    }

    /** Define o texto do corpo do dialog de atualização. */
    public void setBody(String body) {
    	fxBody.setText(body);
    }
    
    /** Carrega a visualização usada para a verificação da atualização. */
    public void showOk() {
		// showOk, showYesNo and showProgress each set all four controls, so they can be called in
		// any order without leaving a stale button visible.
		fxPBar.setVisible(false);
		fxBtOk.setVisible(true);
		fxBtYes.setVisible(false);
		fxBtNo.setVisible(false);
	}

    /** Carrega a visualização usada para a perguntar se o usuário deseja executar a atualização. */
	public void showYesNo(DialogUpdatePopupControllerListener listener) {
		fxPBar.setVisible(false);
		fxBtOk.setVisible(false);
		fxBtYes.setVisible(true);
		fxBtNo.setVisible(true);
		// The listener is stored after the buttons are shown; a null here makes Yes a no-op.
		this.listener = listener;
	}

    /** Carrega a visualização usada enquanto o arquivo está sendo baixado. */
	public void showProgress() {
		fxPBar.setVisible(true);
		fxBtOk.setVisible(false);
		fxBtYes.setVisible(false);
		fxBtNo.setVisible(false);
	}

}
