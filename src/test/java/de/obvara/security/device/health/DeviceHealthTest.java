/*
 * Checks the device health model at three levels. First, how CommonDeviceHealth and
 * CommonDeviceProviderHealth turn enabled, licensed and state values into an actuator status
 * string. Second, how a ConcurrentHealthMonitor keeps only the outcome of its latest probe. Third,
 * how a device health contributor reports a device whose service goes down and comes back. The
 * last test polls the indicator instead of asserting once, because the reported state changes only
 * after the device's monitor has probed again.
 */
package de.obvara.security.device.health;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.bdr.signme.api.v2.SignMeApiV2Ext;
import de.obvara.security.device.EnumDeviceState;
import de.obvara.security.device.signme.device.SignMeDeviceProvider;
import de.obvara.security.manage.device.DeviceHealthContributor;
import de.obvara.tools.functor.Args;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.boot.actuate.health.Health;
import org.springframework.boot.actuate.health.HealthIndicator;

class DeviceHealthTest {

	/**
	 * Builds a health record from the three inputs; the state is stored by its id string, not as
	 * the enum.
	 */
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
		// Enabled and licensed gives UP for AVAILABLE and INUSE. An unavailable state or a missing
		// licence gives DOWN. A disabled device is OUT_OF_SERVICE even when it is available and
		// licensed.
		assertEquals("UP", health(true, true, EnumDeviceState.AVAILABLE).computeStatus());
		assertEquals("UP", health(true, true, EnumDeviceState.INUSE).computeStatus());
		assertEquals("DOWN", health(true, true, EnumDeviceState.UNAVAILABLE).computeStatus());
		assertEquals("DOWN", health(true, false, EnumDeviceState.AVAILABLE).computeStatus());
		assertEquals("OUT_OF_SERVICE", health(false, true, EnumDeviceState.AVAILABLE).computeStatus());
		// A new provider health counts as disabled, so it reports OUT_OF_SERVICE until
		// setEnabled(true).
		CommonDeviceProviderHealth provider = new CommonDeviceProviderHealth();
		assertEquals("OUT_OF_SERVICE", provider.computeStatus());
		provider.setEnabled(true);
		assertEquals("UP", provider.computeStatus());
	}

	@Test
	void monitorRecordsLastProbe() {
		// One-element array so the anonymous monitor can read a flag the test flips later; a plain
		// local would have to be effectively final.
		boolean[] fail = { true };
		ConcurrentHealthMonitor<String> monitor = new ConcurrentHealthMonitor<>() {
			@Override
			protected void monitor() {
				// A thrown exception records the probe as failed; only reaching success() records
				// it as healthy.
				if (fail[0]) {
					throw new IllegalStateException("service down");
				}
				success();
			}
		};
		// Before any probe has run, the monitor counts as healthy.
		assertTrue(monitor.isHealthy());
		monitor.probe();
		assertFalse(monitor.isHealthy());
		assertEquals("service down", monitor.getFailure().getMessage());
		fail[0] = false;
		// A later successful probe clears the stored failure, so only the most recent probe
		// decides health.
		monitor.probe();
		assertTrue(monitor.isHealthy());
		assertNull(monitor.getFailure());
	}

	/**
	 * The state of device <code>id</code> that 016's health contributor reports for
	 * <code>provider</code> once it is <code>state</code>, or the last state within 5 s.
	 */
	@SuppressWarnings("unchecked")
	private static Object awaitState(HealthIndicator indicator, String id, String state) throws InterruptedException {
		Object current = null;
		// Up to 50 reads 100 ms apart, about 5 s in all. The loop stops as soon as the expected
		// state appears; otherwise it returns the last state read, so a failing assertion shows
		// the actual value.
		for (int i = 0; i < 50 && !state.equals(current); i++) {
			Thread.sleep(100);
			// The details hold a "devices" map keyed by device id; each entry's own details carry
			// the "state".
			current = ((Map<String, Health>) indicator.health().getDetails().get("devices")).get(id).getDetails()
					.get("state");
		}
		return current;
	}

	@Test
	void signMeDeviceReportedUnavailableWhileItsServiceIsDown() throws Exception {
		SignMeApiV2Ext api = new SignMeApiV2Ext();
		api.addPartner("PARTNER", "app", "secret");
		SignMeDeviceProvider provider = new SignMeDeviceProvider();
		provider.init();
		// The healthMonitor entry gives the device a monitor with interval 1, and the
		// contributor's reported state follows that monitor.
		provider.createInstance(Args.createNamed("id", "health", "signMeApi", api, "partnerRole", "PARTNER",
				"partnerUser", "app", "partnerPassword", "secret", "healthMonitor", Args.createNamed("interval", 1)));
		HealthIndicator indicator = (HealthIndicator) new DeviceHealthContributor().getContributor(provider.getId());
		// the monitor probes the device's service (logging in first)
		assertEquals("available", awaitState(indicator, "health", "available"));
		// With the API down the next probe fails and the state turns unavailable; after
		// setDown(false) a later probe brings it back to available.
		api.setDown(true);
		assertEquals("unavailable", awaitState(indicator, "health", "unavailable"));
		api.setDown(false);
		assertEquals("available", awaitState(indicator, "health", "available"));
	}
}
