/*
 * Displays one electrical phase's measurements in an FXML-defined box: a numbered title, power,
 * current, actual, minimum, maximum and nominal voltage, and frequency. setModel formats each
 * non-null value through DataFormatter and blanks the label otherwise, so the control can be
 * refilled for another phase without leftover text.
 */
package br.org.welmeno.nhs.manager.nobreak.controls;

import br.org.welmeno.nhs.common.domain.energy.PhaseEnergy;
import br.org.welmeno.nhs.manager.common.util.DataFormatter;
import br.org.welmeno.nhs.manager.util.JavaFXUtil;

import java.io.IOException;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

public class PhaseInOutInfoControl extends VBox {
	
	@FXML
	private Label fxTitlePhase;

	@FXML
	private Label fxPotency;
	
	@FXML
	private Label fxCurrent;
	
	@FXML
	private Label fxVoltage;
	
	@FXML
	private Label fxMaxVoltage;
	
	@FXML
	private Label fxMinVoltage;
	
	@FXML
	private Label fxNominalVoltage;
	
	@FXML
	private Label fxFrequency;
	
	/**
	 * The title as the view gives it, before any phase number is added.
	 */
	private String title;
	
	/**
	 * The base title is read once, right after loading; if the load fails it stays null.
	 */
	public PhaseInOutInfoControl() {
		final FXMLLoader fxmlLoader = JavaFXUtil.getLoader("/br/org/welmeno/nhs/manager/nobreak/views/PhaseInOutInfo.fxml");
		
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(this);
		
		try {
			fxmlLoader.load();
			title = fxTitlePhase.getText();
		} catch (final IOException exception) {
			JavaFXUtil.handleException(exception, false);
		}
	}
	
	/**
	 * Sets a {@link PhaseEnergy} object into the control.
	 * 
	 * @param model
	 */
	public void setModel(final PhaseEnergy model) {

		if (model.getPhaseNumber() != null) {
			// The title is built from the saved base title rather than the label's current text,
			// so repeated calls don't stack numbers: a base title T and phase 2 give "T 2".
			fxTitlePhase.setText(String.format("%s %d", title, model.getPhaseNumber()));
		} else {
			fxTitlePhase.setText("");
		}
		
		if (model.getPotency() != null) {
			// Power and nominal voltage are truncated to integers before formatting, while
			// current, the other voltages and frequency are passed unchanged.
			fxPotency.setText(DataFormatter.formatWatt(model.getPotency().intValue()));
		} else {
			fxPotency.setText("");
		}
		
		
		if (model.getCurrent() != null) {
			fxCurrent.setText(DataFormatter.formatAmpere(model.getCurrent()));
		} else {
			fxCurrent.setText("");
		}
		
		if (model.getActualTension() != null) {
			fxVoltage.setText(DataFormatter.formatVolt(model.getActualTension()));
		} else {
			fxVoltage.setText("");
		}

		if (model.getMinTension() != null) {
			fxMinVoltage.setText(DataFormatter.formatVolt(model.getMinTension()));
		} else {
			fxMinVoltage.setText("");
		}

		if (model.getMaxTension() != null) {
			fxMaxVoltage.setText(DataFormatter.formatVolt(model.getMaxTension()));
		} else {
			fxMaxVoltage.setText("");
		}

		if (model.getNominalTension()!= null) {
			fxNominalVoltage.setText(DataFormatter.formatVolt(model.getNominalTension().intValue()));
		} else {
			fxNominalVoltage.setText("");
		}

		if (model.getFrequency() != null) {
			fxFrequency.setText(DataFormatter.formatHertz(model.getFrequency()));
		} else {
			fxFrequency.setText("");
		}

	}
}
