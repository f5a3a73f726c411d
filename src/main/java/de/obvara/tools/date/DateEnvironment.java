package de.obvara.tools.date;

import de.obvara.tools.component.SingletonProvider;
import de.obvara.tools.servicelocator.ServiceLocator;

import java.util.Calendar;
import java.util.Date;

/**
 * The process-wide source of the current date. Code asks here instead of the system clock, so a
 * subclass installed in its place (for example one corrected by a time server) sets the time for
 * all of it. This one uses the system clock.
 */
@SingletonProvider
public class DateEnvironment {

	/**
	 * Return the instance of the {@link DateEnvironment} singleton.
	 */
	public static synchronized DateEnvironment get() {
		return ServiceLocator.get().get(DateEnvironment.class);
	}

	public DateEnvironment() {
		super();
	}

	/**
	 * The current date and time.
	 */
	public Date now() {
		return new Date(System.currentTimeMillis());
	}

	/**
	 * The start (00:00:00.000, default time zone) of the current day.
	 */
	public Date today() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(now());
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}
}
