/*
 * Draws one calendar day of stored readings for one nobreak as six line charts: battery
 * temperature, battery voltage, per-phase current and power, and input and output voltage.
 * setModel stores the nobreak and reselects today in the date picker. The picker's listener clears
 * every chart, queries battery, input and output records for that day and nobreak, and splits them
 * into series by phase. It plots each reading at its minute of the day, then fits each y axis to
 * its data. While the pane is visible the controller is registered with
 * RefreshNobreakGroupController, and a removal notice clears the nobreak, fires a HeaderEvent.MAPA
 * event and shows an info dialog.
 */
package br.org.welmeno.nhs.manager.nobreak.controllers;

import br.org.welmeno.nhs.common.controller.NHSController;
import br.org.welmeno.nhs.common.domain.battery.BatteryInformation;
import br.org.welmeno.nhs.common.domain.energy.InputEnergy;
import br.org.welmeno.nhs.common.domain.energy.OutputEnergy;
import br.org.welmeno.nhs.common.domain.nobreak.Nobreak;
import br.org.welmeno.nhs.manager.common.controllers.DialogInfoController;
import br.org.welmeno.nhs.manager.common.controls.IModalDialog;
import br.org.welmeno.nhs.manager.common.controls.ModalDialogFactory;
import br.org.welmeno.nhs.manager.common.events.HeaderEvent;
import br.org.welmeno.nhs.manager.common.models.EnumDialogType;
import br.org.welmeno.nhs.manager.model.controller.RefreshNobreakGroupController;
import br.org.welmeno.nhs.manager.model.controller.RefreshNobreakListener;
import br.org.welmeno.nhs.manager.util.JavaFXUtil;

