/*
 * Shows one notification target as a row with its description and a delete button. Pressing delete
 * removes nothing here: it fires a NotificationTargetEvent.DELETE carrying the current model from
 * the button, and the event bubbles up the scene graph to whichever parent handles deletion.
 */
package br.org.welmeno.nhs.manager.notification.controls;

import br.org.welmeno.nhs.common.domain.notification.INotificationTarget;
import br.org.welmeno.nhs.manager.notification.events.NotificationTargetEvent;
import br.org.welmeno.nhs.manager.util.JavaFXUtil;

import java.io.IOException;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

public class NotificationTargetControl extends HBox {

	private INotificationTarget model;

	@FXML
	private Label fxDescription;

	@FXML
	private Button btnDelete;

	public NotificationTargetControl(INotificationTarget model) {
		FXMLLoader fxmlLoader = JavaFXUtil
				.getLoader("/br/org/welmeno/nhs/manager/notification/views/NotificationTarget.fxml");

		fxmlLoader.setRoot(this);
		fxmlLoader.setController(this);

		try {
			fxmlLoader.load();
		} catch (IOException exception) {
			throw new RuntimeException(exception);
		}

		// The handler is attached only after load(), because btnDelete is injected by the FXML
		// loader.
		btnDelete.setOnAction(JavaFXUtil.createEventHandler(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				handleDelete(event);
			}
		}));

		setModel(model);
	}

	/**
	 * The event carries whatever model setModel stored last, so replacing the model changes which
	 * target a later delete refers to.
	 */
	public void handleDelete(ActionEvent event) {
		((Node) event.getSource())
				.fireEvent(new NotificationTargetEvent(NotificationTargetEvent.DELETE, this.model));
	}

	public void setModel(INotificationTarget model) {
		this.model = model;

		fxDescription.setText(model.getDescription());
	}
}
