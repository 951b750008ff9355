package eu.schudt.javafx.controls.calendar;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

/**
 * Stand-in for the calendar popup settings of the third-party DatePicker, applied to the popup of
 * JavaFX's own DatePicker.
 */
public class CalendarView {

	private final javafx.scene.control.DatePicker picker;
	/** JavaFX's popup has no today button, so this text is kept but not shown. */
	private final StringProperty todayButtonText = new SimpleStringProperty(this, "todayButtonText");

	CalendarView(javafx.scene.control.DatePicker picker) {
		this.picker = picker;
	}

	public StringProperty todayButtonTextProperty() {
		return todayButtonText;
	}

	public void setShowWeeks(boolean showWeeks) {
		picker.setShowWeekNumbers(showWeeks);
	}
}
