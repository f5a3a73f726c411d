/*
 * Forms the base for device providers: it keeps registered devices in a map keyed by device id,
 * plus attributes, notices and a configuration. listDevices and lookupDevice are final and
 * synchronized. Each first calls the updateDevices hook and then the basic* lookup, so a subclass
 * can refresh the map on demand under the same monitor that registerDevice and unregisterDevice
 * use. Listener registration is reference counted through the dispatcher. The first listener
 * triggers addNotificationDependencies, and removing the last one triggers
 * removeNotificationDependencies, so upstream subscriptions exist only while someone is listening.
 */
package de.obvara.security.device.common;

import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.IDeviceFilter;
import de.obvara.security.device.IDeviceProvider;
import de.obvara.security.device.IDeviceQuery;
import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.ArgsConfigurationException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IArgsConfigurable;
import de.obvara.tools.notice.Notice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * An abstract base class for different implementations of
 * {@link IDeviceProvider}.
 * <p>
 * A "devices" AttributeChangedEvent should be triggered when the
 * collection of devices changes.
 * 
 */
public abstract class CommonDeviceProvider implements IDeviceProvider,
		IArgsConfigurable {

	/** seed value for provider ids */
	private static int Counter = 0;

	/**
	 * A provider built with no argument gets "provider-" plus a counter value, e.g. "provider-0",
	 * then "provider-1", and so on for each such construction in the class's lifetime.
	 */
	private final String id;

	private final EventDispatcher eventDispatcher = new EventDispatcher(this);

	private final AttributeMap attributes = new AttributeMap();

	private final Map<String, IDevice> devices = new HashMap<String, IDevice>();

	private IArgs configuration;

	private final List<Notice> notices = new ArrayList<Notice>();

	private static final Logger Log = PACKAGE.Log;

	public CommonDeviceProvider() {
		this("provider-" + nextCounter()); //$NON-NLS-1$
	}

	/**
	 * Static and synchronized, so two providers created at once never draw the same counter value.
	 */
	private static synchronized int nextCounter() {
		return Counter++;
	}

	public CommonDeviceProvider(String id) {
		super();
		this.id = DeviceTools.canonicalize(id);
	}

	protected void addNotificationDependencies() {
	}

	public synchronized void addNotificationListener(EventType type,
			INotificationListener listener) {
		// Checked before adding; only the call that finds the dispatcher empty sets up the
		// dependencies.
		if (eventDispatcher.isEmpty()) {
			addNotificationDependencies();
		}
		eventDispatcher.addNotificationListener(type, listener);
	}

	protected Iterator<IDevice> basicListDevices(IDeviceQuery query) {
		List<IDevice> collector = new ArrayList<IDevice>();
		IDeviceFilter filter = null;
		if (query instanceof IDeviceFilter) {
			filter = (IDeviceFilter) query;
		}
		// Runs inside the monitor held by listDevices; the caller gets a fresh list, not a view of
		// the map.
		for (IDevice device : devices.values()) {
			if (filter != null) {
				if (!filter.accept(device)) {
					continue;
				}
			}
			collector.add(device);
		}
		return collector.iterator();
	}

	protected IDevice basicLookupDevice(String id) {
		return devices.get(id);
	}

	protected void clearDevices() {
		devices.clear();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.obvara.tools.functor.IArgsConfigurable#configure(de.obvara.tools
	 * .functor.IArgs)
	 */
	public void configure(IArgs configuration) throws ArgsConfigurationException {
		if (Log.isLoggable(Level.FINE)) {
			Log.log(Level.FINE, "configure " + this); //$NON-NLS-1$
			Log.log(Level.FINE,
					"configuration \n" + ArgTools.toString(configuration, "")); //$NON-NLS-1$//$NON-NLS-2$
		}
		this.configuration = configuration;
	}

	public Object getAttribute(Object key) {
		return attributes.getAttribute(key);
	}

	protected IArgs getConfiguration() {
		return configuration;
	}

	public String getId() {
		return id;
	}

	public List<Notice> getNotices() {
		return notices;
	}

	/**
	 * {@inheritDoc}
	 */
	public synchronized final Iterator<IDevice> listDevices(IDeviceQuery query) {
		updateDevices();
		return basicListDevices(query);
	}

	/**
	 * {@inheritDoc}
	 */
	public synchronized final IDevice lookupDevice(String id) {
		updateDevices();
		return basicLookupDevice(id);
	}

	/**
	 * A device whose id is already registered replaces the earlier one. Neither this nor
	 * unregisterDevice fires a "devices" event; the caller must trigger it.
	 */
	protected synchronized void registerDevice(IDevice device) {
		devices.put(device.getId(), device);
	}

	public Object removeAttribute(Object key) {
		return attributes.removeAttribute(key);
	}

	protected void removeNotificationDependencies() {
	}

	public synchronized void removeNotificationListener(EventType type,
			INotificationListener listener) {
		eventDispatcher.removeNotificationListener(type, listener);
		// Checked after removing, so the dependencies are torn down exactly when the last listener
		// goes.
		if (eventDispatcher.isEmpty()) {
			removeNotificationDependencies();
		}
	}

	public Object setAttribute(Object key, Object value) {
		return attributes.setAttribute(key, value);
	}

	protected void triggerEvent(Event event) {
		// Locks the dispatcher rather than this provider, so firing events does not contend with
		// listDevices or registerDevice.
		synchronized (eventDispatcher) {
			eventDispatcher.triggerEvent(event);
		}
	}

	protected synchronized void unregisterDevice(IDevice device) {
		devices.remove(device.getId());
	}

	/**
	 * Hook run under the provider monitor before every listing and lookup; the base version leaves
	 * the map as it is.
	 */
	protected void updateDevices() {
	}

}
