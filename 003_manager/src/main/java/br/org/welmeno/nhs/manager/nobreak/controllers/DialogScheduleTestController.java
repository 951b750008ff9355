/*
 * Drives a JavaFX dialog that creates, replaces or cancels the one pending scheduled test of a
 * single nobreak. initialize fills the combo boxes, masks the date field, wires the three buttons
 * and registers the controller for nobreak refresh events; setModel must then load the nobreak,
 * which also copies its pending test into the form. The pending test is the NobreakTeste record
 * for the model's id with no execution date. Saving validates the typed date, compares the new
 * test with the pending one and either asks to replace it, reports no change, or saves it in a
 * background task.
 */
package br.org.welmeno.nhs.manager.nobreak.controllers;

import br.org.welmeno.nhs.common.controller.NHSController;
import br.org.welmeno.nhs.common.domain.nobreak.EnumNobreakStatus;
import br.org.welmeno.nhs.common.domain.nobreak.EnumTestInterval;
import br.org.welmeno.nhs.common.domain.nobreak.EnumTestResult;
import br.org.welmeno.nhs.common.domain.nobreak.EnumTestType;
import br.org.welmeno.nhs.common.domain.nobreak.Nobreak;
import br.org.welmeno.nhs.common.domain.teste.NobreakTeste;
import br.org.welmeno.nhs.common.exception.NobreakUnderTestException;
import br.org.welmeno.nhs.common.util.StringTableUtil;
import br.org.welmeno.nhs.manager.common.controllers.DialogInfoController;
import br.org.welmeno.nhs.manager.common.controls.IModalDialog;
import br.org.welmeno.nhs.manager.common.controls.ModalDialogFactory;
import br.org.welmeno.nhs.manager.common.events.ModalDialogEvent;
import br.org.welmeno.nhs.manager.common.events.TextMaskListener;
import br.org.welmeno.nhs.manager.common.models.EnumDialogAnswer;
import br.org.welmeno.nhs.manager.common.util.DataFormatter;
import br.org.welmeno.nhs.manager.common.util.NobreakStatusHelper;
import br.org.welmeno.nhs.manager.model.controller.RefreshNobreakGroupController;
import br.org.welmeno.nhs.manager.model.controller.RefreshNobreakListener;
import br.org.welmeno.nhs.manager.util.JavaFXUtil;
import br.org.welmeno.nhs.manager.util.NHSTask;

import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.regex.Pattern;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;

/**
 * Dialog Schedule tests controller
 */

public class DialogScheduleTestController implements Initializable, RefreshNobreakListener {

	@FXML
	private Button fxBtnSave;
	@FXML
	private Button fxBtnCancel;
	@FXML
	private Button fxBtnDelete;
	@FXML
	private ComboBox<EnumTestInterval> fxPeriod;
	@FXML
	private ComboBox<EnumTestType> fxTestType;
	@FXML
	private TextField fxInitialDate;
	/**
	 * Nobreak being edited, set by setModel and replaced by refresh updates; while null,
	 * getScheduledTest finds nothing.
	 */
	private Nobreak model;
	@FXML
	private BorderPane fxAnchorPane;
	@FXML
	private ProgressIndicator fxIndicatorComplete;
	/**
	 * Information popup currently shown; showInformationDialog closes it before opening the next
	 * one.
	 */
	private IModalDialog infoDialog;

	@Override
	public void initialize(URL location, ResourceBundle resources) {
		fxPeriod.setItems(FXCollections.observableArrayList(EnumTestInterval.values()));
		fxTestType.setItems(FXCollections.observableArrayList(EnumTestType.values()));
		fxPeriod.setValue(EnumTestInterval.ONETYME);
		fxTestType.setValue(EnumTestType.GERAL);
		// The mask follows the "dd/MM/yyyy HH:mm" layout that checkDate parses.
		fxInitialDate.textProperty().addListener(new TextMaskListener(fxInitialDate, "##/##/#### ##:##"));
		fxInitialDate.setPromptText("DD/MM/YYYY HH:MM");
		fxBtnCancel.setOnAction(JavaFXUtil.createEventHandler(new EventHandler<ActionEvent>() {
			
			@Override
			public void handle(ActionEvent event) {
				dismissDialog();
			}
		}, false));
		fxBtnDelete.setOnAction(JavaFXUtil.createEventHandler(new EventHandler<ActionEvent>() {
			
			@Override
			public void handle(ActionEvent event) {
				handleDelete(event);
			}
		}, false));
		fxBtnSave.setOnAction(JavaFXUtil.createEventHandler(new EventHandler<ActionEvent>() {
			
			@Override
			public void handle(ActionEvent event) {
				handleBtSaveTest(event);
			}
		}, false));		
		// Registration is undone only in dismissDialog, so refresh updates keep reaching this
		// controller until that runs.
		RefreshNobreakGroupController.addRefreshNobreakListener(this);
	}

