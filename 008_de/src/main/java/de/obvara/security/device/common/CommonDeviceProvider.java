package de.obvara.security.device.common;

import de.obvara.security.device.IDevice;
import de.obvara.security.device.IDeviceFilter;
import de.obvara.security.device.IDeviceProvider;
import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.notice.Notice;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

abstract public class CommonDeviceProvider<T extends CommonDevice> implements
		IDeviceProvider<T>, IElementConfigurable, IPresentationSupport,
		IFactory<T> {

	static public final String ARG_ID = "id";

	static private final String ARG_PRIORITY = "priority";

	private static final Logger Log = PACKAGE.Log;

	private static int Counter = 0;

	/** the unique id of this provider */
	private String id;

	private final EventDispatcher eventDispatcher = new EventDispatcher(this);

	private final AttributeMap attributes = new AttributeMap();

	private final List<T> devices = new ArrayList<T>();

	/** if the provider is configured, here is the config element. */
	private IElement configuration;

	private final List<Notice> notices = new ArrayList<Notice>();

	private final Object lock = new Object();

	private int priority = 0;

	public CommonDeviceProvider() {
		// The counter is shared by all provider subclasses. The first default ids are
		// "provider-0", then "provider-1".
		this("provider-" + Counter++);
	}

	public CommonDeviceProvider(String id) {
		super();
		this.id = id;
	}

	@Override
	public void addNotice(Notice notice) {
		notices.add(notice);
		triggerEvent(new AttributeChangedEvent(this, "notices", null, notice));
	}

	protected void addNotificationDependencies() {
		// default implementation does nothing
	}

	/**
	 * Add a notification listener to the device provider. This may trigger the
	 * addition of notification providers. For example when we listen to
	 * predicates in a key slot, we must add these predicates to the key slots.
	 */
	@Override
	synchronized public void addNotificationListener(EventType type, INotificationListener listener) {
		// Dependencies are added only when the first listener arrives, so the check must come
		// before the listener is added.
		if (eventDispatcher.isEmpty()) {
			addNotificationDependencies();
		}
		eventDispatcher.addNotificationListener(type, listener);
	}

	/**
	 * Remove all current devices.
	 * 
	 */
	protected void basicClearDevices() {
		// The public methods call the basic methods while holding the lock; the device list itself
		// is not synchronized.
		devices.clear();
	}

	/**
	 * The default implementation simply returns all devices accepted by the
	 * filter.
	 * 
	 * @param filter
	 * @return
	 */
	protected Iterator<T> basicListDevices(IDeviceFilter filter) {
		List<T> choice = new ArrayList<T>();
		for (T device : devices) {
			if ((filter == null) || filter.accept(device)) {
				choice.add(device);
			}
		}
		return choice.iterator();
	}

	/**
	 * Return the registered device with the given id, or <code>null</code>.
	 * 
	 * @param deviceId
	 * @return
	 */
	protected IDevice basicLookupDevice(String deviceId) {
		for (T device : devices) {
			if (device.getId().equals(deviceId)) {
				return device;
			}
		}
		return null;
	}

	/**
	 * Register a device with the provider. Subclasses may decide to make
	 * devices unavailable.
	 * 
	 * @param device
	 */
	protected void basicRegisterDevice(T device) {
		// replace a device already registered under the same id
		IDevice currentDevice = basicLookupDevice(device.getId());
		// A device with the same id is replaced, and the new one is appended at the end, so the
		// list order changes.
		if (currentDevice != null) {
			devices.remove(currentDevice);
		}
		devices.add(device);
	}

	protected void basicUnregisterDevice(T device) {
		devices.remove(device);
	}

	@Override
	public void clearNotices() {
		notices.clear();
		triggerEvent(new AttributeChangedEvent(this, "notices", null, null));
	}

	/**
	 * Configurable.<br>
	 * Accepts the following config elements:
	 * <dl>
	 * <dt>id</dt>
	 * <dd>The provider id used for this provider. If not given, the current
	 * id is kept.</dd>
	 * <dt>priority</dt>
	 * <dd>The provider priority. If not given, the current priority is
	 * kept.</dd>
	 * </dl>
	 */
	public void configure(IElement config) throws ConfigurationException {
		if (Log.isLoggable(Level.FINE)) {
			Log.log(Level.FINE, "configure " + this);
			Log.log(Level.FINE, "configuration \n" + config);
		}
		this.configuration = config;
		// Each missing element keeps the current value; the id is set before the priority.
		setId(ElementTools.getString(config, ARG_ID, getId()));
		setPriority(ElementTools.getInt(config, ARG_PRIORITY, getPriority()));
	}

	@Override
	public Object getAttribute(Object key) {
		return attributes.getAttribute(key);
	}

	protected IElement getConfiguration() {
		return configuration;
	}

	@Override
	public String getDescription() {
		return getTip();
	}

	@Override
	public String getIconName() {
		return null;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getLabel() {
		return getId();
	}

	protected String getLogPrefix() {
		return "device provider " + getId();
	}

	@Override
	public List<Notice> getNotices() {
		return notices;
	}

	public int getPriority() {
		return priority;
	}

	@Override
	public String getTip() {
		return getLabel();
	}

	@Override
	public Iterator<T> listDevices(IDeviceFilter filter) {
		// Every listing triggers updateDevices under the lock and returns a copied snapshot of the
		// matching devices.
		synchronized (lock) {
			updateDevices();
			return basicListDevices(filter);
		}
	}

	public T lookupDevice(final String name) {
		// The lookup goes through listDevices, so it also triggers updateDevices. A null name
		// matches nothing, and the first matching device is returned.
		Iterator<T> devices = listDevices(new IDeviceFilter() {
			@Override
			public boolean accept(IDevice device) {
				if (name == null) {
					return false;
				}
				return name.equals(((CommonDevice) device).getId());
			}
		});
		if (devices.hasNext()) {
			return (T) devices.next();
		} else {
			return null;
		}
	}

	public void registerDevice(T device) {
		synchronized (lock) {
			basicRegisterDevice(device);
		}
		// The event fires after the lock is released.
		triggerEvent(new AttributeChangedEvent(this, "devices", null, device));
	}

	@Override
	public Object removeAttribute(Object key) {
		return attributes.removeAttribute(key);
	}

	@Override
	public boolean removeNotice(Notice notice) {
		if (notices.remove(notice)) {
			triggerEvent(new AttributeChangedEvent(this, "notices", notice, null));
			return true;
		}
		return false;
	}

	protected void removeNotificationDependencies() {
		// default implementation does nothing
	}

	/**
	 * See {@link #addNotificationListener(EventType, INotificationListener)}.
	 */
	@Override
	synchronized public void removeNotificationListener(EventType type, INotificationListener listener) {
		eventDispatcher.removeNotificationListener(type, listener);
		// Dependencies are removed once the last listener is gone, which mirrors the add path.
		if (eventDispatcher.isEmpty()) {
			removeNotificationDependencies();
		}
	}

	@Override
	public Object setAttribute(Object key, Object value) {
		return attributes.setAttribute(key, value);
	}

	/**
	 * Set the unique id for this device provider.
	 * 
	 * @param id
	 */
	protected void setId(String id) {
		this.id = id;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	protected void triggerEvent(Event event) {
		eventDispatcher.triggerEvent(event);
	}

	public void unregisterDevice(T device) {
		synchronized (lock) {
			basicUnregisterDevice(device);
		}
		// The event fires even if the device was not registered.
		triggerEvent(new AttributeChangedEvent(this, "devices", device, null));
	}

	/**
	 * Signal the provider that it should carry a new search for devices. The
	 * default implementation will do nothing.
	 */
	protected void updateDevices() {
		// default implementation does nothing
	}

	@Override
	public T createInstance(IArgs args) throws ObjectCreationException {
		// A missing id raises an exception, but an unknown id returns null.
		String deviceId = ArgTools.getString(args, ARG_ID, null);
		if (deviceId == null) {
			throw new ObjectCreationException("Missing argument " + ARG_ID);
		}
		return lookupDevice(deviceId);
	}

	/**
	 * This always reports CommonDevice, whatever T is.
	 */
	public Class getResultType() {
		return CommonDevice.class;
	}

}
