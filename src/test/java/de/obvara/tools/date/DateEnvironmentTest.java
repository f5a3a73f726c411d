/*
 * Tests DateEnvironment as the source of the current time. today is midnight of now's date in the
 * system time zone. An environment put into ServiceLocator replaces the default, so
 * DateEnvironment.get() and TimeEnvironment.get() both return its fixed time until it is removed.
 */
package de.obvara.tools.date;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.tools.servicelocator.ServiceLocator;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Date;

import org.junit.jupiter.api.Test;

class DateEnvironmentTest {

	@Test
	void todayIsStartOfCurrentDay() {
		Date now = DateEnvironment.get().now();
		Date today = DateEnvironment.get().today();
		// today is never later than now, and it falls on the same local date.
		assertTrue(!today.after(now));
		assertEquals(LocalTime.MIDNIGHT,
				today.toInstant().atZone(ZoneId.systemDefault()).toLocalTime());
		assertEquals(DateTools.toLocalDate(now), DateTools.toLocalDate(today));
	}

	@Test
	void installedEnvironmentSetsTimeForAll() {
		Instant fixed = Instant.parse("2020-02-29T12:00:00Z");
		DateEnvironment configured = new DateEnvironment() {

			@Override
			public Date now() {
				return Date.from(fixed);
			}
		};
		ServiceLocator.get().put(DateEnvironment.class, configured);
		try {
			// TimeEnvironment takes its time from the installed DateEnvironment, so the fixed
			// instant shows through as an Instant.
			assertEquals(fixed, TimeEnvironment.get().now());
			assertEquals(LocalDate.ofInstant(fixed, ZoneId.systemDefault()),
					DateTools.toLocalDate(DateEnvironment.get().today()));
		} finally {
			ServiceLocator.get().remove(DateEnvironment.class);
		}
		// After removal the real clock is back, and it is later than the fixed instant.
		assertTrue(TimeEnvironment.get().now().isAfter(fixed));
	}
}
