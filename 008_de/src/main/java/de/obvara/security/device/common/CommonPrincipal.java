/*
 * Holds a principal's id, its owning device, an attribute map, a name-to-value map and a list of
 * notices. Adding, removing or clearing notices sends an AttributeChangedEvent on the "notices"
 * key through the event dispatcher to listeners added with addNotificationListener. The old value
 * is the removed notice and the new value is the added one; on a clear both are null. Attribute
 * changes go straight to the map and fire no event. getValue and setValue give field-style access
 * by name.
 */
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
import de.obvara.tools.notice.Notice;
import de.obvara.tools.reflect.FieldException;
import de.obvara.tools.reflect.IAccessSupport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class CommonPrincipal implements IPrincipal,
		INotificationSupport, IAccessSupport {
	private final AttributeMap attributes = new AttributeMap();

	private final EventDispatcher eventDispatcher = new EventDispatcher(this);

	private final String id;

	private final IDevice device;

	protected final Object lock = new Object();

	private final Map<String, Object> values = new HashMap<String, Object>();

	private final List<Notice> notices = new ArrayList<Notice>();

	public CommonPrincipal(IDevice device, String id) {
		super();
		this.device = device;
		// Checked only when assertions are enabled; otherwise a null id is kept.
		assert id != null;
		this.id = id;
	}

	@Override
	public void addNotice(Notice notice) {
		notices.add(notice);
		triggerEvent(new AttributeChangedEvent(this,
				"notices", null, notice));
	}

	@Override
	public void addNotificationListener(EventType type,
			INotificationListener listener) {
		eventDispatcher.addNotificationListener(type, listener);
	}

	@Override
	public void clearNotices() {
		notices.clear();
		// Fires even if nothing was stored. Both values are null, so listeners cannot tell which
		// notices went away.
		triggerEvent(new AttributeChangedEvent(this, "notices", null, null));
	}

	@Override
	public Object getAttribute(Object key) {
		return attributes.getAttribute(key);
	}

	@Override
	public IDevice getDevice() {
		return device;
	}

	public String getId() {
		return id;
	}

	@Override
	public List<Notice> getNotices() {
		// The live list is returned, so callers editing it bypass the event.
		return notices;
	}

	public Object getValue(String name) throws FieldException {
		// Looks up the name in the private values map and yields null for an unknown name.
		return values.get(name);
	}

	@Override
	public Object removeAttribute(Object key) {
		return attributes.removeAttribute(key);
	}

	@Override
	public boolean removeNotice(Notice notice) {
		// Removes only the first notice equal to the argument, and reports a change only if one
		// existed.
		if (notices.remove(notice)) {
			triggerEvent(new AttributeChangedEvent(this,
					"notices", notice, null));
			return true;
		}
		return false;
	}

	@Override
	public void removeNotificationListener(EventType type,
			INotificationListener listener) {
		eventDispatcher.removeNotificationListener(type, listener);
	}

	@Override
	public Object setAttribute(Object key, Object value) {
		return attributes.setAttribute(key, value);
	}

	public Object setValue(String name, Object value) throws FieldException {
		// Stores nothing and always returns null, whatever the name or value.
		return null;
	}

	@Override
	public boolean supportsApplication(String applicationClass) {
		// Accepts every application class name, including null.
		return true;
	}

	protected void triggerEvent(Event event) {
		eventDispatcher.triggerEvent(event);
	}

}
