/*
 * Renders one InputEnergy reading as a row from the shared EnergyLine.fxml layout, with this
 * object as root and controller. setModel runs once the labels are injected and formats each
 * measure with its unit.
 */
package br.org.welmeno.nhs.manager.energy.controls;

import br.org.welmeno.nhs.common.domain.energy.InputEnergy;
import br.org.welmeno.nhs.manager.common.util.DataFormatter;
import br.org.welmeno.nhs.manager.util.JavaFXUtil;

import java.io.IOException;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

public class InputEnergyLineControl extends HBox {

    private InputEnergy model;

    @FXML
    private Label fxLastUpdate;
    @FXML
    private Label fxTension;
    @FXML
    private Label fxCurrent;
    @FXML
    private Label fxPotency;
    @FXML
    private Label fxFrequency;
    @FXML
    private Label fxPhase;

    public InputEnergyLineControl(InputEnergy model) {
        FXMLLoader fxmlLoader = JavaFXUtil.getLoader("/br/org/welmeno/nhs/manager/energy/views/EnergyLine.fxml");
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(this);

        try {
            fxmlLoader.load();
        } catch (IOException exception) {
            throw new RuntimeException(exception);
        }

        setModel(model);
    }

    /**
     * The generic bound accepts any InputEnergy subtype; the value is read only through
     * InputEnergy getters.
     */
    private <T extends InputEnergy> void setModel(final T m) {
        model = m;

        /* Valores ausentes são exibidos como texto vazio */
        String tension = model.getActualTension() != null ? String.valueOf(model.getActualTension()) + "V": "";
        // The null test matters because String.valueOf on a null object returns "null", which
        // would show as "nullA". A present value is its text plus the unit.
        String current = model.getCurrent() != null ? String.valueOf(model.getCurrent()) + "A": "";
        String potency = model.getPotency() != null ? String.valueOf(model.getPotency()) + "W": "";
        String frequency = model.getFrequency() != null ? String.valueOf(model.getFrequency()) + "Hz": "";
        String phase = model.getPhaseNumber() != null ? "Fase " + model.getPhaseNumber(): "";

        // The timestamp has no null branch here; its format comes entirely from DataFormatter.
        fxLastUpdate.setText(DataFormatter.formatDateAndTime(model.getLastUpdate()));
        fxTension.setText(tension);
        fxCurrent.setText(current);
        fxPotency.setText(potency);
        fxFrequency.setText(frequency);
        fxPhase.setText(phase);
    }
}
