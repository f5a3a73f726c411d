package de.obvara.security.device.health;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.security.device.EnumDeviceState;

import org.junit.jupiter.api.Test;

class DeviceHealthTest {

	private static CommonDeviceHealth health(boolean enabled, boolean licensed,
			EnumDeviceState state) {
		CommonDeviceHealth health = new CommonDeviceHealth();
		health.setEnabled(enabled);
		health.setLicensed(licensed);
		health.setState(state.getId());
		return health;
	}

	@Test
	void deviceStatus() {
		assertEquals("UP", health(true, true, EnumDeviceState.AVAILABLE).computeStatus());
		assertEquals("UP", health(true, true, EnumDeviceState.INUSE).computeStatus());
		assertEquals("DOWN", health(true, true, EnumDeviceState.UNAVAILABLE).computeStatus());
		assertEquals("DOWN", health(true, false, EnumDeviceState.AVAILABLE).computeStatus());
		assertEquals("OUT_OF_SERVICE", health(false, true, EnumDeviceState.AVAILABLE).computeStatus());
		CommonDeviceProviderHealth provider = new CommonDeviceProviderHealth();
		assertEquals("OUT_OF_SERVICE", provider.computeStatus());
		provider.setEnabled(true);
		assertEquals("UP", provider.computeStatus());
	}

	@Test
	void monitorRecordsLastProbe() {
		boolean[] fail = { true };
		ConcurrentHealthMonitor<String> monitor = new ConcurrentHealthMonitor<>() {
			@Override
			protected void monitor() {
				if (fail[0]) {
					throw new IllegalStateException("service down");
				}
				success();
			}
		};
		assertTrue(monitor.isHealthy());
		monitor.probe();
		assertFalse(monitor.isHealthy());
		assertEquals("service down", monitor.getFailure().getMessage());
		fail[0] = false;
		monitor.probe();
		assertTrue(monitor.isHealthy());
		assertNull(monitor.getFailure());
	}
}
