/*
 * Exposes each device provider in the global registry as a child health contributor named by the
 * provider id. Nothing is cached: lookup by name and iteration both query
 * DeviceProviderRegistry.get() at call time. Every child is a fresh DeviceProviderHealthIndicator
 * built through adapt.
 */
package de.obvara.security.manage.device;

import de.obvara.security.device.DeviceProviderRegistry;
import de.obvara.security.device.IDeviceProvider;

import java.util.Iterator;

import org.springframework.boot.actuate.health.CompositeHealthContributor;
import org.springframework.boot.actuate.health.HealthContributor;
import org.springframework.boot.actuate.health.NamedContributor;

public class DeviceHealthContributor implements CompositeHealthContributor {

	/**
	 * A subclass can override this to wrap providers in another indicator, since lookup and
	 * iteration both go through it.
	 */
	protected HealthContributor adapt(IDeviceProvider value) {
		return new DeviceProviderHealthIndicator(value);
	}

	@Override
	public HealthContributor getContributor(String name) {
		for (IDeviceProvider deviceProvider : DeviceProviderRegistry.get().getDeviceProviders()) {
			// The first provider whose id matches wins, so with duplicate ids the later ones
			// cannot be reached by name, though iteration still lists them.
			if (deviceProvider.getId().equals(name)) {
				return adapt(deviceProvider);
			}
		}
		// An unknown name yields null rather than an exception.
		return null;
	}

	@Override
	public Iterator<NamedContributor<HealthContributor>> iterator() {
		Iterator<IDeviceProvider<?>> iterator = DeviceProviderRegistry.get().getDeviceProviders().iterator();
		return new Iterator<NamedContributor<HealthContributor>>() {
			@Override
			public boolean hasNext() {
				return iterator.hasNext();
			}

			@Override
			public NamedContributor<HealthContributor> next() {
				IDeviceProvider provider = iterator.next();
				// Each call builds a new indicator, so no wrapper is shared between iterations.
				return NamedContributor.of(provider.getId(), adapt(provider));
			}

		};
	}

}
