/*
 * Shows a single nobreak as a diagram with bypass line, input and output arrows, temperature,
 * battery and time labels, plus a remove button. setModel stores the nobreak for events, but each
 * displayed status is a fixed local value that is not read from it. Removing and editing are
 * reported as NobreakEvent fired on this control, so a parent node must handle them.
 */
package br.org.welmeno.nhs.manager.nobreak.controls;

import br.org.welmeno.nhs.common.domain.nobreak.EnumNobreakStatus;
import br.org.welmeno.nhs.common.domain.nobreak.Nobreak;
import br.org.welmeno.nhs.manager.common.util.DataFormatter;
import br.org.welmeno.nhs.manager.nobreak.events.NobreakEvent;
import br.org.welmeno.nhs.manager.util.JavaFXUtil;

import java.io.IOException;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.shape.Polygon;
import javafx.scene.shape.Rectangle;

@Deprecated
public class NobreakControl extends AnchorPane {
	
	private Nobreak model;
	
	@FXML
	private Label fxNobreakBattery;
	
	@FXML
	private Rectangle fxNobreakBypassLine;
	
	@FXML
	private ImageView fxNobreakBypassProblem;
	
	@FXML
	private Polygon fxNobreakInArrow;
	
	@FXML
	private ImageView fxNobreakInProblem;
	
	@FXML
	private Label fxNobreakName;
	
	@FXML
	private Polygon fxNobreakOutArrow;
	
	@FXML
	private ImageView fxNobreakOutProblem;
	
	@FXML
	private Label fxNobreakTemperature;
	
	@FXML
	private Label fxNobreakTime;
	
	@FXML
	private Button fxNobreakRemove;
	
	/**
	 * The view is loaded into this pane with this object as controller, so fxNobreakRemove is
	 * injected before its handler is attached.
	 */
	public NobreakControl() {
		FXMLLoader fxmlLoader = JavaFXUtil.getLoader(
		        		"/br/org/welmeno/nhs/manager/nobreak/views/Nobreak.fxml");
		 
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(this);
 
        try {
            fxmlLoader.load();
        } catch (IOException exception) {
            JavaFXUtil.handleException(exception, false);
        }
        
        fxNobreakRemove.setOnAction(JavaFXUtil.createEventHandler(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				handleNobreakRemove(event);
			}}));
	}
	
	public void handleNobreakRemove(ActionEvent evt) {
		fireEvent(new NobreakEvent(NobreakEvent.DELETE , model));
	}
	

	/**
	 * Only a double click with the primary button fires EDIT; single clicks and other buttons do
	 * nothing.
	 */
	public void handleNobreakEdit(MouseEvent evt) {
		if (evt.getButton().equals(MouseButton.PRIMARY)) {
			if (evt.getClickCount() == 2) {
				fireEvent(new NobreakEvent(NobreakEvent.EDIT , model));
			}
		}
	}
	
	/**
	 * Each element receives a style class that DataFormatter builds from a prefix and a status. A
	 * problem icon is shown only for NOT_OK: with the values here, the input icon is visible while
	 * the bypass and output icons stay hidden.
	 */
	public void setModel(Nobreak model) {	
		this.model = model;
		EnumNobreakStatus bypassStatus = EnumNobreakStatus.NORMAL;
		fxNobreakBypassLine.getStyleClass().add(DataFormatter.formatCSSClass("stroke", bypassStatus));
		fxNobreakBypassProblem.setVisible(bypassStatus == EnumNobreakStatus.NOT_OK);
		
		EnumNobreakStatus inStatus = EnumNobreakStatus.NOT_OK;
		fxNobreakInArrow.getStyleClass().add(DataFormatter.formatCSSClass("arrow", inStatus));
		fxNobreakInProblem.setVisible(inStatus == EnumNobreakStatus.NOT_OK);
		
		EnumNobreakStatus outStatus = EnumNobreakStatus.NORMAL;
		fxNobreakOutArrow.getStyleClass().add(DataFormatter.formatCSSClass("arrow", outStatus));
		fxNobreakOutProblem.setVisible(outStatus == EnumNobreakStatus.NOT_OK);
	
		// The temperature label is always styled with NOT_OK, whatever the model holds.
		EnumNobreakStatus temperatureStatus = EnumNobreakStatus.NOT_OK;
		fxNobreakTemperature.setText("TO DO");
		fxNobreakTemperature.getStyleClass().add(DataFormatter.formatCSSClass("temperature", temperatureStatus));

		// The battery and time labels share one status, so both always get the same style class.
		EnumNobreakStatus batteryLoadStatus = EnumNobreakStatus.NORMAL;
		fxNobreakBattery.setText("TO DO");
		fxNobreakTime.setText("TO DO");
		fxNobreakBattery.getStyleClass().add(DataFormatter.formatCSSClass("text", batteryLoadStatus));
		fxNobreakTime.getStyleClass().add(DataFormatter.formatCSSClass("text", batteryLoadStatus));
		
		
	}
}
