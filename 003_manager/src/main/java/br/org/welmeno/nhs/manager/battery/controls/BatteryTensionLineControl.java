/*
 * Renders one row of the tension dialog: loads BatteryTensionLine.fxml with itself as root and
 * controller, then writes the given index into the number label and the tension with a "V" suffix
 * into the tension label.
 */
package br.org.welmeno.nhs.manager.battery.controls;

import br.org.welmeno.nhs.manager.util.JavaFXUtil;

import java.io.IOException;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

public class BatteryTensionLineControl extends HBox {
	
    private String model;

    @FXML private Label fxBatteryNumber;
    @FXML private Label fxTension;

    /**
     * The index is shown as given; the dialog controller numbers rows from 1.
     */
    public BatteryTensionLineControl(int index, String model) {
        final FXMLLoader fxmlLoader = JavaFXUtil.getLoader("/br/org/welmeno/nhs/manager/battery/views/BatteryTensionLine.fxml");
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(this);

        try {
            fxmlLoader.load();
        } catch (IOException exception) {
            throw new RuntimeException(exception);
        }

        this.setModel(index, model);
    }

    private void setModel(int index, String model) {
        this.model = model;

		// A null tension shows as empty text; "12.1" becomes "12.1V".
		String tension = this.model != null ? String.valueOf(this.model) + "V" : "";
        
        this.fxBatteryNumber.setText(String.valueOf(index));
        this.fxTension.setText(tension);
    }
}
