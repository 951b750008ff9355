/*
 * Controller for the dialog that adds or edits a user. initialize fills the role combo with every
 * EnumUserRole, installs a phone mask and length limits, and wires the buttons; setModel must then
 * be called to pick add or edit mode and load the fields. handleOk trims the inputs and passes
 * them, with the model, to NHSUserValidator. On success it fires ModalDialogEvent.CLOSE with OK
 * from the button; Cancel fires CLOSE with CANCEL.
 */
package br.org.welmeno.nhs.manager.user.controllers;

import br.org.welmeno.nhs.common.domain.user.EnumUserRole;
import br.org.welmeno.nhs.common.domain.user.NHSUser;
import br.org.welmeno.nhs.manager.common.controllers.MainController;
import br.org.welmeno.nhs.manager.common.events.ModalDialogEvent;
import br.org.welmeno.nhs.manager.common.events.TextLengthListener;
import br.org.welmeno.nhs.manager.common.events.TextMaskListener;
import br.org.welmeno.nhs.manager.common.models.EnumDialogAnswer;
import br.org.welmeno.nhs.manager.user.models.NHSUserValidationException;
import br.org.welmeno.nhs.manager.user.models.NHSUserValidator;
import br.org.welmeno.nhs.manager.util.JavaFXUtil;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;

public class DialogUserController implements Initializable {
	/**
	 * User being added or edited; a null id means a new user, which decides the title, the login
	 * field's state and the default role in setModel.
	 */
	private NHSUser model;

	@FXML
	private HBox fxTitleAdd;

	@FXML
	private HBox fxTitleEdit;

	@FXML
	private TextField fxName;

	@FXML
	private TextField fxEmail;

	@FXML
	private TextField fxLogin;

	@FXML
	private TextField fxPhone;

	@FXML
	private PasswordField fxPasswordA;

	@FXML
	private PasswordField fxPasswordB;

	@FXML
	private ComboBox<EnumUserRole> fxRole;

	@FXML
	private Label fxNameErrorMsg;

	@FXML
	private Label fxLoginErrorMsg;

	@FXML
	private Label fxEmailErrorMsg;

	@FXML
	private Label fxPhoneErrorMsg;

	@FXML
	private Label fxPasswordErrorMsg;

	@FXML
	private Label fxConfirmPasswordErrorMsg;

	@FXML
	private Button fxBtCancel;

	@FXML
	private Button fxBtOK;

