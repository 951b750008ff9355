/*
 * Shows one row of battery readings: the constructor loads BatteryLine.fxml with itself as root
 * and controller, wires the button, then writes the formatted BatteryInformation into the labels.
 * Pressing the button builds the tension dialog, picks the tension list from the model, hands it
 * to the dialog controller and shows the dialog.
 */
package br.org.welmeno.nhs.manager.battery.controls;

import br.org.welmeno.nhs.common.domain.battery.BatteryInformation;
import br.org.welmeno.nhs.common.domain.nobreak.EnumConnectionType;
import br.org.welmeno.nhs.manager.battery.controllers.DialogBatteryTensionController;
import br.org.welmeno.nhs.manager.common.controls.IModalDialog;
import br.org.welmeno.nhs.manager.common.controls.ModalDialogFactory;
import br.org.welmeno.nhs.manager.common.util.DataFormatter;
import br.org.welmeno.nhs.manager.util.JavaFXUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

public class BatteryLineControl extends HBox {
	
    private BatteryInformation model;

    @FXML private Label fxLastUpdate;
    @FXML private Label fxCharge;
    @FXML private Label fxStatus;
    @FXML private Label fxSituation;
    @FXML private Label fxOnBatteryModeTime;
    @FXML private Label fxTemperature;
    @FXML private Button fxBtnOk;

    public BatteryLineControl(BatteryInformation model) {
        // FXML must load before the labels and button are touched; a load failure is rethrown
        // unchecked.
        final FXMLLoader fxmlLoader = JavaFXUtil.getLoader("/br/org/welmeno/nhs/manager/battery/views/BatteryLine.fxml");
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(this);

        try {
            fxmlLoader.load();
        } catch (IOException exception) {
            throw new RuntimeException(exception);
        }
        
        fxBtnOk.setOnAction(JavaFXUtil.createEventHandler(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
            	handleShowTension(event);
            }
        }));

        // Called only after load, when the @FXML fields have been injected.
        this.setModel(model);
    }

    private void setModel(BatteryInformation model) {
        this.model = model;

		// Null fields show as empty text; for example charge 85 gives "85%", onBatteryModeTime 30
		// gives "30min" and temperature 25 gives "25°C".
		String charge = model.getCharge() != null ? String.valueOf(model.getCharge()) + "%" : "";
		String onBatteryModeTime = model.getOnBatteryModeTime() != null ? String.valueOf(model.getOnBatteryModeTime()) + "min" : "";		
		String temperature = model.getTemperature() != null ? String.valueOf(model.getTemperature()) + "\u00b0C" : "";
		String status = model.getStatus() != null ? model.getStatus().getName() : "";
		String situation = model.getSituation() != null ? model.getSituation().getName() : "";
        
        this.fxLastUpdate.setText(DataFormatter.formatDateAndTime(model.getLastUpdate()));
        this.fxCharge.setText(charge);
        this.fxStatus.setText(status);
        this.fxSituation.setText(situation);
        this.fxOnBatteryModeTime.setText(onBatteryModeTime);
        this.fxTemperature.setText(temperature);
    }

	public void handleShowTension(ActionEvent event) {
		
		// The cast below requires that DialogBatteryTension.fxml declares
		// DialogBatteryTensionController as its controller.
		IModalDialog tensionPopup = ModalDialogFactory.getInstance().
				                  build("/br/org/welmeno/nhs/manager/battery/views/DialogBatteryTension.fxml",
				                		"/styles/javafx.css");

		DialogBatteryTensionController controller = (DialogBatteryTensionController)tensionPopup.getController();
		
		// With neither source available the list stays empty and the dialog shows no rows.
		List<String> tensions = new ArrayList<String>();
		
		if (model.getBatteriesTension() != null){
			// The pipe is escaped because split takes a regex; "12.1|12.3|12.0" yields three
			// entries. Per-battery tensions take priority over the total.
			tensions = Arrays.asList(model.getBatteriesTension().split("\\|"));
		}else if (model.getNobreak().getConnectionType().equals(EnumConnectionType.SNMP) && 
				  model.getTotalTension() != null){
			// On this branch getNobreak() and its connection type must be non-null; the total
			// tension becomes a single row.
			tensions = Arrays.asList(new String[] { model.getTotalTension().toString() });
		}
		
		// The rows are filled before the dialog is shown.
		controller.setModel(tensions);
		
		tensionPopup.showDialog(true);
	}	    
}