	public void setModel(Nobreak nb) {
		model = nb;
		// Passing true overwrites the form with the pending test's period, type and date.
		updateTestResultsControls(true);
	}

	@Override
	public void added(Nobreak nobreak) {
	}

	/**
	 * Handle delete event button
	 * @param event
	 */
	private void handleDelete(ActionEvent event) {
		// Asks for confirmation showing the pending test's date, deletes it and closes; a failed
		// delete only reports and leaves the dialog open.
		NobreakTeste last = getScheduledTest();

		if (last != null) {
			IModalDialog exitDialog = ModalDialogFactory.getInstance().build(
					"/br/org/welmeno/nhs/manager/user/views/DialogExit.fxml", "/styles/javafx.css");
			exitDialog.setMessage("DESEJA CANCELAR O TESTE DO DIA: "
					+ DataFormatter.formatDateAndTime(last.getScheduledTest()));
			if (exitDialog.showDialog(true)) {
				try {
					NHSController.delete(last);
					this.showInformationDialog(StringTableUtil.TEST_SCHEDULED_REMOVE_SUCCESS);
					this.dismissDialog();
				} catch (Exception e) {
					this.showInformationDialog(StringTableUtil.TEST_SCHEDULED_REMOVE_FAILED);
				}
			}
		} else {
			this.showInformationDialog(StringTableUtil.TEST_SCHEDULED_REMOVE_EMPTY);
		}
	}

	@Override
	public void removed(Nobreak nobreak) {

	}

	@Override
	public void updated(Nobreak nobreak) {
		if(nobreak != null){
			// The model swap and control refresh are queued on the FX thread; false keeps any text
			// the user typed and only recolors the date field.
			Platform.runLater(new Runnable() {
				public void run() {
					model = nobreak;
					updateTestResultsControls(false);
				}
			});
		}
	}

	@Override
	public Nobreak current() {
		return model;
	}

	/**
	 * On click save test button
	 * @param event
	 */
	@SuppressWarnings("unchecked")
	public void handleBtSaveTest(ActionEvent event) {
		// Checked before the indicator is shown, so an offline nobreak needs no indicator cleanup.
		if(NobreakStatusHelper.getInstance().getStatus(model) == EnumNobreakStatus.WITHOUT_COMMUNICATION){
			showInformationDialog(StringTableUtil.TEST_SCHEDULED_NOBREAK_OFFLINE);
			return;
		}
		showIndicator(true);
		// A null execution date and NO_TEST result mark the record as pending, the same condition
		// getScheduledTest queries for.
		final NobreakTeste reg = new NobreakTeste(model);
		Date initialDate = checkDate(fxInitialDate.getText());
		reg.setScheduledTest(initialDate);
		reg.setExecutionDate(null);
		reg.setResult(EnumTestResult.NO_TEST);
		reg.setTestType(fxTestType.getValue());
		reg.setPeriod(fxPeriod.getValue());
		if (initialDate != null) {

			NobreakTeste last = getScheduledTest();

			if (last != null) {
				// When the new test equals the pending one, nothing is written and the dialog
				// closes.
				if (reg.equals(last)) {
					showIndicator(false);
					this.showInformationDialog(StringTableUtil.MESSAGE_SCHEDULE_TEST_NOT_CHANGED);
					this.dismissDialog();
				} else {
					IModalDialog exitDialog = ModalDialogFactory.getInstance().build(
							"/br/org/welmeno/nhs/manager/user/views/DialogExit.fxml", "/styles/javafx.css");
					exitDialog.setMessage("DESEJA CANCELAR O TESTE DO DIA: "
							+ DataFormatter.formatDateAndTime(last.getScheduledTest()));

					// Replacing a pending test requires confirming its cancellation; if the user
					// declines, the indicator is hidden and the dialog stays open.
					if (exitDialog.showDialog(true)) {
						try {
							// Runs on the FX thread, unlike the background save below; the finally
							// block closes the dialog whether deletion and saving succeed or fail.
							NHSController.deleteAndSave(last, reg);
							this.showInformationDialog(StringTableUtil.TEST_SCHEDULED_SUCCESS);
						} catch (Exception e) {
							this.showInformationDialog(StringTableUtil.TEST_SCHEDULED_FAILED);
						} finally {
							showIndicator(false);
							this.dismissDialog();
						}
					} else {
						showIndicator(false);
					}
				}
			} else {
				// With no pending test the save runs in an NHSTask; call re-checks for a pending
				// test so one created meanwhile throws NobreakUnderTestException and ends in the
				// failure message.
				new NHSTask() {

					@Override
					protected Void call() throws Exception {
						if (getScheduledTest() == null) {
							NHSController.save(reg);
						} else {
							throw new NobreakUnderTestException();
						}
						return null;
					}

					@Override
					public void onCancelled(String message) {
						showIndicator(false);
						showInformationDialog(StringTableUtil.MESSAGE_OPERATION_TIMEOUT);
						dismissDialog();
					}

					@Override
					protected void succeeded() {
						showIndicator(false);
						showInformationDialog(StringTableUtil.TEST_SCHEDULED_SUCCESS);
						dismissDialog();
					}

					@Override
					protected void failed() {
						showIndicator(false);
						showInformationDialog(StringTableUtil.TEST_SCHEDULED_FAILED);
						dismissDialog();
					}
				}.execute();
			}
		} else {
			showIndicator(false);
			this.showInformationDialog(StringTableUtil.INCORRECT_TEST_DATE);
		}
	}

