/*
 * Merges many device providers into one. Devices and security application descriptors from each
 * registered provider are concatenated, highest priority first, and a lookup by provider id
 * returns the first match. Attribute-change events from each child are forwarded to this
 * provider's own listeners through one shared listener object. Reads and structural checks of the
 * provider list are guarded by the inherited lock, and a second lock is held only around the
 * actual add, remove or clear. Readers copy the list under the lock and call the children outside
 * it.
 */
package de.obvara.security.device.common;

import de.obvara.security.app.ISecurityApplicationDescriptor;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.IDeviceFilter;
import de.obvara.security.device.IDeviceProvider;
import de.obvara.security.device.IDeviceProviderRegistry;
import de.obvara.tools.collection.IterableTools;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * A {@link IDeviceProvider} combining the devices of all registered
 * {@link IDeviceProvider} instances.
 * 
 */
public class CompositeDeviceProvider<T extends IDevice<?>> extends
		AbstractDeviceProvider<T> implements IDeviceProviderRegistry,
		IFactory<T> {

	/**
	 * Re-sorted by descending priority after each registration; that order decides listing order
	 * and which provider wins in lookupDeviceProvider.
	 */
	private final List<IDeviceProvider<?>> deviceProviders = new ArrayList<>();

	/**
	 * A single shared instance, so the same object can later be removed from each child; it
	 * re-fires each child event as this provider's own.
	 */
	private final INotificationListener<AttributeChangedEvent> listenAttributeChange = new INotificationListener<AttributeChangedEvent>() {
		public void handleEvent(AttributeChangedEvent event) {
			onAttributeChange(event);
		}
	};

	private final Object DEVICE_PROVIDER_WRITELOCK = new Object();

	/**
	 * Construct a CompositeDeviceProvider instance.
	 * 
	 */
	public CompositeDeviceProvider() {
		// The default id is the literal "composite".
		this("composite");
	}

	/**
	 * Construct a CompositeDeviceProvider instance.
	 * 
	 */
	public CompositeDeviceProvider(String id) {
		setId(id);
	}

	@Override
	protected void addNotificationDependencies() {
		super.addNotificationDependencies();
		// Attaches the forwarding listener to every child registered at this moment, iterating
		// over a copy of the list.
		final List<IDeviceProvider> tempProviders = new ArrayList(deviceProviders);
		for (final IDeviceProvider deviceProvider : tempProviders) {
			deviceProvider.addNotificationListener(
					AttributeChangedEvent.ID,
					listenAttributeChange);
		}
	}

	@Override
	public void clear() {
		// Detaches the forwarding listener from each child before dropping it, so cleared
		// providers stop feeding events into this one.
		synchronized (lock) {
			for (final IDeviceProvider deviceProvider : deviceProviders) {
				deviceProvider.removeNotificationListener(
						AttributeChangedEvent.ID,
						listenAttributeChange);
			}
			synchronized (DEVICE_PROVIDER_WRITELOCK) {
				deviceProviders.clear();
			}
		}
	}

	/**
	 * @see IFactory#createInstance(IArgs)
	 */
	@Override
	public T createInstance(IArgs args) throws ObjectCreationException {
		// The id argument is required; without it, creation fails before any device is searched.
		String id = ArgTools.getString(args, "id", null);
		if (id == null) {
			throw new ObjectCreationException("Missing argument id");
		}
		return (T) DeviceTools.lookupDevice(this, id);
	}

	public List<IDeviceProvider<?>> getDeviceProviders() {
		synchronized (lock) {
			return new ArrayList(deviceProviders);
		}
	}

	public Class getResultType() {
		return IDevice.class;
	}

	@Override
	public Iterator<T> listDevices(final IDeviceFilter filter) {
		List<T> items = new ArrayList<>();
		final List<IDeviceProvider> tempProviders;
		synchronized (lock) {
			// Snapshot taken under the lock, then the children are queried without holding it, so
			// registration can proceed while devices are listed.
			tempProviders = new ArrayList(deviceProviders);
		}
		for (final IDeviceProvider<T> deviceProvider : tempProviders) {
			// Devices are appended provider by provider in priority order; each child applies the
			// filter itself.
			for (T item : IterableTools.in(deviceProvider.listDevices(filter))) {
				items.add(item);
			}
		}
		return items.iterator();
	}

	@Override
	public Iterator<ISecurityApplicationDescriptor> listSecurityApplicationDescriptors() {
		List<ISecurityApplicationDescriptor> items = new ArrayList<>();
		final List<IDeviceProvider> tempProviders;
		synchronized (lock) {
			tempProviders = new ArrayList(deviceProviders);
		}
		for (final IDeviceProvider<IDevice<?>> deviceProvider : tempProviders) {
			Iterator<ISecurityApplicationDescriptor> it = deviceProvider
					.listSecurityApplicationDescriptors();
			while (it.hasNext()) {
				ISecurityApplicationDescriptor descriptor = it.next();
				items.add(descriptor);
			}
		}
		return items.iterator();
	}

	public IDeviceProvider lookupDeviceProvider(String id) {
		final List<IDeviceProvider> tempProviders;
		synchronized (lock) {
			tempProviders = new ArrayList(deviceProviders);
		}
		for (final IDeviceProvider deviceProvider : tempProviders) {
			// The first provider in priority order with an equal id wins; null is returned when
			// none matches.
			if (id.equals(deviceProvider.getId())) {
				return deviceProvider;
			}
		}
		return null;
	}

	protected void onAttributeChange(AttributeChangedEvent event) {
		triggerEvent(event);
	}

	/**
	 *
	 * @see de.obvara.security.device.IDeviceProviderRegistry#registerDeviceProvider(de.obvara.security.device.IDeviceProvider)
	 */
	public void registerDeviceProvider(final IDeviceProvider deviceProvider) {
		synchronized (lock) {
			// Registering the same provider twice, judged by equals, is ignored.
			if (!deviceProviders.contains(deviceProvider)) {
				synchronized (DEVICE_PROVIDER_WRITELOCK) {
					deviceProviders.add(deviceProvider);
				}
				// The forwarding listener is attached only while this provider has listeners of
				// its own, in line with the add and remove notification dependency hooks.
				if (!getEventDispatcher().isEmpty()) {
					deviceProvider
							.addNotificationListener(
									AttributeChangedEvent.ID,
									listenAttributeChange);
				}
				// Sorted on every new registration so the list stays in priority order.
				sortDeviceProvidersByPriority();
			}
		}
	}

	@Override
	protected void removeNotificationDependencies() {
		super.removeNotificationDependencies();
		final List<IDeviceProvider> tempProviders = new ArrayList(deviceProviders);
		for (final IDeviceProvider deviceProvider : tempProviders) {
			deviceProvider.removeNotificationListener(
					AttributeChangedEvent.ID,
					listenAttributeChange);
		}
	}

	private void sortDeviceProvidersByPriority() {
		if (deviceProviders.size() < 2) {
			return;
		}

		Collections.sort(deviceProviders, new Comparator<IDeviceProvider>() {
			@Override
			public int compare(IDeviceProvider o1, IDeviceProvider o2) {
				// Providers that are not CommonDeviceProvider count as priority 0.
				int p1 = 0;
				int p2 = 0;
				if (o1 instanceof CommonDeviceProvider) {
					p1 = ((CommonDeviceProvider) o1).getPriority();
				}
				if (o2 instanceof CommonDeviceProvider) {
					p2 = ((CommonDeviceProvider) o2).getPriority();
				}

				// The negated compare gives descending order: priorities 5, 0 (a plain provider)
				// and 10 sort to 10, 5, 0. Collections.sort is stable, so equal priorities keep
				// registration order.
				return -1 * Integer.compare(p1, p2);
			}
		});
	}

	/**
	 *
	 * @see de.obvara.security.device.IDeviceProviderRegistry#unregisterDeviceProvider(de.obvara.security.device.IDeviceProvider)
	 */
	public void unregisterDeviceProvider(final IDeviceProvider deviceProvider) {
		synchronized (lock) {
			// The listener is removed even if the provider was never registered, and the list
			// removal then finds nothing.
			deviceProvider.removeNotificationListener(
					AttributeChangedEvent.ID,
					listenAttributeChange);
			synchronized (DEVICE_PROVIDER_WRITELOCK) {
				deviceProviders.remove(deviceProvider);
			}
		}
	}
}
