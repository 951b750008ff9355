/*
 * Displays and drives battery tests for one nobreak. Labels show the newest executed test and the
 * pending scheduled one, and buttons start a general or deep test, cancel a running test, open the
 * schedule dialog or go back. Test records are read and written through NHSController. Start and
 * stop commands go to the nobreak's monitor through MonitorSocketConnector inside NHSTask
 * background tasks, whose completion callbacks hide the loading dialog and refresh the labels. The
 * shared model field is replaced by setModel or by refresh notifications. The control registers
 * for those notifications when its anchor pane becomes visible and unregisters when the pane is
 * hidden.
 */
package br.org.welmeno.nhs.manager.nobreak.controls;

import br.org.welmeno.nhs.common.communication.rest.EnumServiceResult;
import br.org.welmeno.nhs.common.controller.NHSController;
import br.org.welmeno.nhs.common.domain.nobreak.EnumNobreakStatus;
import br.org.welmeno.nhs.common.domain.nobreak.EnumTestInterval;
import br.org.welmeno.nhs.common.domain.nobreak.EnumTestResult;
import br.org.welmeno.nhs.common.domain.nobreak.EnumTestType;
import br.org.welmeno.nhs.common.domain.nobreak.Nobreak;
import br.org.welmeno.nhs.common.domain.teste.NobreakTeste;
import br.org.welmeno.nhs.common.domain.user.EnumUserRole;
import br.org.welmeno.nhs.common.domain.user.NHSUser;
import br.org.welmeno.nhs.common.exception.NobreakUnderTestException;
import br.org.welmeno.nhs.common.util.TestCommandParser;
import br.org.welmeno.nhs.common.util.TestCommandParser.EnumTestCommand;
import br.org.welmeno.nhs.manager.common.communication.MonitorSocketConnector;
import br.org.welmeno.nhs.manager.common.communication.ProxyCommunicationException;
import br.org.welmeno.nhs.manager.common.controllers.DialogInfoController;
import br.org.welmeno.nhs.manager.common.controllers.MainController;
import br.org.welmeno.nhs.manager.common.controls.IModalDialog;
import br.org.welmeno.nhs.manager.common.controls.ModalDialogFactory;
import br.org.welmeno.nhs.manager.common.events.HeaderEvent;
import br.org.welmeno.nhs.manager.common.models.EnumDialogType;
import br.org.welmeno.nhs.manager.common.util.DataFormatter;
import br.org.welmeno.nhs.manager.common.util.NobreakStatusHelper;
import br.org.welmeno.nhs.manager.model.controller.RefreshNobreakGroupController;
import br.org.welmeno.nhs.manager.model.controller.RefreshNobreakListener;
import br.org.welmeno.nhs.manager.nobreak.controllers.DialogScheduleTestController;
import br.org.welmeno.nhs.manager.nobreak.events.NobreakEvent;
import br.org.welmeno.nhs.manager.util.JavaFXUtil;
import br.org.welmeno.nhs.manager.util.NHSTask;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;

public class NobreakBatteryTestControl extends AnchorPane implements RefreshNobreakListener {

	/**
	 * Volatile because the NHSTask call methods read it off the JavaFX thread while setModel and
	 * updated replace it. While it is null, the lookup helpers return null.
	 */
	volatile Nobreak model;

	@FXML
	private Label fxTestInterval, fxTestType, fxLastTestDate, fxLastTestType, fxLastTestStatus, fxNextExec;
	@FXML
	private Button fxBtGeneralTest, fxDeepTest, fxCancelTest, fxBtnCancel, fxBtnSchedule;
	@FXML
	private AnchorPane fxAnchorPane;

	private IModalDialog scheduleDialog;
	private IModalDialog loading;
	/**
	 * Placeholder text for labels that have no test data.
	 */
	private final static String NO_VALUE = "-";

	public NobreakBatteryTestControl() {
		FXMLLoader fxmlLoader = JavaFXUtil.getLoader("/br/org/welmeno/nhs/manager/nobreak/views/NobreakBatteryTest.fxml");
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(this);
		try {
			fxmlLoader.load();
		} catch (IOException exception) {
			JavaFXUtil.handleException(exception, false);
		}
		// Must follow load, because the handlers are attached to the @FXML-injected buttons and
		// pane, which exist only after loading.
		this.initHandlers();
	}

