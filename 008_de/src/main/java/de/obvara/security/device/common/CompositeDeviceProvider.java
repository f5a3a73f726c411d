package de.obvara.security.device.common;

import de.obvara.security.device.IDevice;
import de.obvara.security.device.IDeviceFilter;
import de.obvara.security.device.IDeviceProvider;
import de.obvara.security.device.IDeviceProviderRegistry;
import de.obvara.tools.collection.IterableTools;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * An implementation of {@link IDeviceProvider} based on a set of other
 * {@link IDeviceProvider} objects.
 * <p>
 * The devices are combined in the order of the providers' priority, highest
 * first. You can choose to return only the first set of non empty devices
 * found or to build a accumulation of all non empty sources of devices by
 * setting {@link #setAccumulate(boolean)}.
 */
public class CompositeDeviceProvider extends CommonDeviceProvider implements
		IDeviceProviderRegistry {
	/**
	 * Sorted by priority, highest first, after every register and unregister. basicListDevices
	 * depends on this order.
	 */
	private final List<IDeviceProvider> deviceProviders;

	private boolean accumulate;

	/**
	 * Number of listeners registered on this composite. Child providers carry the forwarding
	 * listener only while this is above zero.
	 */
	private int listenerCount;

	/**
	 * One shared listener forwards attribute changes from every child provider as events of this
	 * composite.
	 */
	private final INotificationListener listenAttributeChange = new INotificationListener() {
		public void handleEvent(Event event) {
			onAttributeChange((AttributeChangedEvent) event);
		}
	};

	public CompositeDeviceProvider() {
		super();

		deviceProviders = new ArrayList<IDeviceProvider>();
		accumulate = false;
		listenerCount = 0;
	}

	public CompositeDeviceProvider(String id) {
		super(id);

		deviceProviders = new ArrayList<IDeviceProvider>();
		accumulate = false;
		listenerCount = 0;
	}

	@Override
	public synchronized void addNotificationListener(EventType eventType,
			INotificationListener listener) {
		super.addNotificationListener(eventType, listener);

		// Only the first listener subscribes to the children; later ones just raise the count
		// because the children are already hooked.
		if (listenerCount == 0) {
			Iterator<IDeviceProvider> it = deviceProviders.iterator();
			while (it.hasNext()) {
				IDeviceProvider deviceProvider = it.next();
				deviceProvider.addNotificationListener(
						AttributeChangedEvent.ID, listenAttributeChange);
			}
		}
		listenerCount++;
	}

	@Override
	protected Iterator<IDevice> basicListDevices(IDeviceFilter filter) {
		List<IDevice> devicesList = new ArrayList<IDevice>();
		Iterator<IDeviceProvider> it = deviceProviders.iterator();
		while (it.hasNext()) {
			IDeviceProvider deviceProvider = it.next();
			Iterator<IDevice> newElements = deviceProvider.listDevices(filter);
			for (IDevice element : IterableTools.in(newElements)) {
				devicesList.add(element);
			}
			// Without accumulate, stop at the first provider whose filtered list is not empty.
			// Example: priority 10 gives none, 5 gives two and 1 gives three, so the result is the
			// two from 5. With accumulate, all five are returned.
			if (!devicesList.isEmpty() && !isAccumulate()) {
				break;
			}
		}
		return devicesList.iterator();
	}

	/**
	 * @return Returns the deviceProviders.
	 */
	public IDeviceProvider[] getDeviceProviders() {
		// Returns a copy, so callers cannot change or reorder the internal list.
		return deviceProviders.toArray(new IDeviceProvider[deviceProviders
				.size()]);
	}

	public boolean isAccumulate() {
		return accumulate;
	}

	public IDeviceProvider lookupDeviceProvider(String id) {
		Iterator<IDeviceProvider> it = deviceProviders.iterator();
		while (it.hasNext()) {
			IDeviceProvider deviceProvider = it.next();
			// id must not be null. If no provider matches, null is returned.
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
	 * @param deviceProvider
	 *            The device provider to add.
	 */
	public void registerDeviceProvider(IDeviceProvider deviceProvider) {
		deviceProviders.add(deviceProvider);
		// A new provider is hooked at once only if someone already listens here. Otherwise it is
		// hooked when the first listener arrives.
		if (listenerCount > 0) {
			// register accumulated listener when listeners are already present
			deviceProvider.addNotificationListener(AttributeChangedEvent.ID,
					listenAttributeChange);
		}
		sortDeviceProvidersByPriority();
	}

	@Override
	public synchronized void removeNotificationListener(EventType eventType,
			INotificationListener listener) {
		super.removeNotificationListener(eventType, listener);
		listenerCount--;
		// When the last listener is gone, the forwarding listener is detached from all children.
		if (listenerCount == 0) {
			Iterator<IDeviceProvider> it = deviceProviders.iterator();
			while (it.hasNext()) {
				IDeviceProvider deviceProvider = it.next();
				deviceProvider.removeNotificationListener(
						AttributeChangedEvent.ID, listenAttributeChange);
			}

		}
	}

	/**
	 * Set wether the result from this provider is a accumulation of all
	 * device providers or if it only returns the devices of the first non
	 * empty provider in priority order.
	 * <p>
	 * The default value is <code>false</code>.
	 *
	 * @param accumulate
	 */
	public void setAccumulate(boolean accumulate) {
		this.accumulate = accumulate;
	}

	/**
	 * Sort the internal device providers by priority
	 */
	private void sortDeviceProvidersByPriority() {
		if (deviceProviders.size() < 2) {
			return; // no sorting required
		}

		Collections.sort(deviceProviders, new Comparator<IDeviceProvider>() {
			@Override
			public int compare(IDeviceProvider deviceProvider0,
					IDeviceProvider deviceProvider1) {
				// Providers that are not CommonDeviceProvider count as priority 0.
				// Collections.sort is stable, so equal priorities keep registration order.
				int p0 = 0;
				int p1 = 0;
				if (deviceProvider0 instanceof CommonDeviceProvider) {
					CommonDeviceProvider commonDeviceProvider0 = (CommonDeviceProvider) deviceProvider0;
					p0 = commonDeviceProvider0.getPriority();
				}
				if (deviceProvider1 instanceof CommonDeviceProvider) {
					CommonDeviceProvider commonDeviceProvider1 = (CommonDeviceProvider) deviceProvider1;
					p1 = commonDeviceProvider1.getPriority();
				}
				// highest priority first
				return -1 * Integer.compare(p0, p1);
			}
		});
	}

	/**
	 * @param deviceProvider
	 *            The device provider to remove.
	 */
	public void unregisterDeviceProvider(IDeviceProvider deviceProvider) {
		// Detach first so the removed provider stops forwarding events into this composite.
		deviceProvider.removeNotificationListener(AttributeChangedEvent.ID,
				listenAttributeChange);
		deviceProviders.remove(deviceProvider);
		sortDeviceProvidersByPriority();
	}
}
