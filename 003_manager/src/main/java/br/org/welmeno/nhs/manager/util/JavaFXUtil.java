/*
 * JavaFX helpers for the manager: they load bundled fonts and FXML views from the classpath, and
 * wrap event handlers so anything thrown goes to one central handler. handleException picks a
 * string-table message id by exception type, lets a message that starts with the string-table
 * token override that id, posts a dialog to the FX thread if asked, and always logs at debug
 * level. A database-offline error is recognised by text in the message or its cause. For offline
 * errors the dialog is turned off in every branch except the NHSDatabaseException one.
 */
package br.org.welmeno.nhs.manager.util;

import br.org.welmeno.nhs.common.exception.NobreakAlreadyExistsException;
import br.org.welmeno.nhs.common.persistence.dao.NHSDatabaseException;
import br.org.welmeno.nhs.common.util.StringTableUtil;
import br.org.welmeno.nhs.manager.common.communication.ProxyCommunicationException;
import br.org.welmeno.nhs.manager.common.communication.WrongDatabaseException;
import br.org.welmeno.nhs.manager.common.util.DialogUtil;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.scene.text.Font;

import javax.persistence.OptimisticLockException;
import javax.persistence.PersistenceException;

import org.postgresql.util.PSQLException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JavaFXUtil {
	
	private static Logger logger = LoggerFactory.getLogger(JavaFXUtil.class);

	/**
	 * These are classpath resource paths, and loadFonts registers each one at size 12.
	 */
	private static final List<String> fonts = Arrays.asList(
			"/fonts/ubuntu-font-family-0.80/UbuntuMono-R.ttf",
			"/fonts/ubuntu-font-family-0.80/UbuntuMono-RI.ttf",
			"/fonts/ubuntu-font-family-0.80/UbuntuMono-B.ttf",
			"/fonts/ubuntu-font-family-0.80/UbuntuMono-BI.ttf",
			"/fonts/ubuntu-font-family-0.80/Ubuntu-L.ttf",
			"/fonts/ubuntu-font-family-0.80/Ubuntu-LI.ttf",
			"/fonts/ubuntu-font-family-0.80/Ubuntu-R.ttf",
			"/fonts/ubuntu-font-family-0.80/Ubuntu-RI.ttf",
			"/fonts/ubuntu-font-family-0.80/Ubuntu-M.ttf",
			"/fonts/ubuntu-font-family-0.80/Ubuntu-MI.ttf",
			"/fonts/ubuntu-font-family-0.80/Ubuntu-B.ttf",
			"/fonts/ubuntu-font-family-0.80/Ubuntu-BI.ttf",
			"/fonts/ubuntu-font-family-0.80/Ubuntu-C.ttf");

	public static void loadFonts() {
		for (String f : fonts) {
			Font.loadFont(JavaFXUtil.class.getResourceAsStream(f), 12);
		}
	}

	/**
	 * Class.getResource resolves the path relative to this class's package, and a leading slash
	 * makes it classpath-absolute.
	 */
	public static FXMLLoader getLoader(String view) {
		return new FXMLLoader(JavaFXUtil.class.getResource(view));
	}

	/**
	 * T is inferred from the caller's assignment without a check, so a wrong target type fails
	 * with ClassCastException at the caller.
	 */
	public static <T> T loadView(String view) throws IOException {
		FXMLLoader loader = getLoader(view);
		return loader.load();
	}

	/**
	 * Catches every Throwable, Errors included, so nothing reaches JavaFX event dispatch. A dialog
	 * is requested for each failure.
	 */
	public static <T extends Event> EventHandler<T> createEventHandler(final EventHandler<T> handler) {
		return new EventHandler<T>() {
		    public void handle(T event) {
		        try {
		            handler.handle(event);
		        } catch (Throwable e) {
		        	handleException(e, true);
		        }
		    }
		};
	}
	
	/**
	 * Works the same way, but the caller chooses whether a dialog is shown, and an
	 * offline-database error can still turn it off.
	 */
	public static <T extends Event> EventHandler<T> createEventHandler(final EventHandler<T> handler, final boolean shouldShowDialog) {
		return new EventHandler<T>() {
		    public void handle(T event) {
		        try {
		            handler.handle(event);
		        } catch (Throwable e) {
		        	handleException(e, shouldShowDialog);
		        }
		    }
		};
	}
	
	/**
	 * Only logs; no dialog is shown.
	 */
	public static void handleException(Throwable e) {
		handleException(e, false);
	}
	
	public static void handleException(Throwable e, boolean shouldShowDialog) {
		String message;
		// Only the exception and its direct cause are checked. A PersistenceException nested
		// deeper falls through to the later branches.
		if (e instanceof PersistenceException ||
				e.getCause() instanceof PersistenceException) {
			if (isDatabaseOfflineException(e)) {
				message = getMessage(StringTableUtil.ERROR_MESSAGE_DB_OFFLINE, e.getMessage());
				shouldShowDialog = false;
			} else {
				message = getMessage(StringTableUtil.PERSISTENSE_EXCEPTION_MESSAGE_ID, e.getMessage());
			}
		} else if (e instanceof NHSDatabaseException) {
			if (isDatabaseOfflineException(e)) {
				message = getMessage(StringTableUtil.ERROR_MESSAGE_DB_OFFLINE, e.getMessage());
			} else {
				// A non-offline NHSDatabaseException is reported with the optimistic-lock message.
				message = getMessage(StringTableUtil.OPTMINTIC_LOCK_EXCEPTION_MESSAGE_ID, e.getMessage());
			}
		} else if (e instanceof OptimisticLockException) {
			message = getMessage(StringTableUtil.OPTMINTIC_LOCK_EXCEPTION_MESSAGE_ID, e.getMessage());
		} else if (e instanceof ProxyCommunicationException) {
			message = getMessage(StringTableUtil.PROXY_COMMUNICATION_EXCEPTION_MESSAGE_ID, e.getMessage());
		} else if (e instanceof NobreakAlreadyExistsException) {
			message = getMessage(StringTableUtil.NOBREAK_EXIST_EXCEPTION_MESSAGE_ID, e.getMessage());
		} else if (e instanceof WrongDatabaseException) {
			message = getMessage(StringTableUtil.WRONG_DB_EXCEPTION_MESSAGE_ID, e.getMessage());
		} else if (e instanceof PSQLException &&
					e.getMessage().contains(StringTableUtil.getFormattedMessage(StringTableUtil.ERROR_MESSAGE_DB_OFFLINE))) {
			message = getMessage(StringTableUtil.ERROR_MESSAGE_DB_OFFLINE, e.getMessage());
			shouldShowDialog = false;
		} else if (isDatabaseOfflineException(e)) {
			message = getMessage(StringTableUtil.ERROR_MESSAGE_DB_OFFLINE, e.getMessage());
			shouldShowDialog = false;
		} else {
			message = getMessage(StringTableUtil.GENERAL_EXCEPTION_MESSAGE_ID, e.getMessage());
		}
		
		if (shouldShowDialog) {
			final String msg = message;
			// runLater lets this be called from any thread. Logging below does not wait for the
			// dialog.
			Platform.runLater(new Runnable() {
				public void run() {
					DialogUtil.showInfoDialog(msg);
				}
			});
		}
		
		logger.debug(message, e);
	}

	/**
	 * A message that starts with NHS_STRING_TOKEN is formatted as a string-table entry itself.
	 * Anything else, null included, falls back to the entry for id.
	 */
	private static String getMessage(int id, String message) {
		if (message != null && message.startsWith(StringTableUtil.NHS_STRING_TOKEN)) {
			return StringTableUtil.getFormattedMessage(message);
		}
		
		return StringTableUtil.getFormattedMessage(id);
	}

	public static boolean isDatabaseOfflineException(Throwable e) {
		String exceptionMessage = e.getMessage();
		// With no cause, the exception's own message is checked twice.
		String causeMessage = (e.getCause() != null) ? e.getCause().getMessage() : e.getMessage();

		// A null top-level message returns false, even if the cause's message would match.
		if (exceptionMessage == null) {
			return false;
		}

		return hasOfflineMessages(exceptionMessage) || hasOfflineMessages(causeMessage);
	}
	
	/**
	 * Plain case-sensitive substring checks; any message that contains "FATAL" counts as offline.
	 */
	private static boolean hasOfflineMessages(String message) {
		if (message == null) {
			return false;
		}
		
		// Only the part shared by driver versions: "Connection refused" / "Connection to host:port
		// refused", "occured" / "occurred".
		return message.contains("refused") ||
				message.contains("This connection has been closed") ||
				message.contains("An I/O error occur") ||
				message.contains("The connection attempt failed") ||
				message.contains("FATAL");
	}
}
