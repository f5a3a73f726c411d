package de.obvara.tools.license;

import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;

/**
 * The unit of a licence property value. A value with {@link #PER_MINUTE} is a quota that is
 * available again in each clock minute; {@link #NONE} is a plain value (a count that never resets,
 * a flag, a limit).
 */
public enum LicensePropertyUnit {

	NONE("none", null),

	PER_MINUTE("minute", ChronoUnit.MINUTES);

	/**
	 * The unit whose id is <code>id</code> (case ignored); an empty or null id is {@link #NONE}.
	 */
	static public LicensePropertyUnit lookup(String id) {
		if (id == null || id.isBlank()) {
			return NONE;
		}
		for (LicensePropertyUnit unit : values()) {
			if (unit.id.equalsIgnoreCase(id.trim())) {
				return unit;
			}
		}
		throw new LicenseException("unknown licence property unit '" + id + "'");
	}

	private final String id;

	private final ChronoUnit period;

	private LicensePropertyUnit(String id, ChronoUnit period) {
		this.id = id;
		this.period = period;
	}

	public String getId() {
		return id;
	}

	/**
	 * The start of the period <code>now</code> lies in, or null for a unit without periods.
	 */
	Instant getPeriodStart(Instant now) {
		return period == null ? null : now.truncatedTo(period);
	}

	/**
	 * The start of the period after the one <code>now</code> lies in, or null for a unit without
	 * periods.
	 */
	Instant getPeriodEnd(Instant now) {
		return period == null ? null : getPeriodStart(now).plus(Duration.of(1, period));
	}
}
