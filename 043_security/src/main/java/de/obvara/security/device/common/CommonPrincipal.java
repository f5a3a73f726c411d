package de.obvara.security.device.common;

import de.obvara.security.device.IDevice;
import de.obvara.security.device.IPrincipal;
import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.notice.INotice;
import de.obvara.tools.reflect.FieldException;
import de.obvara.tools.reflect.IAccessSupport;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A very simple Principal implementation from which other Principal
 * implementations may derive.
 */
abstract public class CommonPrincipal implements IPrincipal, INotificationSupport, IAccessSupport {

	private final AttributeMap attributes = new AttributeMap();

	private final EventDispatcher eventDispatcher = new EventDispatcher(this);

	final private String id;

	final private IDevice device;

	/**
	 * No method in this class takes this lock. It is for subclasses.
	 */
	protected final Object lock = new Object();

	/**
	 * Only subclasses fill this map. setValue here stores nothing and returns null.
	 */
	final private Map<String, Object> values = new HashMap<String, Object>();

	/**
	 * getNotices returns this list itself. Being copy-on-write, it can be iterated while it
	 * changes.
	 */
	private final List<INotice> notices = new CopyOnWriteArrayList<INotice>();

	/**
	 * Create a principal for the given {@link IDevice}.
	 *
	 * @param device
	 *            The {@link IDevice} this principal belongs to
	 * @param id
	 *            The id of this principal, must not be null
	 */
	public CommonPrincipal(IDevice device, String id) {
		super();
		this.device = device;
		// Checked only when assertions are enabled. Otherwise a null id is accepted.
		assert id != null;
		this.id = id;
	}

	/**
	 * Add INotice to list of Notices
	 *
	 * @param notice
	 */
	@Override
	public void addNotice(INotice notice) {
		notices.add(notice);
		triggerEvent(new AttributeChangedEvent(this, "notices", null, notice));
	}

	/**
	 * @see INotificationSupport#addNotificationListener(EventType,
	 *      INotificationListener)
	 */
	@Override
	public void addNotificationListener(EventType type, INotificationListener listener) {
		// Unlike the providers, there is no lock and no first-listener hook here.
		eventDispatcher.addNotificationListener(type, listener);
	}

	@Override
	public void clearNotices() {
		notices.clear();
		// Old and new values are null, so listeners cannot tell which notices were cleared.
		triggerEvent(new AttributeChangedEvent(this, "notices", null, null));
	}

	/**
	 * @see IAttributeSupport#getAttribute(Object)
	 */
	@Override
	public Object getAttribute(Object key) {
		return attributes.getAttribute(key);
	}

	protected AttributeMap getAttributes() {
		return attributes;
	}

	/**
	 * @see de.obvara.security.device.IPrincipal#getDevice()
	 */
	@Override
	public IDevice getDevice() {
		return device;
	}

	protected EventDispatcher getEventDispatcher() {
		return eventDispatcher;
	}

	@Override
	public String getId() {
		return id;
	}

	/**
	 * Returns the list of notices
	 */
	@Override
	public List<INotice> getNotices() {
		return notices;
	}

	public Object getValue(String name) throws FieldException {
		return values.get(name);
	}

	/**
	 * @see IAttributeSupport#removeAttribute(Object)
	 */
	@Override
	public Object removeAttribute(Object key) {
		return attributes.removeAttribute(key);
	}

	/**
	 * Removes INotice if it is in the list of Notices
	 *
	 * @param notice
	 */
	@Override
	public boolean removeNotice(INotice notice) {
		if (notices.remove(notice)) {
			// An event fires only when the notice was actually in the list.
			triggerEvent(new AttributeChangedEvent(this, "notices", notice, null));
			return true;
		} else {
			return false;
		}
	}

	/**
	 * @see INotificationSupport#removeNotificationListener(EventType,
	 *      INotificationListener)
	 */
	@Override
	public void removeNotificationListener(EventType type, INotificationListener listener) {
		eventDispatcher.removeNotificationListener(type, listener);
	}

	@Override
	public Object setAttribute(Object key, Object value) {
		return attributes.setAttribute(key, value);
	}

	public Object setValue(String name, Object value) throws FieldException {
		return null;
	}

	@Override
	public boolean supportsApplication(String id) {
		// By default every application id is accepted.
		return true;
	}

	/**
	 * Send an event to all interested listeners.
	 *
	 * @param event
	 */
	protected void triggerEvent(Event event) {
		eventDispatcher.triggerEvent(event);
	}

}
