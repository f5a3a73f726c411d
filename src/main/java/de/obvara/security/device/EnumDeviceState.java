package de.obvara.security.device;

/**
 * The state of a device as shown to users and health checks.
 */
public enum EnumDeviceState {

	/** The device can be used. */
	AVAILABLE,

	/** The device is present but used exclusively by someone else. */
	INUSE,

	/** The device is broken or misconfigured. */
	INVALID,

	/** The device is not reachable (no card, service down, not started). */
	UNAVAILABLE;

	/**
	 * The id of the state as reported by health checks, the lower case name (for example
	 * "available").
	 */
	public String getId() {
		return name().toLowerCase(java.util.Locale.ROOT);
	}

	/**
	 * true for {@link #UNAVAILABLE}.
	 */
	public boolean isUnavailable() {
		return this == UNAVAILABLE;
	}

	/**
	 * A short readable label, for example "in use".
	 */
	public String getLabel() {
		return this == INUSE ? "in use" : getId();
	}
}
