/*
 * Reports the health of a single device. A device that implements IHealthSupport supplies its own
 * details and status. Any other device is reported UP with only its id and implementation class
 * name.
 */
package de.obvara.security.manage.device;

import de.obvara.manage.health.IHealthObject;
import de.obvara.manage.health.IHealthSupport;
import de.obvara.security.device.IDevice;
import de.obvara.spring.actuator.health.common.CommonHealthIndicator;

import java.util.HashMap;
import java.util.Map;

import org.springframework.boot.actuate.health.Health;

public class DeviceHealthIndicator extends CommonHealthIndicator {

	private final IDevice device;

	public DeviceHealthIndicator(IDevice device) {
		this.device = device;
	}

	@Override
	protected void doHealthCheck(Health.Builder builder) throws Exception {
		if (device instanceof IHealthSupport) {
			IHealthObject health = ((IHealthSupport) device).getHealth();
			builder.withDetails(toMap(health));
			// The status is whatever the device's health object computes, so it can be DOWN.
			builder.status(health.computeStatus());
		} else {
			Map<String, Object> details = new HashMap<>();
			details.put("id", device.getId());
			details.put("type", device.getClass().getName());
			builder.withDetails(details);

			// Without health support there is nothing to check, so the device counts as UP.
			builder.up();
		}
	}
}