	@Override
	public void initialize(URL fxmlFileLocation, ResourceBundle resources) {
		fxRole.setItems(FXCollections.observableArrayList(EnumUserRole.values()));

		// The add title is shown by default; setModel switches to the edit title when the model
		// has an id.
		fxTitleEdit.setVisible(false);

		fxPhone.textProperty().addListener(new TextMaskListener(fxPhone, "(##) ####-#####"));
		fxName.textProperty().addListener(new TextLengthListener(fxName, 20));
		fxLogin.textProperty().addListener(new TextLengthListener(fxLogin, 15));
		fxPasswordA.textProperty().addListener(new TextLengthListener(fxPasswordA, 25));
		fxPasswordB.textProperty().addListener(new TextLengthListener(fxPasswordB, 25));
		fxEmail.textProperty().addListener(new TextLengthListener(fxEmail, 35));

		// Error labels start hidden and are hidden again at the start of each OK attempt, so only
		// errors from the latest validation stay visible.
		hideErrors();

		fxBtCancel.setOnAction(JavaFXUtil.createEventHandler(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				handleCancel(event);
			}
		}));

		fxBtOK.setOnAction(JavaFXUtil.createEventHandler(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				handleOk(event);
			}
		}, false));
	}

	private void hideErrors() {
		fxNameErrorMsg.setVisible(false);
		fxLoginErrorMsg.setVisible(false);
		fxEmailErrorMsg.setVisible(false);
		fxPhoneErrorMsg.setVisible(false);
		fxPasswordErrorMsg.setVisible(false);
		fxConfirmPasswordErrorMsg.setVisible(false);
	}

	public void handleCancel(ActionEvent event) {
		((Node) event.getSource())
				.fireEvent(new ModalDialogEvent(ModalDialogEvent.CLOSE, EnumDialogAnswer.CANCEL));
	}

	/**
	 * Inputs are trimmed first, so surrounding spaces never reach the validator. The dialog closes
	 * with OK only when validate returns without throwing.
	 */
	public void handleOk(ActionEvent event) {
		hideErrors();

		try {
			String txtName = fxName.getText().trim();
			String txtPhone = fxPhone.getText().trim();
			String txtPasswordA = fxPasswordA.getText().trim();
			String txtPasswordB = fxPasswordB.getText().trim();
			String txtEmail = fxEmail.getText().trim();
			String txtLogin = fxLogin.getText().trim();
			EnumUserRole comboRole = fxRole.getValue();

			NHSUserValidator.validate(model, txtName, txtPhone, txtPasswordA, txtPasswordB,
					txtEmail, comboRole, txtLogin);

			((Node) event.getSource()).fireEvent(new ModalDialogEvent(ModalDialogEvent.CLOSE,
					EnumDialogAnswer.OK));
		} catch (NHSUserValidationException ex) {
			// One exception can carry several flags, so every matching label is shown at once. For
			// email and login, the "in use" text is set after the "invalid" text, so it is the one
			// displayed when both flags are set.
			if (ex.isInvalidEmail()) {
				fxEmailErrorMsg.setVisible(true);
				fxEmailErrorMsg.setText("E-MAIL INVÁLIDO");
			}

			if (ex.isEmailInUse()) {
				fxEmailErrorMsg.setVisible(true);
				fxEmailErrorMsg.setText("E-MAIL JÁ CADASTRADO");
			}

			if (ex.isInvalidLogin()) {
				fxLoginErrorMsg.setVisible(true);
				fxLoginErrorMsg.setText("LOGIN INVÁLIDO");
			}

			if (ex.isLoginInUse()) {
				fxLoginErrorMsg.setVisible(true);
				fxLoginErrorMsg.setText("LOGIN JÁ CADASTRADO");
			}

			if (ex.isInvalidName()) {
				fxNameErrorMsg.setVisible(true);
			}

			if (ex.isInvalidPassword()) {
				fxPasswordErrorMsg.setVisible(true);
			}

			if (ex.isConfirmInvalidPassword()) {
				fxConfirmPasswordErrorMsg.setVisible(true);
			}

			if (ex.isInvalidPhone()) {
				fxPhoneErrorMsg.setVisible(true);
			}

			if (ex.isInvalidRole()) {
			}

			// No CLOSE event is fired on this path, so the dialog stays open with the errors
			// shown, while the wrapped exception propagates to whoever invoked the handler.
			throw new RuntimeException(ex);
		}
	}

	/**
	 * For an existing user the fields are filled and login is disabled so it cannot be edited; a
	 * new user gets READONLY preselected. The role combo is disabled whenever the logged-in user
	 * is READONLY, so such a user cannot choose a role.
	 */
	public void setModel(NHSUser model) {
		this.model = model;

		if (model.getId() != null) {
			fxEmail.setText(model.getEmail());
			fxLogin.setText(model.getLogin());
			fxLogin.setDisable(true);
			fxName.setText(model.getName());
			fxPhone.setText(model.getPhone());

			fxRole.getSelectionModel().select(model.getUserRole());
		} else {
			fxRole.getSelectionModel().select(EnumUserRole.READONLY);
		}

		if (MainController.getManager().getLoggedUser().getUserRole() == EnumUserRole.READONLY) {
			fxRole.setDisable(true);
		} else {
			fxRole.setDisable(false);
		}

		fxTitleAdd.setVisible(model.getId() == null);
		fxTitleEdit.setVisible(model.getId() != null);
	}

	public NHSUser getModel() {
		return model;
	}
}
