package de.obvara.security.device.common;

import de.obvara.security.device.IDevice;
import de.obvara.security.device.IDeviceProvider;
import de.obvara.security.device.IDeviceQuery;
import de.obvara.tools.collection.IterableTools;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A composite {@link IDeviceProvider} that aggregates information from other
 * {@link IDeviceProvider} instances.
 * 
 */
public class CompositeDeviceProvider extends CommonDeviceProvider {

	private final List<IDeviceProvider> deviceProviders = new ArrayList<IDeviceProvider>();

	private final INotificationListener listenAttributeChange = new INotificationListener() {
		public void handleEvent(Event event) {
			onAttributeChange((AttributeChangedEvent) event);
		}
	};

	/**
	 * Additional flag that can be set to accumulate devices from different device
	 * providers (not only the first) in one query.
	 * 
	 */
	private boolean accumulate = false;

	public CompositeDeviceProvider() {
		super();
	}

	public CompositeDeviceProvider(String factoryId) {
		super(factoryId);
	}

	/**
	 * Each new listener re-subscribes the forwarder on every child provider. Providers registered
	 * later get the forwarder on registration.
	 */
	@Override
	public void addNotificationListener(EventType type,
			INotificationListener listener) {
		super.addNotificationListener(type, listener);
		for (IDeviceProvider provider : deviceProviders) {
			provider.addNotificationListener(AttributeChangedEvent.ID,
					listenAttributeChange);
		}
	}

	/**
	 * Registration order matters. Suppose A yields nothing, B yields two devices and C yields one:
	 * without accumulate the result is B's two, with accumulate all three. Each child runs its own
	 * updateDevices.
	 */
	@Override
	protected Iterator<IDevice> basicListDevices(IDeviceQuery query) {
		List<IDevice> allDevices = new ArrayList<IDevice>();
		for (IDeviceProvider provider : deviceProviders) {
			Iterable<IDevice> devices = IterableTools.in(provider
					.listDevices(query));
			for (IDevice device : devices) {
				allDevices.add(device);
			}
			if (!allDevices.isEmpty()) {
				// stop at the first provider that yields devices unless accumulating
				if (!isAccumulate()) {
					break;
				}
			}
		}
		return allDevices.iterator();
	}

	public boolean isAccumulate() {
		return accumulate;
	}

	/**
	 * Child events are forwarded unchanged, so their source is still the child provider.
	 */
	protected void onAttributeChange(AttributeChangedEvent event) {
		triggerEvent(event);
	}

	public void registerDeviceProvider(IDeviceProvider provider) {
		deviceProviders.add(provider);
		provider.addNotificationListener(AttributeChangedEvent.ID,
				listenAttributeChange);
	}

	public void setAccumulate(boolean accumulate) {
		this.accumulate = accumulate;
	}

	/**
	 * The forwarder is removed even if it was never added; the result reports whether the provider
	 * was in the list.
	 */
	public boolean unregisterDeviceProvider(IDeviceProvider provider) {
		provider.removeNotificationListener(AttributeChangedEvent.ID,
				listenAttributeChange);
		return deviceProviders.remove(provider);
	}

}
