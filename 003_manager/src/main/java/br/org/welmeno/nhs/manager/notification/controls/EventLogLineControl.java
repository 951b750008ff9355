/*
 * Builds one row of the event-log list from an FXML layout and fills it from an EventLog: the
 * formatted date and time, the event's description, and an icon in each of the email, SMS and
 * popup columns. The constructor loads the layout with this object as both root and controller, so
 * the @FXML labels and image views are injected before setModel runs.
 */
package br.org.welmeno.nhs.manager.notification.controls;

import br.org.welmeno.nhs.common.domain.notification.EventLog;
import br.org.welmeno.nhs.manager.common.util.DataFormatter;
import br.org.welmeno.nhs.manager.util.JavaFXUtil;

import java.io.IOException;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;

public class EventLogLineControl extends HBox {

	private EventLog model;

	@FXML
	private Label fxDate;

	@FXML
	private Label fxEvent;

	@FXML
	private ImageView fxEmail;

	@FXML
	private ImageView fxSMS;

	@FXML
	private ImageView fxPopup;

	/**
	 * Icon shown in a channel column when that channel was used; it is loaded once per row and
	 * shared by all three columns.
	 */
	private Image selectedImageState;

	public EventLogLineControl(EventLog model) {
		FXMLLoader fxmlLoader = JavaFXUtil.getLoader("/br/org/welmeno/nhs/manager/notification/views/EventLogLine.fxml");

		fxmlLoader.setRoot(this);
		fxmlLoader.setController(this);

		try {
			fxmlLoader.load();
		} catch (IOException exception) {
			throw new RuntimeException(exception);
		}

		selectedImageState = new Image(this.getClass().getResource("/images/ic_user.png").toExternalForm());

		setModel(model);
	}

	public void setModel(EventLog m) {
		this.model = m;

		fxDate.setText(DataFormatter.formatDateAndTime(model.getDatetime()));

		fxEvent.setText(model.getEvent().getDescription());

		// A null image leaves the column empty, so an unused channel shows nothing rather than a
		// different icon.
		fxEmail.setImage(model.isEmail() ? selectedImageState : null);
		fxSMS.setImage(model.isSms() ? selectedImageState : null);
		fxPopup.setImage(model.isPopup() ? selectedImageState : null);
	}
}