	/**
	 * Validate schedule test date
	 * @param dateText
	 * @return
	 */
	@SuppressWarnings("static-access")
	private Date checkDate(String dateText) {
		// Requires a day of 1 to 31 and month of 1 to 12 (leading zero optional), a four-digit
		// year starting with 2, and a whitespace; for example "05/03/2031 14:30" matches while
		// "05/03/2031" fails for lack of the space.
		if (!Pattern.matches("(0?[1-9]|[12][0-9]|3[01])/(0?[1-9]|1[012])/((2\\d)\\d\\d)\\s"
				+ "(([01]?[0-9]|2[0-3]):[0-5][0-9])?$", dateText)) {
			return null;
		}
		Date date = DataFormatter.parseDateAndTime(dateText, "dd/MM/yyyy HH:mm");
		if (date != null) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			calendar.set(calendar.SECOND, 0);
			// A date earlier than now is rejected; at 10:00 today, today's "09:59" yields null,
			// and the caller shows INCORRECT_TEST_DATE.
			if (date.compareTo(new Date(System.currentTimeMillis())) < 0) {
				date = null;
			}
		}
		return date;
	}

	/**
	 * Get Selected nobreak scheduled test 
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private NobreakTeste getScheduledTest() {
		NobreakTeste lastTest = null;
		Map<String, Object> map = new HashMap<String, Object>();
		// A null value for DT_EXECUCAO_TESTE selects tests not yet executed; together with
		// CD_NOBREAK it picks the pending test of this nobreak.
		map.put("DT_EXECUCAO_TESTE", null);
		// Without a model no query is made and null is returned.
		if (model != null) {
			map.put("CD_NOBREAK", model.getId());
			lastTest = NHSController.findByFieldUnique(NobreakTeste.class, map);
		}
		return lastTest;
	}

	/**
	 * Update view fields with scheduled test data
	 * @param editable
	 */
	public void updateTestResultsControls(boolean editable) {
		// When no test is pending, neither the fields nor the date style change.
		NobreakTeste testScheduled = getScheduledTest();
		if (testScheduled != null) {
			String testDate = DataFormatter.formatDateAndTime(testScheduled.getScheduledTest());
			if (editable) {
				fxPeriod.setValue(testScheduled.getPeriod());
				fxTestType.setValue(testScheduled.getTestType());
				fxInitialDate.setText(testDate);
			}
			// Red marks an unfocused date field whose text differs from the pending test's date,
			// for example after a refresh brings a new date; otherwise the text is white.
			if (!fxInitialDate.isFocused() && !fxInitialDate.getText().equals(testDate)) {
				fxInitialDate.setStyle("-fx-text-fill: #CC0000");
			} else {
				fxInitialDate.setStyle("-fx-text-fill: #FFFFFF");
			}
		}
	}

	/**
	 * Show Information pop-up 
	 * @param messageId
	 */
	private void showInformationDialog(int messageId) {
		// Closing the previous popup first keeps a single information popup open and referenced.
		if (infoDialog != null) {
			infoDialog.closeDialog();
			infoDialog = null;
		}
		String message = StringTableUtil.getMessageByID(messageId);
		infoDialog = ModalDialogFactory.getInstance().build(
				"/br/org/welmeno/nhs/manager/user/views/DialogTestScheduleSuccess.fxml", "/styles/javafx.css");
		// The cast assumes the popup's FXML declares a DialogInfoController.
		DialogInfoController ctr = (DialogInfoController) infoDialog.getController();
		ctr.setMessage(message);
		infoDialog.showDialog(true);
	}

	/**
	 * Show/hide progress indicator
	 * @param value
	 */
	private void showIndicator(boolean value) {
		// Indeterminate progress makes the indicator spin; it is reset to 0 when hidden.
		this.fxIndicatorComplete.setProgress(value ? ProgressIndicator.INDETERMINATE_PROGRESS : 0);
		this.fxIndicatorComplete.setVisible(value);
	}

	public void dismissDialog() {
		// Unregistering first stops later refresh events from updating a closed dialog; the close
		// event is fired only when the root pane was injected.
		RefreshNobreakGroupController.removeListener(this);
		if (fxAnchorPane != null) {
			fxAnchorPane.fireEvent(new ModalDialogEvent(ModalDialogEvent.CLOSE, EnumDialogAnswer.OK));
		}
	}
}