	private void initHandlers() {
		this.fxBtGeneralTest.setOnAction(JavaFXUtil.createEventHandler(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				handleBtGeneral(event);
			}
		}));

		this.fxDeepTest.setOnAction(JavaFXUtil.createEventHandler(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				handleBtDescarga(event);
			}
		}));

		this.fxCancelTest.setOnAction(JavaFXUtil.createEventHandler(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				handleBtCancelTest(event);
			}
		}));

		this.fxBtnCancel.setOnAction(JavaFXUtil.createEventHandler(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				handleBtCancel(event);
			}
		}));

		this.fxBtnSchedule.setOnAction(JavaFXUtil.createEventHandler(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				// Builds a new schedule dialog on each click and hands it the current model. The
				// reference is kept so that closeDialog can dismiss the dialog when the control is
				// detached.
				scheduleDialog = ModalDialogFactory.getInstance().build("/br/org/welmeno/nhs/manager/nobreak/views/DialogScheduleTest.fxml", "/styles/javafx.css");
				((DialogScheduleTestController) scheduleDialog.getController()).setModel(model);
				scheduleDialog.showDialog(true);
			}
		}, false));

		this.fxAnchorPane.visibleProperty().addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean valorAntigo, Boolean valorNovo) {
				// Registration follows visibility, so refresh callbacks to updated reach this
				// control only while its pane is shown, and hiding the pane stops them.
				if (valorNovo) {
					RefreshNobreakGroupController.addRefreshNobreakListener(NobreakBatteryTestControl.this);
				} else {
					RefreshNobreakGroupController.removeListener(NobreakBatteryTestControl.this);
				}
			}
		});
	}

	/**
	 * Reads the newest test by execution date and the pending scheduled test, then fills the two
	 * label groups, falling back to NO_VALUE placeholders when either test is missing. An
	 * IN_PROGRESS result shows the cancel button in place of the start buttons.
	 */
	public void updateTestResultsControls() {
		final NobreakTeste testExecuted = getLastExecutedTest();
		final NobreakTeste testScheduled = getScheduledTest();

		if (testExecuted != null) {

			enableCancelButton(testExecuted.getResult().equals(EnumTestResult.IN_PROGRESS));
			fxLastTestDate.setText(DataFormatter.formatDateAndTime(testExecuted.getExecutionDate()));
			fxLastTestType.setText(testExecuted.getTestType().toString());
			fxLastTestStatus.setText(testExecuted.getResult().toString());

		} else {
			this.resetValues();
		}

		if (testScheduled != null) {
			String testDate = DataFormatter.formatDateAndTime(testScheduled.getScheduledTest());
			this.fxTestInterval.setText(testScheduled.getPeriod().toString());
			this.fxTestType.setText(testScheduled.getTestType().toString());
			// Falls back to the placeholder when the formatter yields null or an empty string.
			this.fxNextExec.setText(testDate != null && !testDate.isEmpty() ? testDate : NO_VALUE);
		} else {
			resetScheduleValues();
		}

		// Runs after enableCancelButton, so a READONLY role disables these buttons even when no
		// test is running; for other roles scheduling stays disabled while a test runs.
		NHSUser loggedIn = MainController.getManager().getLoggedUser();
		EnumUserRole loggedUserRole = loggedIn.getUserRole();
		this.fxBtnSchedule.setDisable(loggedUserRole == EnumUserRole.READONLY || this.fxBtnSchedule.isDisable());
		// For non-READONLY users these three calls enable the buttons whatever enableCancelButton
		// set, so while a test runs only visibility separates the cancel button from the start
		// buttons.
		this.fxBtGeneralTest.setDisable(loggedUserRole == EnumUserRole.READONLY);
		this.fxCancelTest.setDisable(loggedUserRole == EnumUserRole.READONLY);
		this.fxDeepTest.setDisable(loggedUserRole == EnumUserRole.READONLY);
	}

	public void handleBtCancel(ActionEvent event) {
		((Node) event.getSource()).fireEvent(new HeaderEvent(HeaderEvent.BACK));
	}

	public void handleBtGeneral(ActionEvent event) {

		// A nobreak without communication gets the offline-dialog event instead of a command. The
		// same check guards the deep-test and cancel handlers.
		if (NobreakStatusHelper.getInstance().getStatus(model) == EnumNobreakStatus.WITHOUT_COMMUNICATION) {
			((Node) event.getSource()).fireEvent(new NobreakEvent(NobreakEvent.SHOW_NOBREAK_OFFLINE_DIALOG, this.model));
		} else {
			execCommand(EnumTestCommand.TST_GENERAL_TEST, EnumTestType.GERAL);
		}

	}

	public void handleBtDescarga(ActionEvent event) {

		if (NobreakStatusHelper.getInstance().getStatus(model) == EnumNobreakStatus.WITHOUT_COMMUNICATION) {
			((Node) event.getSource()).fireEvent(new NobreakEvent(NobreakEvent.SHOW_NOBREAK_OFFLINE_DIALOG, this.model));
		} else {
			execCommand(EnumTestCommand.TST_DEEP_TEST, EnumTestType.PROFUNDO);
		}

	}

	public void handleBtCancelTest(ActionEvent event) {

		if (NobreakStatusHelper.getInstance().getStatus(model) == EnumNobreakStatus.WITHOUT_COMMUNICATION) {
			((Node) event.getSource()).fireEvent(new NobreakEvent(NobreakEvent.SHOW_NOBREAK_OFFLINE_DIALOG, this.model));
		} else {
			// The test type has no effect on this path, because execCommand sends TST_CANCEL_TEST
			// to cancelTest.
			execCommand(EnumTestCommand.TST_CANCEL_TEST, EnumTestType.GERAL);
		}

	}

	public void setModel(Nobreak model) {
		this.model = model;
		this.updateTestResultsControls();
	}

	/**
	 * Routes only TST_CANCEL_TEST to cancelTest; every other command starts a new test through
	 * executeTest.
	 */
	private void execCommand(final EnumTestCommand command, EnumTestType testType) {
		if (command.equals(EnumTestCommand.TST_CANCEL_TEST)) {
			cancelTest(command);
		} else {
			executeTest(command, testType);
		}
	}

	private void executeTest(final EnumTestCommand command, final EnumTestType testType) {
		shouldShowLoading(true);
		new NHSTask() {

			@Override
			protected Void call() throws Exception {
				EnumServiceResult commandReceive = EnumServiceResult.FAILED;
				NobreakTeste reg = null;

				// A new record is created only when the newest executed test is not IN_PROGRESS.
				// Otherwise NobreakUnderTestException reaches failed(), which appends the
				// running-test notice.
				if (!hasTestRunning()) {
					reg = new NobreakTeste(model);
					reg.setScheduledTest(new Date(System.currentTimeMillis()));
					reg.setExecutionDate(new Date(System.currentTimeMillis()));
					reg.setResult(EnumTestResult.IN_PROGRESS);
					reg.setTestType(testType);
					// Manual starts are stored as one-time tests whose scheduled and execution
					// dates are both the current time.
					reg.setPeriod(EnumTestInterval.ONETYME);
					NHSController.save(reg);
					// Re-reads the row with the highest CD_TESTE_NOBREAK after saving, so the
					// record passed to the monitor carries the stored id that
					// execPollingTestResult receives.
					reg = getLastTestRegister();

					// When the monitor does not answer OK, the newest record is looked up again
					// and deleted, so no IN_PROGRESS row is left to block later starts.
					// ProxyCommunicationException then selects the connection hint in failed().
					if (!EnumServiceResult.OK.equals(commandReceive = sendTestCommandToMonitor(command, reg, "START"))) {
						reg = getLastTestRegister();
						if (reg != null) {
							NHSController.delete(reg);
						}
						throw new ProxyCommunicationException();
					}

					return null;
				} else {
					throw new NobreakUnderTestException();
				}

			}

			@Override
			public void onCancelled(String message) {
				shouldShowLoading(false);
				showInfoDialog(message);
			}

			@Override
			protected void succeeded() {
				super.succeeded();
				shouldShowLoading(false);
				updateTestResultsControls();
			}

			@Override
			protected void failed() {
				super.failed();
				shouldShowLoading(false);
				updateTestResultsControls();
				// Cancel commands never reach executeTest, so the prefix depends only on testType:
				// GERAL gives the general-test message and PROFUNDO the deep-test one.
				String message = testType.equals(EnumTestType.GERAL) && !command.equals(EnumTestCommand.TST_CANCEL_TEST) ? "Erro ao executar o teste geral! " : "Erro ao executar o teste profundo! ";
				Exception e = (Exception) this.getException();
				if (e instanceof ProxyCommunicationException) {
					message = message.concat("Verifique a conex\u00e3o com o monitor.");
				} else if (e instanceof NobreakUnderTestException) {
					message = message.concat("Existe um teste em execu\u00e7\u00e3o.");
				}
				showInfoDialog(message);
			}
		}.execute();

	}

	private void cancelTest(final EnumTestCommand command) {
		shouldShowLoading(true);
		new NHSTask() {

			@Override
			protected Void call() throws Exception {
				NobreakTeste reg = getLastExecutedTest();
				EnumServiceResult commandReceive = EnumServiceResult.FAILED;

				// Only an IN_PROGRESS newest test can be stopped. Anything else, including no test
				// at all, throws NobreakUnderTestException, for which failed() shows no dialog.
				if (reg != null && reg.getResult().equals(EnumTestResult.IN_PROGRESS)) {
					commandReceive = sendTestCommandToMonitor(command, reg, "STOP");
					// The record is marked NO_TEST and saved before the result is checked, so the
					// stored test ends even when the monitor rejects or misses the STOP command.
					reg.setResult(EnumTestResult.NO_TEST);
					NHSController.save(reg);
					if (!commandReceive.equals(EnumServiceResult.OK)) {
						throw new ProxyCommunicationException();
					}
				} else {
					throw new NobreakUnderTestException();
				}

				return null;
			}

			@Override
			public void onCancelled(String message) {
				shouldShowLoading(false);
				showInfoDialog(message);
			}

			@Override
			protected void succeeded() {
				super.succeeded();
				shouldShowLoading(false);
				updateTestResultsControls();
			}

			@Override
			protected void failed() {
				super.failed();
				shouldShowLoading(false);
				updateTestResultsControls();
				// Any other failure, such as ProxyCommunicationException, shows the same fixed
				// message.
				if (!(this.getException() instanceof NobreakUnderTestException))
					showInfoDialog("Erro ao cancelar teste! Teste cancelado por outro usu\u00e1rio.");
			}
		}.execute();
	}

	private EnumServiceResult sendTestCommandToMonitor(final EnumTestCommand command, NobreakTeste reg, String action) {
		// The connector is obtained for the current model's monitor host and TCP port, and the
		// command string is built for the model's connection type.
		MonitorSocketConnector monitor = MonitorSocketConnector.getInstance(model.getMonitor().getHostname(), model.getMonitor().getTcpPort());

		String testCommand = TestCommandParser.parseCommand(command, model.getConnectionType());
		EnumServiceResult commandReceive = EnumServiceResult.FAILED;
		// A null record or any exception from the monitor call yields FAILED, so callers only need
		// to compare the result against OK.
		if (reg != null) {
			try {
				commandReceive = monitor.execPollingTestResult(model.getSerialNumber(), model.getConnectionType(), reg.getId(), action, testCommand);
			} catch (Exception e) {
				commandReceive = EnumServiceResult.FAILED;
			}
		} else {
			commandReceive = EnumServiceResult.FAILED;
		}

		return commandReceive;
	}

	/**
	 * Shows a dialog with an specific message.
	 * 
	 * @param message
	 */
	private void showInfoDialog(String message) {

		IModalDialog failed = ModalDialogFactory.getInstance().build(EnumDialogType.DIALOG_INFO);
		((DialogInfoController) failed.getController()).setMessage(message);
		failed.showDialog(true);
	}

	/**
	 * Looks up the single test of this nobreak whose DT_EXECUCAO_TESTE column matches null, and
	 * returns null when no model is set.
	 */
	private NobreakTeste getScheduledTest() {
		NobreakTeste lastTest = null;

		if (this.model != null) {
			Map<String, Object> map = new HashMap<>();
			map.put("DT_EXECUCAO_TESTE", null);
			map.put("CD_NOBREAK", this.model.getId());
			lastTest = NHSController.findByFieldUnique(NobreakTeste.class, map);
		}
		return lastTest;
	}

	private NobreakTeste getLastExecutedTest() {
		NobreakTeste lastTest = null;

		if (this.model != null) {
			// Newest test of this nobreak ordered by DT_EXECUCAO_TESTE, unlike
			// getLastTestRegister, which orders by CD_TESTE_NOBREAK.
			lastTest = NHSController.findLast(NobreakTeste.class, "CD_NOBREAK", this.model.getId(), "DT_EXECUCAO_TESTE");
		}
		return lastTest;
	}

	private NobreakTeste getLastTestRegister() {
		NobreakTeste lastTest = null;

		if (this.model != null) {
			lastTest = NHSController.findLast(NobreakTeste.class, "CD_NOBREAK", this.model.getId(), "CD_TESTE_NOBREAK");
		}
		return lastTest;
	}

	/**
	 * Clears both label groups before refreshing, so fields without data show NO_VALUE rather than
	 * values left over from an earlier model.
	 */
	public void onAttached() {
		this.resetValues();
		this.resetScheduleValues();
		this.updateTestResultsControls();
	}

	public void onDeattached() {
		closeDialog();
	}

	/**
	 * Swaps the cancel button with the general and deep buttons. True shows and enables cancel,
	 * hides and disables the start buttons, and disables scheduling.
	 */
	private void enableCancelButton(boolean enable) {
		this.fxCancelTest.setVisible(enable);
		this.fxCancelTest.setDisable(!enable);

		this.fxBtGeneralTest.setVisible(!enable);
		this.fxDeepTest.setVisible(!enable);

		this.fxBtnSchedule.setDisable(enable);
		this.fxBtGeneralTest.setDisable(enable);
		this.fxDeepTest.setDisable(enable);
	}

	private void resetValues() {
		this.fxLastTestDate.setText(NO_VALUE);
		this.fxLastTestType.setText(NO_VALUE);
		this.fxLastTestStatus.setText(NO_VALUE);
		enableCancelButton(false);
	}

	private void resetScheduleValues() {

		this.fxTestInterval.setText(NO_VALUE);
		this.fxTestType.setText(NO_VALUE);
		this.fxNextExec.setText(NO_VALUE);

	}

	private boolean hasTestRunning() {
		NobreakTeste test = getLastExecutedTest();

		// A missing test counts as no test running.
		return test != null ? test.getResult().equals(EnumTestResult.IN_PROGRESS) : false;
	}

	private void closeDialog() {
		if (this.scheduleDialog != null) {
			((DialogScheduleTestController) this.scheduleDialog.getController()).dismissDialog();
			scheduleDialog = null;
		}
	}

	@Override
	public void added(Nobreak nobreak) {
	}

	@Override
	public void removed(Nobreak nobreak) {
	}

	@Override
	public void updated(final Nobreak nobreak) {
		// A null notification is ignored and the previous model is kept. Otherwise the model swap
		// and label refresh are posted to the JavaFX application thread with Platform.runLater.
		if (nobreak != null) {
			Platform.runLater(new Runnable() {

				@Override
				public void run() {
					model = nobreak;
					updateTestResultsControls();
				}
			});
		}
	}

	@Override
	public Nobreak current() {
		return model;
	}

	/**
	 * Shows or closes the loading dialog.
	 * 
	 * @param value true to show it, false to close it
	 */
	private void shouldShowLoading(boolean value) {
		// The dialog is built lazily, and closing it drops the reference, so each show after a
		// close builds a new dialog.
		if (loading == null) {
			loading = ModalDialogFactory.getInstance().build("/br/org/welmeno/nhs/manager/nobreak/views/loading.fxml", "/styles/javafx.css");
		}

		if (value) {
			loading.showDialog(false);
		} else {
			if (loading != null) {
				loading.closeDialog();
				loading = null;
			}
		}
	}

}
