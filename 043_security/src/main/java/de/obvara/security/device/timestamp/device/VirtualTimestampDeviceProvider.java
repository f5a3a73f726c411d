/*
 * Gathers devices for timestamping by borrowing them from other providers. On each device update
 * it asks the global registry for every provider and keeps those with at least one application
 * descriptor whose type is exactly ITimestampCreator. Then it registers each device those
 * providers list into this provider as well. The provider list is rebuilt on every update, so
 * providers registered later are picked up the next time updateDevices runs.
 */
package de.obvara.security.device.timestamp.device;

import de.obvara.security.app.ISecurityApplicationDescriptor;
import de.obvara.security.app.timestamp.ITimestampCreator;
import de.obvara.security.device.DeviceProviderRegistry;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.IDeviceProvider;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.security.device.common.CommonDeviceProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.annotation.PostConstruct;

public class VirtualTimestampDeviceProvider extends
		CommonDeviceProvider<CommonDevice<?>> {

	protected List<IDeviceProvider<?>> getDeviceProviders() {
		List<IDeviceProvider<?>> result = new ArrayList<IDeviceProvider<?>>();
		List<IDeviceProvider<?>> providers = DeviceProviderRegistry.get()
				.getDeviceProviders();
		for (IDeviceProvider provider : providers) {
			Iterator<ISecurityApplicationDescriptor<?>> descriptors = provider
					.listSecurityApplicationDescriptors();
			while (descriptors.hasNext()) {
				ISecurityApplicationDescriptor<?> descriptor = descriptors
						.next();
				// The match compares Class objects by identity, so a descriptor typed with a
				// subtype of ITimestampCreator does not qualify; break adds each provider at most
				// once even if several descriptors match.
				if (descriptor.getType() == ITimestampCreator.class) {
					result.add(provider);
					break;
				}
			}
		}
		return result;
	}

	@PostConstruct
	@Override
	public void init() {
		super.init();
		DeviceProviderRegistry.get().registerDeviceProvider(this);
	}

	@Override
	protected void updateDevices() {
		// The base update runs first; the borrowed devices are registered after it.
		super.updateDevices();
		List<IDeviceProvider<?>> providers = getDeviceProviders();
		for (IDeviceProvider<?> provider : providers) {
			Iterator<IDevice> devices = (Iterator<IDevice>) provider
					.listDevices(null);
			while (devices.hasNext()) {
				// The cast requires every device from a matching provider to be a CommonDevice;
				// any other device type throws ClassCastException and ends the update.
				CommonDevice device = (CommonDevice) devices.next();
				// The device object owned by the other provider is registered here as it is, so
				// both providers refer to the same instance.
				basicRegisterDevice(device);
			}
		}
	}
}