import eu.schudt.javafx.controls.calendar.DatePicker;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.chart.XYChart.Data;
import javafx.scene.chart.XYChart.Series;
import javafx.scene.layout.AnchorPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NobreakGraphsController implements Initializable, RefreshNobreakListener {

	private static Logger logger = LoggerFactory
			.getLogger(NobreakGraphsController.class);

	private static final String PHASE_A_INPUT_NAME = "Fase A - entrada";
	private static final String PHASE_B_INPUT_NAME = "Fase B - entrada";
	private static final String PHASE_C_INPUT_NAME = "Fase C - entrada";

	private static final String PHASE_A_OUTPUT_NAME = "Fase A - saida";
	private static final String PHASE_B_OUTPUT_NAME = "Fase B - saida";
	private static final String PHASE_C_OUTPUT_NAME = "Fase C - saida";

	/**
	 * Shared by all instances; it formats the picker's display and also builds the query string,
	 * whose dd/MM/yyyy pattern matches the to_char 'DD/MM/YYYY' expression used as the filter key.
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(
			"dd/MM/yyyy");

	/**
	 * The x axis is measured in minutes since midnight, so a full day spans 24 * 60 = 1440.
	 */
	private static final int MINUTES_PER_HOUR = 60;

	/**
	 * Refilled on each date selection and read only by the load methods called right after.
	 */
	private List<BatteryInformation> batteryInformationList;
	private List<InputEnergy> inputEnergyList;
	private List<OutputEnergy> outputEnergyList;

	private Nobreak nobreak;

	/**
	 * Shared by all instances; getMinuteOfDay sets its time and then reads its fields, using the
	 * default time zone.
	 */
	private static final Calendar calendar = Calendar.getInstance();

	@FXML
	private AnchorPane fxAnchorPane;

	@FXML
	private DatePicker datePicker;

	@FXML
	private LineChart<Number, Number> fxChartTemperature;

	@FXML
	private LineChart<Number, Number> fxChartBattery;

	@FXML
	private LineChart<Number, Number> fxChartCurrent;

	@FXML
	private LineChart<Number, Number> fxChartPower;

	@FXML
	private LineChart<Number, Number> fxChartInputVoltage;

	@FXML
	private LineChart<Number, Number> fxChartOutputVoltage;

	@Override
	public void initialize(URL fxmlFileLocation, ResourceBundle resources) {
		List<LineChart<Number, Number>> charts = Arrays.asList(fxChartBattery,
				fxChartCurrent, fxChartInputVoltage, fxChartOutputVoltage,
				fxChartPower, fxChartTemperature);

		for (LineChart lc : charts) {
			initChart(lc);
		}

		initDatePicker();

		/*
		 * Listener para saber se esta tela esta visivel ou nao. Se ela esta
		 * visivel, deve escutar pelas mudancas no grupo de nobreaks.
		 */
		fxAnchorPane.visibleProperty().addListener((observable, valorAntigo,
				valorNovo) -> {
					// True means the pane became visible, so it starts receiving nobreak group
					// notifications; false unregisters it.
					if (valorNovo) {
						RefreshNobreakGroupController
								.addRefreshNobreakListener(this);
					} else {
						RefreshNobreakGroupController
								.removeListener(NobreakGraphsController.this);
					}
				});
	}

	private void initChart(LineChart chart) {

		chart.setCreateSymbols(false);
		chart.setLegendVisible(true);
		chart.setAnimated(false);

		// The casts require the FXML to declare a NumberAxis on both axes of every chart, or a
		// ClassCastException is thrown here.
		NumberAxis xAxis = (NumberAxis) chart.getXAxis();
		NumberAxis yAxis = (NumberAxis) chart.getYAxis();

		// Auto-ranging stays off on the y axis because updateBounds sets the bounds from the
		// loaded data.
		yAxis.setAutoRanging(false);
		yAxis.setForceZeroInRange(false);

		xAxis.setAutoRanging(false);
		// Fixed 0..1440 range with a tick every 60 minutes, giving one tick per hour.
		xAxis.setUpperBound(MINUTES_PER_HOUR * 24);
		xAxis.setLowerBound(0);
		xAxis.setTickUnit(MINUTES_PER_HOUR);
		xAxis.setTickLabelFormatter(new NumberAxis.DefaultFormatter(xAxis) {
			@Override
			public String toString(Number object) {
				// The cast applies before the division, so 540 becomes 540 / 60 = 9 and is shown
				// as "9"; 1440 is shown as "24".
				return String.valueOf((int) object.doubleValue() / MINUTES_PER_HOUR);
			}
		});
	}

	private void clearCharts() {
		List<LineChart<Number, Number>> charts = Arrays.asList(fxChartBattery,
				fxChartCurrent, fxChartInputVoltage, fxChartOutputVoltage,
				fxChartPower, fxChartTemperature);

		for (LineChart lc : charts) {
			lc.getData().clear();
		}
	}

	private void initDatePicker() {

		// Define propriedades e estilos dos componentes
		datePicker.setPromptText("dd/mm/yyyy");
		datePicker.setLocale(new Locale("pt", "BR"));
		datePicker.setPadding(new Insets(12, 12, 0, 0));
		datePicker.setDateFormat(DATE_FORMAT);
		datePicker.getCalendarView().todayButtonTextProperty().set("Hoje");
		datePicker.getCalendarView().setShowWeeks(false);
		datePicker.getStylesheets().add(
				"br/org/welmeno/nhs/manager/nobreak/views/DatePicker.css");

		// Recarrega os graficos ao selecionar uma data
		datePicker.selectedDateProperty().addListener(
				new ChangeListener<Date>() {

					@Override
					public void changed(
							ObservableValue<? extends Date> observable,
							Date oldValue, Date newValue) {

						// Charts are cleared even when the new date is null, which is how
						// setModel's null selection blanks them.
						clearCharts();

						if (newValue != null) {
							try {
								String currentDateSelected = DATE_FORMAT
										.format(newValue);

								// Keys are used as field filters, one of them a column expression,
								// so the day string must match it exactly.
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("to_char(DT_ULTIMA_ATUALIZACAO, 'DD/MM/YYYY')",
										currentDateSelected);
								// A null nobreak throws here; the exception is caught below and
								// passed to JavaFXUtil.handleException.
								map.put("CD_NOBREAK", nobreak.getId());

								batteryInformationList = NHSController
										.findByFieldOrder(
												BatteryInformation.class, map,
												"DT_ULTIMA_ATUALIZACAO", true);

								// With no battery records the input and output queries are skipped
								// and all charts stay empty.
								if (batteryInformationList != null
										&& !batteryInformationList.isEmpty()) {
									inputEnergyList = NHSController
											.findByFieldOrder(
													InputEnergy.class,
													map,
													"DT_ULTIMA_ATUALIZACAO",
													true);
									outputEnergyList = NHSController
											.findByFieldOrder(
													OutputEnergy.class,
													map,
													"DT_ULTIMA_ATUALIZACAO",
													true);

									loadChartsBattery();
									loadChartsInputOutput();

									// A minimum span of 1 keeps a flat series from producing a
									// zero-height axis.
									updateBounds(fxChartTemperature, 1);
									updateBounds(fxChartBattery, 1);
									updateBounds(fxChartCurrent, 1);
									updateBounds(fxChartPower, 1);
									updateBounds(fxChartInputVoltage, 1);
									updateBounds(fxChartOutputVoltage, 1);
								}

							} catch (Exception e) {
								// A failure after clearing leaves the charts empty or only partly
								// filled.
								JavaFXUtil.handleException(e, false);
							}
						}
					}
				});
	}

	public void setModel(Nobreak nobreak) {
		this.nobreak = nobreak;
		// Clearing the selection first (which clears the charts) makes selecting today fire the
		// date listener, which loads the charts, even when today was already selected.
		datePicker.setSelectedDate(null);
		datePicker.setSelectedDate(new Date());
	}

	/**
	 * Returns minutes since midnight (0 to 1439), matching the x axis range
	 * 0..1440; a null date maps to 0, i.e. midnight.
	 */
	private long getMinuteOfDay(Date date) {
		long result = 0;
		if (date != null) {
			// Example: 14:35 gives 35 + 14 * 60 = 875.
			calendar.setTime(date);
			result = calendar.get(Calendar.MINUTE)
					+ (calendar.get(Calendar.HOUR_OF_DAY) * MINUTES_PER_HOUR);
		}
		return result;
	}

	private void loadChartsBattery() {

		Series<Number, Number> batteryTemperatureSeries = new XYChart.Series<>();
		Series<Number, Number> batteryBatterySeries = new XYChart.Series<>();

		batteryTemperatureSeries.setName("Temperatura");
		batteryBatterySeries.setName("Tensão da Bateria");

		// Each record adds one point to both series at the same x.
		for (BatteryInformation batteryInformation : batteryInformationList) {
			long x = getMinuteOfDay(batteryInformation.getLastUpdate());

			batteryTemperatureSeries.getData().add(
					new XYChart.Data<Number, Number>(x, batteryInformation
							.getTemperature()));

			batteryBatterySeries.getData().add(
					new XYChart.Data<Number, Number>(x, batteryInformation
							.getTotalTension()));
		}

		addSeries(fxChartTemperature, batteryTemperatureSeries);
		addSeries(fxChartBattery, batteryBatterySeries);
	}

	/**
	 * Series come back in the order of the names, so index 0 is phase A, 1 is phase B and 2 is
	 * phase C.
	 */
	private List<Series<Number, Number>> buildSeries(List<String> names) {
		List<Series<Number, Number>> ret = new ArrayList<>();

		for (String s : names) {
			Series<Number, Number> series = new XYChart.Series<>();
			series.setName(s);
			ret.add(series);
		}

		return ret;
	}

	private void loadChartsInputOutput() {

		List<Series<Number, Number>> currentSeries = new ArrayList<>();
		List<Series<Number, Number>> powerSeries = new ArrayList<>();
		List<Series<Number, Number>> inputVoltageSeries = new ArrayList<>();
		List<Series<Number, Number>> outputVoltageSeries = new ArrayList<>();

		// 3 series (uma por fase) para cada chart
		List<Series<Number, Number>> inputCurrents = buildSeries(Arrays
				.asList(PHASE_A_INPUT_NAME, PHASE_B_INPUT_NAME,
						PHASE_C_INPUT_NAME));
		List<Series<Number, Number>> outputCurrents = buildSeries(Arrays
				.asList(PHASE_A_OUTPUT_NAME, PHASE_B_OUTPUT_NAME,
						PHASE_C_OUTPUT_NAME));
		List<Series<Number, Number>> inputPowers = buildSeries(Arrays.asList(
				PHASE_A_INPUT_NAME, PHASE_B_INPUT_NAME, PHASE_C_INPUT_NAME));
		List<Series<Number, Number>> outputPowers = buildSeries(Arrays.asList(
				PHASE_A_OUTPUT_NAME, PHASE_B_OUTPUT_NAME, PHASE_C_OUTPUT_NAME));
		List<Series<Number, Number>> inputVoltages = buildSeries(Arrays
				.asList(PHASE_A_INPUT_NAME, PHASE_B_INPUT_NAME,
						PHASE_C_INPUT_NAME));
		List<Series<Number, Number>> outputVoltages = buildSeries(Arrays
				.asList(PHASE_A_OUTPUT_NAME, PHASE_B_OUTPUT_NAME,
						PHASE_C_OUTPUT_NAME));

		// separando em 3 series correspondentes as fases.
		for (InputEnergy inputEnergy : inputEnergyList) {
			long x = getMinuteOfDay(inputEnergy.getLastUpdate());

			// Phase numbers 1 to 3 map to indexes 0 to 2; any other number throws
			// IndexOutOfBoundsException.
			inputCurrents.get(inputEnergy.getPhaseNumber() - 1).getData()
					.add(new XYChart.Data<Number, Number>(x, inputEnergy
							.getCurrent()));
			inputPowers.get(inputEnergy.getPhaseNumber() - 1).getData()
					.add(new XYChart.Data<Number, Number>(x, inputEnergy
							.getPotency()));
			inputVoltages.get(inputEnergy.getPhaseNumber() - 1).getData()
					.add(new XYChart.Data<Number, Number>(x, inputEnergy
							.getActualTension()));
		}

		for (OutputEnergy outputEnergy : outputEnergyList) {
			long x = getMinuteOfDay(outputEnergy.getLastUpdate());

			outputCurrents.get(outputEnergy.getPhaseNumber() - 1).getData()
					.add(new XYChart.Data<Number, Number>(x, outputEnergy
							.getCurrent()));
			outputPowers.get(outputEnergy.getPhaseNumber() - 1).getData()
					.add(new XYChart.Data<Number, Number>(x, outputEnergy
							.getPotency()));
			outputVoltages.get(outputEnergy.getPhaseNumber() - 1).getData()
					.add(new XYChart.Data<Number, Number>(x, outputEnergy
							.getActualTension()));
		}

		// montando os dados finais de cada chart
		currentSeries.addAll(inputCurrents);
		// The current and power charts each get up to six series (three input, three output),
		// while each voltage chart gets up to three.
		currentSeries.addAll(outputCurrents);
		powerSeries.addAll(inputPowers);
		powerSeries.addAll(outputPowers);
		inputVoltageSeries.addAll(inputVoltages);
		outputVoltageSeries.addAll(outputVoltages);

		addSeries(fxChartCurrent, currentSeries);
		addSeries(fxChartPower, powerSeries);
		addSeries(fxChartInputVoltage, inputVoltageSeries);
		addSeries(fxChartOutputVoltage, outputVoltageSeries);
	}

	private void addSeries(LineChart<Number, Number> chart,
			List<Series<Number, Number>> series) {
		for (Series<Number, Number> serie : series) {
			addSeries(chart, serie);
		}
	}

	private void addSeries(LineChart<Number, Number> chart,
			Series<Number, Number> serie) {
		// Empty series are skipped, so a phase with no readings does not appear in the legend.
		if (!serie.getData().isEmpty()) {
			chart.getData().add(serie);
		}
	}

	private void updateBounds(LineChart<Number, Number> chart, double minSize) {
		// These start values are only replaced when the chart has at least one point; a chart
		// without points keeps its bounds.
		double min = Double.MAX_VALUE;
		double max = Double.MIN_VALUE;

		for (Series<Number, Number> series : chart.getData()) {

			for (Data<Number, Number> data : series.getData()) {

				double current = data.getYValue().doubleValue();

				if (max < current) {
					max = current;
				}
				if (min > current) {
					min = current;
				}
			}
		}

		if (min > max) {
			return;
		}

		// definir o tickUnit de acordo com os valores
		double size = Math.max(max - min, minSize);

		NumberAxis yAxis = (NumberAxis) chart.getYAxis();

		yAxis.setUpperBound(max + 0.2 * size);
		yAxis.setLowerBound(min - 0.2 * size);
		yAxis.setTickUnit(size / 20);
	}

	/**
	 * Additions do not affect the charts.
	 */
	@Override
	public void added(Nobreak nobreak) {
	}

	@Override
	public void removed(Nobreak nobreakRemoved) {
		// Any non-null removed nobreak triggers this, not only the one being shown; null is
		// ignored.
		if (nobreakRemoved != null) {
			// Runs the field reset, the event and the dialog on the JavaFX application thread,
			// whatever thread calls removed.
			Platform.runLater(new Runnable() {

				@Override
				public void run() {

					logger.warn(String.format("Nobreak (%d) inexistente.",
							nobreakRemoved.getId()));

					// After this, current() returns null and a later date selection fails at
					// nobreak.getId(), which is handled as above.
					nobreak = null;

					fxAnchorPane.fireEvent(new HeaderEvent(HeaderEvent.MAPA));

					IModalDialog dialog = ModalDialogFactory.getInstance()
							.build(EnumDialogType.DIALOG_INFO);

					((DialogInfoController) dialog.getController())
							.setMessage("Nobreak removido por outro usuário.");

					dialog.showDialog(true);
				}
			});

		}
	}

	/**
	 * Updates do not reload the charts; only a new date selection or setModel does.
	 */
	@Override
	public void updated(Nobreak nobreak) {

	}

	@Override
	public Nobreak current() {
		// Returns null before setModel is called and after a removal notice.
		return nobreak;
	}
}
