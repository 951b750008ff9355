/*
 * Controller for the login screen. Login looks up the user by login name, encrypts the typed
 * password with KeyCypher and compares it with the stored value. A match fires
 * LoginEvent.USER_LOGGED_IN from the enter button; anything else shows an error dialog. Clicking
 * the forgot label runs password recovery: the recovery dialog finds the user, a random password
 * is emailed using the stored EmailConfiguration, and the password is saved only after the send
 * succeeds.
 */
package br.org.welmeno.nhs.manager.user.controllers;

import br.org.welmeno.nhs.common.communication.email.EmailSender;
import br.org.welmeno.nhs.common.controller.NHSController;
import br.org.welmeno.nhs.common.domain.notification.EmailConfiguration;
import br.org.welmeno.nhs.common.domain.user.NHSUser;
import br.org.welmeno.nhs.common.persistence.dao.EmailConfigurationDAO;
import br.org.welmeno.nhs.common.security.KeyCypher;
import br.org.welmeno.nhs.common.util.StringUtil;
import br.org.welmeno.nhs.manager.common.controls.IModalDialog;
import br.org.welmeno.nhs.manager.common.controls.ModalDialogFactory;
import br.org.welmeno.nhs.manager.user.events.LoginEvent;
import br.org.welmeno.nhs.manager.util.JavaFXUtil;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;

import javax.mail.MessagingException;
import javax.mail.internet.InternetAddress;
import javax.net.ssl.SSLHandshakeException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginController implements Initializable {

	@FXML
	private Button fxLoginEnter;
	/**
	 * The password field is cleared right after it is read, so every attempt, failed or not,
	 * leaves it empty.
	 */
	public void handleLoginEnter(ActionEvent event) {
		String username = fxLoginUsername.getText().trim();
		String password = fxLoginPassword.getText().trim();
		fxLoginPassword.clear();
		//Fetch and validate user
		NHSUser user=NHSController.getByField(
				NHSUser.class, "login", username);
		
		// Passwords are compared in encrypted form: the typed one is encrypted and matched against
		// the stored string. An unknown login and a wrong password lead to the same error dialog.
		if (user!=null && user.getPassword().equals(KeyCypher.encrypt(password))) {
			this.fxLoginEnter.fireEvent(new LoginEvent(LoginEvent.USER_LOGGED_IN, user));
		} else {
			//Wrong user or password
			IModalDialog wrongPopup = ModalDialogFactory.getInstance().build(
					"/br/org/welmeno/nhs/manager/user/views/DialogUserPasswordError.fxml", "/styles/javafx.css");
			wrongPopup.showDialog(true);
		}
	}

	@FXML
	private Label fxLoginForgot; 
	/**
	 * Created in initialize and used only by handleForgot to report email failures.
	 */
	private Logger logger;
	public void handleForgot(MouseEvent event) {
		if (event.getEventType().equals(MouseEvent.MOUSE_CLICKED)) {
			IModalDialog forgotPasswordPopup = ModalDialogFactory.getInstance().build(
					"/br/org/welmeno/nhs/manager/user/views/DialogRecoverPassword.fxml", "/styles/javafx.css");
			// Recovery continues only when showDialog returns true. The dialog's controller is
			// cast to DialogRecoverPasswordController to read the user its validate found.
			if (forgotPasswordPopup.showDialog(true)) {
				NHSUser user=((DialogRecoverPasswordController)forgotPasswordPopup.getController()).getUser();
				EmailConfiguration config=EmailConfigurationDAO.getConfiguration();
				boolean mailSent=false;
				// The new password comes from getRandomHexString(16) and is generated before
				// sending; it is applied to the user only if the email goes out.
				String newPassword=StringUtil.getRandomHexString(16);
				// Without a stored email configuration no mail is attempted, mailSent stays false
				// and the send-error dialog is shown.
				if (config!=null){
					String subject="[NHS] Recuperação de Senha";					
					String message=String.format("Suas credenciais: <br><br>usuário = %s<br>"
							+ "senha = %s<br><br><br>NHS Manager",user.getLogin(),newPassword);
					try {
						EmailSender.sendEmail(
								config.getHostname(),
								config.getPort(), 
								config.isAuthRequired(),
								config.getSecurity(), 
								config.getX509Validation(),
								// no credentials without authentication, as the SMTP test sends: given
								// any, JavaMail logs in whenever the server offers AUTH
								config.isAuthRequired() ? config.getUsername() : null,
								config.isAuthRequired() ? config.getPassword() : null,
								config.getSenderAddress(),
								new InternetAddress(user.getEmail()),
								subject, message, "text/html");
						mailSent=true;
					} catch (MessagingException|SSLHandshakeException ex ) {
						logger.warn("Error sending password recovery email.", ex);
						mailSent=false;
					}
				}	
				// The password changes only after the email was sent, so the user is never given a
				// password that was not delivered. If saving throws, the stack trace is printed
				// and the send-error dialog is shown, although the email has already gone out.
				if (mailSent) {
					user.setPassword(KeyCypher.encrypt(newPassword));
					try {
						NHSController.save(user);

						IModalDialog forgotPasswordSuccessPopup = ModalDialogFactory.getInstance()
								.build("/br/org/welmeno/nhs/manager/user/views/DialogRecoverPasswordSuccess.fxml",
										"/styles/javafx.css");
						forgotPasswordSuccessPopup.showDialog(true);		
					} catch (Exception e) {
						e.printStackTrace();
						IModalDialog recoveryErrorPopup = ModalDialogFactory.getInstance().build(
								"/br/org/welmeno/nhs/manager/user/views/DialogSendPasswordError.fxml", "/styles/javafx.css");
						recoveryErrorPopup.showDialog(true);					
					}
				} else {
					IModalDialog recoveryErrorPopup = ModalDialogFactory.getInstance().build(
							"/br/org/welmeno/nhs/manager/user/views/DialogSendPasswordError.fxml", "/styles/javafx.css");
					recoveryErrorPopup.showDialog(true);
				}
			}
		}
	}

	@FXML
	private TextField fxLoginPassword;

	@FXML
	private TextField fxLoginUsername;

	@Override
	public void initialize(URL fxmlFileLocation, ResourceBundle resources) {
		// These checks run only when assertions are enabled with -ea; otherwise a missing fx:id
		// shows up as a NullPointerException in the handler setup below.
		assert fxLoginEnter != null : "fx:id=\"fxLoginEnter\" was not injected: check your FXML file 'login.fxml'.";
		assert fxLoginForgot != null : "fx:id=\"fxLoginForgot\" was not injected: check your FXML file 'login.fxml'.";
		assert fxLoginPassword != null : "fx:id=\"fxLoginPassword\" was not injected: check your FXML file 'login.fxml'.";
		assert fxLoginUsername != null : "fx:id=\"fxLoginUsername\" was not injected: check your FXML file 'login.fxml'.";

		this.logger=LoggerFactory.getLogger(this.getClass());
		
		fxLoginEnter.setOnAction(JavaFXUtil.createEventHandler(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent event) {
				handleLoginEnter(event);
			}
		}, false));

		fxLoginForgot.setOnMouseClicked(JavaFXUtil.createEventHandler(new EventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				handleForgot(event);
			}
		}, false));

		// Pressing Enter in the password field fires its action event and runs the same login
		// handler as the button.
		fxLoginPassword.setOnAction(JavaFXUtil.createEventHandler(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent event) {
				handleLoginEnter(event);
			}
		}, false));
	}
}
