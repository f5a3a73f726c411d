/*
 * Reports a device provider's status from its enabled flag alone, reusing the status strings of
 * CommonDeviceHealth; id and type are only carried along.
 */
package de.obvara.security.device.health;

import de.obvara.manage.health.IHealthObject;

/**
 * The health of a device provider: UP when enabled, OUT_OF_SERVICE when disabled.
 */
public class CommonDeviceProviderHealth implements IHealthObject {

	private boolean enabled;

	private String id;

	private String type;

	@Override
	public String computeStatus() {
		// No state or licence is consulted, so an enabled provider is UP whatever its devices
		// report.
		return isEnabled() ? CommonDeviceHealth.STATUS_UP
				: CommonDeviceHealth.STATUS_OUT_OF_SERVICE;
	}

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setType(String type) {
		this.type = type;
	}
}
