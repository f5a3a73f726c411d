/*
 * Defines a base for device providers that holds an id, an attribute map, a notice list and an
 * event dispatcher. Adding, removing or clearing a notice fires an AttributeChangedEvent named
 * "notices" through the dispatcher. Listener registration runs under the shared lock and calls a
 * subclass hook when the first listener arrives and when the last one leaves. Configuration comes
 * either from an explicit configure call or from init, which selects the "deviceProviders/<id>"
 * element of the global root element. Device listing returns nothing here and is left to
 * subclasses.
 */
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
import de.obvara.tools.infoset.ElementConfigurationProvider;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.notice.INotice;
import de.obvara.tools.reflect.InvocableArgument;
import de.obvara.tools.reflect.InvocableMethod;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.PostConstruct;

public abstract class AbstractDeviceProvider<T extends IDevice<?>>
		implements IDeviceProvider<T>, IElementConfigurable, Iterable<T> {

	/** The argument name for the id */
	public static final String ARG_ID = "id";

	private final static ILogger Log = PACKAGE.Log;

	/**
	 * Created with this provider as its source, so every event fired through triggerEvent names
	 * this provider.
	 */
	private EventDispatcher eventDispatcher = new EventDispatcher(this);
	private String id;
	private final AttributeMap attributes = new AttributeMap();
	/**
	 * getNotices hands out this list itself; the copy-on-write list lets callers iterate it while
	 * notices are added or removed concurrently.
	 */
	private final List<INotice> notices = new CopyOnWriteArrayList<INotice>();
	private IElement configuration;

	/**
	 * Shared with subclasses: here it guards listener registration, and CommonDeviceProvider also
	 * uses it to guard its device list.
	 */
	protected final Object lock = new Object();

	protected AbstractDeviceProvider() {
		super();
	}

	@Override
	public void addNotice(INotice notice) {
		basicAddNotice(notice);
		// The old value is null and the new value is the added notice, so listeners can tell an
		// addition from a removal.
		triggerEvent(new AttributeChangedEvent(this, "notices", null, notice));
	}

	/**
	 * Hook run under the lock when the first listener registers; the default does nothing.
	 */
	protected void addNotificationDependencies() {
	}

	@Override
	public <E extends Event> void addNotificationListener(EventType<? extends E> type,
			INotificationListener<E> listener) {
		synchronized (lock) {
			eventDispatcher.addNotificationListener(type, listener);
			// Reaching a size of 1 right after the add marks the first registration, which pairs
			// with the isEmpty check in removeNotificationListener.
			if (eventDispatcher.size() == 1) {
				addNotificationDependencies();
			}
		}
	}

	protected void basicAddNotice(INotice notice) {
		notices.add(notice);
	}

	protected void basicClearNotices() {
		notices.clear();
	}

	@Override
	public void clearNotices() {
		basicClearNotices();
		// Both old and new values are null, so listeners learn that notices changed but not which
		// ones were removed.
		triggerEvent(new AttributeChangedEvent(this, "notices", null, null));
	}

	/**
	 * Configure the internal state of this object from an element tree.
	 *
	 * @param element
	 *            The {@link IElement} containing the configuration data
	 *
	 * @throws ConfigurationException
	 *             If there is some error detected in the configuration element
	 *             file.
	 */
	@Override
	public void configure(final IElement element) throws ConfigurationException {
		if (Log.isLoggable(Level.DEBUG)) {
			Log.log(Level.DEBUG, "configure " + this);
			Log.log(Level.DEBUG, "configuration \n" + element);
		}
		// Stored before the id is read, so init can later tell that configure has already run.
		configuration = element;
		// The current id is the default, so an element without an "id" value keeps the existing
		// id.
		setId(ElementTools.getString(element, AbstractDeviceProvider.ARG_ID, getId()));
	}

	@Override
	public Object getAttribute(Object key) {
		return attributes.getAttribute(key);
	}

	protected IElement getConfiguration() {
		return configuration;
	}

	protected EventDispatcher getEventDispatcher() {
		return eventDispatcher;
	}

	@Override
	@InvocableMethod
	public String getId() {
		return id;
	}

	@Override
	public List<INotice> getNotices() {
		return notices;
	}

	@PostConstruct
	public void init() {
		// The id must be set before init, because it selects the "deviceProviders/<id>" element,
		// which configures this provider (its devices too). If configure has already run, the two
		// elements are merged instead of replaced.
		IElement root = ElementConfigurationProvider.get().getRootElement();
		// Null when the root element has no such child; the provider then stays unconfigured.
		IElement tmpConfig = ElementTools.getPathElement(root, "deviceProviders", getId());
		if (configuration == null) {
			if (tmpConfig != null) {
				try {
					configure(tmpConfig);
				} catch (ConfigurationException e) {
					// Wrapped as an unchecked exception because this lifecycle method declares no
					// checked exceptions.
					throw new IllegalArgumentException(e);
				}
			}
		} else {
			ElementTools.copy(configuration, tmpConfig);
		}
	}

	@Override
	public Iterator<T> iterator() {
		// A null filter lists every device the subclass offers.
		return listDevices(null);
	}

	@SuppressWarnings("unused")
	@Override
	public Iterator<T> listDevices(@InvocableArgument(name = "filter") IDeviceFilter filter) {
		// Default: no devices; subclasses override this.
		return Collections.emptyIterator();
	}

	@Override
	public Object removeAttribute(Object key) {
		return attributes.removeAttribute(key);
	}

	@Override
	public boolean removeNotice(INotice notice) {
		if (notices.remove(notice)) {
			// An event fires only when the notice was actually in the list; otherwise false is
			// returned and nothing fires.
			triggerEvent(new AttributeChangedEvent(this, "notices", notice, null));
			return true;
		}
		return false;
	}

	protected void removeNotificationDependencies() {
	}

	@Override
	public <E extends Event> void removeNotificationListener(EventType<? extends E> type,
			INotificationListener<E> listener) {
		synchronized (lock) {
			eventDispatcher.removeNotificationListener(type, listener);
			if (eventDispatcher.isEmpty()) {
				// Counterpart of addNotificationDependencies, run when the last listener has been
				// removed.
				removeNotificationDependencies();
			}
		}
	}

	@Override
	public Object setAttribute(Object key, Object value) {
		return attributes.setAttribute(key, value);
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Fires a change event with this provider as the source; for example triggerChanged("devices",
	 * null, d) signals that device d was added.
	 */
	protected void triggerChanged(Object attribute, Object oldValue, Object newValue) {
		Event event = new AttributeChangedEvent(this, attribute, oldValue, newValue);
		triggerEvent(event);
	}

	protected void triggerEvent(Event event) {
		eventDispatcher.triggerEvent(event);
	}

}
