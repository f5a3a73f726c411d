package de.obvara.tools.date;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

/**
 * Conversions between {@link Date} and java.time.
 */
public class DateTools {

	/**
	 * The calendar day of date in the default time zone; null gives null.
	 */
	static public LocalDate toLocalDate(Date date) {
		if (date == null) {
			return null;
		}
		return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
	}

	private DateTools() {
	}
}
