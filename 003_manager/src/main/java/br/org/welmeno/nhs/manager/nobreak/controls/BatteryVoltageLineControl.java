/*
 * Row control, loaded from BatteryVoltageLine.fxml with itself as root and controller, that shows
 * one battery's numeric id next to its voltage as formatted by DataFormatter.
 */
package br.org.welmeno.nhs.manager.nobreak.controls;

import br.org.welmeno.nhs.manager.common.util.DataFormatter;
import br.org.welmeno.nhs.manager.util.JavaFXUtil;

import java.io.IOException;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

public class BatteryVoltageLineControl extends HBox {

	@FXML
	private Label fxId, fxVoltage;
	
	public BatteryVoltageLineControl() {
		// Root and controller must be set before load so that the FXML injects fxId and fxVoltage
		// into this instance.
		FXMLLoader fxmlLoader = JavaFXUtil.getLoader("/br/org/welmeno/nhs/manager/nobreak/views/BatteryVoltageLine.fxml");
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(this);
		try {
			fxmlLoader.load();
		} catch (IOException exception) {
			JavaFXUtil.handleException(exception, false);
		}
	}
	
	public void setModel(int id, Double voltage) {
		fxId.setText(String.format("%d", id));
		fxVoltage.setText(DataFormatter.formatVolt(voltage));
	}

}
