package eu.schudt.javafx.controls.calendar;

import java.text.DateFormat;
import java.text.ParseException;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.Locale;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.layout.HBox;
import javafx.util.StringConverter;

/**
 * Stand-in for the third-party calendar DatePicker, which no registry serves. Only the members the
 * manager calls exist; the work is done by JavaFX's own {@link javafx.scene.control.DatePicker}.
 * The selected date is kept as a {@link Date} at the start of the chosen day.
 */
public class DatePicker extends HBox {

	private final javafx.scene.control.DatePicker picker = new javafx.scene.control.DatePicker();
	private final ObjectProperty<Date> selectedDate = new SimpleObjectProperty<Date>(this, "selectedDate");
	private final CalendarView calendarView = new CalendarView(picker);
	private DateFormat dateFormat;
	private Locale locale = Locale.getDefault();

	public DatePicker() {
		getChildren().add(picker);
		picker.setConverter(new StringConverter<LocalDate>() {
			@Override
			public String toString(LocalDate date) {
				return date == null ? "" : getFormat().format(toDate(date));
			}

			@Override
			public LocalDate fromString(String text) {
				if (text == null || text.trim().isEmpty()) {
					return null;
				}
				try {
					return toLocalDate(getFormat().parse(text.trim()));
				} catch (ParseException e) {
					throw new IllegalArgumentException(e);
				}
			}
		});
		picker.valueProperty().addListener((o, oldValue, newValue) -> selectedDate.set(newValue == null ? null : toDate(newValue)));
		selectedDate.addListener((o, oldValue, newValue) -> picker.setValue(newValue == null ? null : toLocalDate(newValue)));
	}

	public ObjectProperty<Date> selectedDateProperty() {
		return selectedDate;
	}

	/**
	 * Selects the day of the given date; choosing the day already selected changes nothing.
	 */
	public void setSelectedDate(Date date) {
		picker.setValue(date == null ? null : toLocalDate(date));
	}

	public void setPromptText(String text) {
		picker.setPromptText(text);
	}

	/**
	 * Used for the text when no date format is set; JavaFX's popup follows the default locale.
	 */
	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	public void setDateFormat(DateFormat dateFormat) {
		this.dateFormat = dateFormat;
	}

	public CalendarView getCalendarView() {
		return calendarView;
	}

	private DateFormat getFormat() {
		return dateFormat != null ? dateFormat : DateFormat.getDateInstance(DateFormat.SHORT, locale);
	}

	private static Date toDate(LocalDate date) {
		return Date.from(date.atStartOfDay(ZoneId.systemDefault()).toInstant());
	}

	private static LocalDate toLocalDate(Date date) {
		return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
	}
}
