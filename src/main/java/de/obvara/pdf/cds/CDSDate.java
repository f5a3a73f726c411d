/*
 * Wraps a COS string holding a PDF date and converts between it and Java time types. Creating from
 * a Date or Instant formats the moment in the JVM default zone through toString(Calendar); reading
 * goes through toCalendar, and toDate turns its parse failures into null. Wrapping a COS string
 * checks nothing, so toDate may yield null for it.
 */
package de.obvara.pdf.cds;

import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSString;

import java.text.ParseException;
import java.time.Instant;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * A PDF date string: D:YYYYMMDDHHmmSSOHH'mm'.
 */
public class CDSDate {

	static public CDSDate createFrom(Date date) {
		return createFrom(date.toInstant());
	}

	static public CDSDate createFrom(Instant instant) {
		// The calendar uses the default zone so that the written local time and its offset agree.
		Calendar calendar = new GregorianCalendar(TimeZone.getDefault());
		calendar.setTimeInMillis(instant.toEpochMilli());
		return new CDSDate(COSString.create(toString(calendar)));
	}

	/**
	 * The date of a COS string, null for anything else.
	 */
	static public CDSDate createFromCos(COSObject object) {
		if (object == null || object.asString() == null) {
			return null;
		}
		return new CDSDate(object.asString());
	}

	static public CDSDate createNow() {
		return createFrom(Instant.now());
	}

	/**
	 * Parse a PDF date; the parts after the year are optional, a missing zone means UTC.
	 */
	static public Calendar toCalendar(String text) throws ParseException {
		if (text == null) {
			throw new ParseException("no date", 0);
		}
		String s = text.trim();
		if (s.startsWith("D:")) {
			s = s.substring(2);
		}
		try {
			// Only the year is required; a shorter string throws here and surfaces as the
			// ParseException below.
			int year = Integer.parseInt(s.substring(0, 4));
			// Missing month and day fall back to 1 and missing time fields to 0, because part
			// returns the default when two characters are not present.
			int month = part(s, 4, 1);
			int day = part(s, 6, 1);
			int hour = part(s, 8, 0);
			int minute = part(s, 10, 0);
			int second = part(s, 12, 0);
			TimeZone zone = TimeZone.getTimeZone("UTC");
			// The zone part starts at index 14; 'Z' or any other character keeps UTC. Example: a
			// zone part +05'30' gives rest 0530, zh 5, zm 30 and zone GMT+05:30.
			if (s.length() > 14) {
				char sign = s.charAt(14);
				if (sign == '+' || sign == '-') {
					String rest = s.substring(15).replace("'", "");
					int zh = rest.length() >= 2 ? Integer.parseInt(rest.substring(0, 2)) : 0;
					int zm = rest.length() >= 4 ? Integer.parseInt(rest.substring(2, 4)) : 0;
					zone = TimeZone.getTimeZone(String.format("GMT%c%02d:%02d", sign, zh, zm));
				}
			}
			Calendar calendar = new GregorianCalendar(zone);
			// Clearing resets milliseconds and other fields, so the result depends only on the
			// parsed parts.
			calendar.clear();
			calendar.set(year, month - 1, day, hour, minute, second);
			return calendar;
		} catch (RuntimeException e) {
			throw new ParseException("invalid date " + text, 0);
		}
	}

	static private int part(String s, int offset, int defaultValue) {
		if (s.length() < offset + 2) {
			return defaultValue;
		}
		return Integer.parseInt(s.substring(offset, offset + 2));
	}

	static public String toString(Calendar calendar) {
		// The offset includes daylight saving time. Example: -18000000 ms is 300 minutes, written
		// -05'00'; an offset of zero is written Z.
		int offset = calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
		char sign = offset < 0 ? '-' : '+';
		int minutes = Math.abs(offset) / 60000;
		String zone = offset == 0 ? "Z" : String.format("%c%02d'%02d'", sign, minutes / 60, minutes % 60);
		return String.format("D:%04d%02d%02d%02d%02d%02d%s", calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),
				calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND), zone);
	}

	private final COSString string;

	protected CDSDate(COSString string) {
		this.string = string;
	}

	public COSObject cosGetObject() {
		return string;
	}

	public String stringValue() {
		return string.stringValue();
	}

	/**
	 * The date, or null if the string is no valid date.
	 */
	public Date toDate() {
		try {
			return toCalendar(stringValue()).getTime();
		} catch (ParseException e) {
			return null;
		}
	}

	@Override
	public String toString() {
		return stringValue();
	}
}
