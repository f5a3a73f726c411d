/*
 * Resolves the customer name and service for an operation in three tiers: the call args, then the
 * AisDevice stored under "device", then the environment.
 */
package de.obvara.security.device.ais.device;

import com.dorvovex.ais.service.IDigitalSignatureService;

import de.obvara.security.device.ais.common.AisEnvironment;
import de.obvara.tools.functor.IArgs;

public abstract class AisDeviceTools {

	public static String getCustomerName(IArgs args) {
		String customerName = AisDeviceProvider.getCustomerName(args);
		if (customerName == null) {
			// Reached only when the args lack the value, and then a "device" entry must be
			// present, or the lookup dereferences null.
			customerName = getDevice(args).getCustomerName();
			if (customerName == null) {
				customerName = AisEnvironment.get().getCustomerName();
			}
		}
		return customerName;
	}

	public static AisDevice getDevice(IArgs args) {
		// Any non-null value that is not an AisDevice fails the cast.
		return (AisDevice) args.get("device");
	}

	public static IDigitalSignatureService getService(IArgs args) {
		IDigitalSignatureService service = AisDeviceProvider.getService(args);
		if (service == null) {
			// An explicit service or nested service args in the call always win over the device's
			// stored service.
			service = getDevice(args).getService();
			if (service == null) {
				service = AisEnvironment.get().getClient();
			}
		}
		return service;
	}

	private AisDeviceTools() {
		// utility
	}

}
