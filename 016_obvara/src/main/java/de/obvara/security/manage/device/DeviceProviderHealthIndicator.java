/*
 * Reports a device provider's health from every device it lists plus its own health object, if it
 * has one. Each device is checked with a DeviceHealthIndicator, and the results are nested under a
 * "devices" detail keyed by device id. The overall status starts UP and drops to DOWN if any
 * device or the provider reports DOWN.
 */
package de.obvara.security.manage.device;

import de.obvara.manage.health.IHealthObject;
import de.obvara.manage.health.IHealthSupport;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.IDeviceProvider;
import de.obvara.spring.actuator.health.common.CommonHealthIndicator;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.springframework.boot.actuate.health.Health;
import org.springframework.boot.actuate.health.Status;

public class DeviceProviderHealthIndicator extends CommonHealthIndicator {

	private final IDeviceProvider deviceProvider;

	public DeviceProviderHealthIndicator(IDeviceProvider deviceProvider) {
		this.deviceProvider = deviceProvider;
	}

	@Override
	protected void doHealthCheck(Health.Builder builder) throws Exception {
		Status status = Status.UP;
		Iterator<IDevice> itDevices = deviceProvider.listDevices(null);
		Map<String, Object> devices = new HashMap<>();
		while (itDevices.hasNext()) {
			IDevice device = itDevices.next();
			Health deviceHealth = new DeviceHealthIndicator(device).health();
			// Devices sharing an id overwrite each other in the map, so only the last one's health
			// is shown, though an earlier DOWN still counts toward the status.
			devices.put(device.getId(), deviceHealth);
			// Only DOWN propagates; for example, devices reporting UP and UNKNOWN leave the
			// overall status UP.
			if (Status.DOWN.equals(deviceHealth.getStatus())) {
				status = Status.DOWN;
			}
		}
		builder.withDetail("devices", devices);
		if (deviceProvider instanceof IHealthSupport) {
			IHealthObject health = ((IHealthSupport) deviceProvider).getHealth();
			builder.withDetails(toMap(health));
			// The computed code is wrapped in a Status so it can be compared by equality with
			// Status.DOWN.
			Status providerStatus = new Status(health.computeStatus());
			if (Status.DOWN.equals(providerStatus)) {
				status = Status.DOWN;
			}
		} else {
			Map<String, Object> details = new HashMap<>();
			details.put("id", deviceProvider.getId());
			details.put("type", deviceProvider.getClass().getName());
			builder.withDetails(details);
		}
		// The status is set once, after all details, combining the device loop and the provider
		// check.
		builder.status(status);
	}
}
