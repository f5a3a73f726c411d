package de.obvara.tools.date;

import de.obvara.tools.component.SingletonProvider;
import de.obvara.tools.servicelocator.ServiceLocator;

import java.time.Instant;

/**
 * The current time as {@link Instant}, taken from the {@link DateEnvironment} so both give the
 * same clock.
 */
@SingletonProvider
public class TimeEnvironment {

	/**
	 * Return the instance of the {@link TimeEnvironment} singleton.
	 */
	public static synchronized TimeEnvironment get() {
		return ServiceLocator.get().get(TimeEnvironment.class);
	}

	public TimeEnvironment() {
		super();
	}

	public Instant now() {
		return DateEnvironment.get().now().toInstant();
	}
}
