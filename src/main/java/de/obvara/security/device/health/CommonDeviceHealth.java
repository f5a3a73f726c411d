/*
 * Carries a device snapshot filled through setters and derives a health status string from it in
 * computeStatus. The order of checks decides the result: enabled is tested first, so a device that
 * is both disabled and unlicensed reports OUT_OF_SERVICE, not DOWN.
 */
package de.obvara.security.device.health;

import de.obvara.manage.health.IHealthObject;
import de.obvara.security.device.EnumDeviceState;

/**
 * The health of a device: enabled, licensed and its state. A device is UP when it is enabled,
 * licensed and available (or in use), OUT_OF_SERVICE when disabled, else DOWN.
 */
public class CommonDeviceHealth implements IHealthObject {

	public static final String STATUS_UP = "UP";

	public static final String STATUS_DOWN = "DOWN";

	public static final String STATUS_OUT_OF_SERVICE = "OUT_OF_SERVICE";

	private boolean enabled;

	private String id;

	private boolean licensed;

	private String state;

	private String stateReason;

	private String type;

	@Override
	public String computeStatus() {
		if (!isEnabled()) {
			return STATUS_OUT_OF_SERVICE;
		}
		if (!isLicensed()) {
			return STATUS_DOWN;
		}
		// The state is compared by its string id with the constant on the left, so a null state
		// gives DOWN rather than an exception. Any id other than these two also gives DOWN.
		if (EnumDeviceState.AVAILABLE.getId().equals(state)
				|| EnumDeviceState.INUSE.getId().equals(state)) {
			return STATUS_UP;
		}
		return STATUS_DOWN;
	}

	public String getId() {
		return id;
	}

	public String getState() {
		return state;
	}

	public String getStateReason() {
		return stateReason;
	}

	public String getType() {
		return type;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isLicensed() {
		return licensed;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLicensed(boolean licensed) {
		this.licensed = licensed;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setStateReason(String stateReason) {
		this.stateReason = stateReason;
	}

	public void setType(String type) {
		this.type = type;
	}
}
