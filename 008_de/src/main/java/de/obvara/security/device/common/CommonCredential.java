/*
 * Holds a credential's id, its owning device, a free-form attribute map and a list of notices.
 * Each change to the notice list is sent through the event dispatcher as an AttributeChangedEvent
 * on the "notices" key, carrying the old and new value, to listeners added with
 * addNotificationListener. Attribute writes go straight to the map and fire no event.
 */
package de.obvara.security.device.common;

import de.obvara.security.device.ICredential;
import de.obvara.security.device.IDevice;
import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.notice.INotice;

import java.util.ArrayList;
import java.util.List;

public abstract class CommonCredential implements ICredential,
		INotificationSupport {
	private final AttributeMap attributes = new AttributeMap();

	private final EventDispatcher eventDispatcher = new EventDispatcher(this);

	private final String id;

	private final IDevice device;

	protected final Object lock = new Object();

	private final List<INotice> notices = new ArrayList<INotice>();

	public CommonCredential(IDevice device, String id) {
		super();
		this.device = device;
		// Only checked when assertions are enabled, so without them a null id is stored as is.
		assert id != null;
		this.id = id;
	}

	@Override
	public void addNotice(INotice notice) {
		notices.add(notice);
		// The event carries null as old value and the added notice as new value; duplicates are
		// added again.
		triggerEvent(new AttributeChangedEvent(this, "notices",
				null, notice));
	}

	@Override
	public void addNotificationListener(EventType type,
			INotificationListener listener) {
		eventDispatcher.addNotificationListener(type, listener);
	}

	@Override
	public void clearNotices() {
		notices.clear();
		// Fires even when the list was already empty, and with both values null, so listeners
		// learn of the clear but not of which notices were dropped.
		triggerEvent(new AttributeChangedEvent(this, "notices",
				null, null));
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
	public List<INotice> getNotices() {
		// Returns the live list, so changes made through it fire no event.
		return notices;
	}

	@Override
	public Object removeAttribute(Object key) {
		return attributes.removeAttribute(key);
	}

	@Override
	public boolean removeNotice(INotice notice) {
		// List.remove drops only the first equal notice, and the event fires only when one was
		// found.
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
		// Unlike the notice methods, attribute changes notify no listener.
		return attributes.setAttribute(key, value);
	}

	protected void triggerEvent(Event event) {
		eventDispatcher.triggerEvent(event);
	}

}
