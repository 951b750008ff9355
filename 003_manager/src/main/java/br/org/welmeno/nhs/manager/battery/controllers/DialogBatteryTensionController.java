/*
 * Fills the battery tension dialog: setModel replaces the rows of the VBox with one
 * BatteryTensionLineControl per string, numbered from 1, and the OK button fires a
 * ModalDialogEvent CLOSE with answer OK from the clicked node. The FXML loader calls initialize,
 * so the injected fields exist before setModel is used.
 */
package br.org.welmeno.nhs.manager.battery.controllers;

import br.org.welmeno.nhs.manager.battery.controls.BatteryTensionLineControl;
import br.org.welmeno.nhs.manager.common.events.ModalDialogEvent;
import br.org.welmeno.nhs.manager.common.models.EnumDialogAnswer;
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
import javafx.scene.layout.VBox;

/**
 * Controller para o dialogo de tensao das baterias
 * 
 */
public class DialogBatteryTensionController implements Initializable {

	// Model
	private List<String> model;
	// View
	@FXML private VBox fxVBoxBatteryTensionData;
	@FXML private Button fxBtnOk;
	
	@Override
	public void initialize(URL fxmlFileLocation, ResourceBundle resources) {
		this.fxBtnOk.setOnAction(JavaFXUtil.createEventHandler(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				handleOk(event);
			}
		}));
		
	}
	
	/**
	 * The event is fired on the button node, so it travels up to whatever dialog container handles
	 * CLOSE.
	 */
	public void handleOk(ActionEvent event) {
		((Node) event.getSource()).fireEvent(new ModalDialogEvent(ModalDialogEvent.CLOSE,EnumDialogAnswer.OK));
	}

	public void setModel(List<String> model) {
		this.model = model;
		
		// Clearing first keeps a second call from appending; for example ["12.1", "12.3"] produces
		// rows 1 and 2.
		fxVBoxBatteryTensionData.getChildren().clear();
		int i = 1;
		for (String tension : model){
			fxVBoxBatteryTensionData.getChildren().add(new BatteryTensionLineControl(i, tension));
			i++;
		}
	}

	public List<String> getModel() {
		return model;
	}


}
