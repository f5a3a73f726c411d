/*
 * Wraps a credential so it can be reported as belonging to another device. Every ICredential call
 * is forwarded unchanged to the delegate, except getDevice, which returns the device given at
 * construction. Notices, attributes and notification listeners all live on the delegate, so
 * changes made through this wrapper are seen by the delegate and by any other wrapper around it.
 * getDelegate and getWrapped return the same object.
 */
package de.obvara.security.device.common;

import de.obvara.security.device.ICredential;
import de.obvara.security.device.IDevice;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.notice.INotice;
import de.obvara.tools.reflect.IWrapper;

import java.util.List;

/**
 * ICredential implementation delegating every method call to an existing
 * delegate instance.
 * 
 */
public class DelegatingCredential implements ICredential,
		IWrapper<ICredential> {

	private final ICredential delegate;

	private final IDevice device;

	/**
	 * Create DelegatingCredential instance.
	 * 
	 * @param device
	 * @param delegate
	 */
	public DelegatingCredential(IDevice device, ICredential delegate) {
		super();
		// Stored separately from the delegate's own device and never compared with it.
		this.device = device;
		this.delegate = delegate;
	}

	public void addNotice(INotice notice) {
		delegate.addNotice(notice);
	}

	public <T extends Event> void addNotificationListener(
			EventType<? extends T> type, INotificationListener<T> listener) {
		// The listener is held by the delegate, not by this wrapper; removeNotificationListener
		// forwards the same way.
		delegate.addNotificationListener(type, listener);
	}

	public void clearNotices() {
		delegate.clearNotices();
	}

	public Object getAttribute(Object key) {
		return delegate.getAttribute(key);
	}

	/**
	 * @return the delegate
	 */
	public ICredential getDelegate() {
		return delegate;
	}

	public IDevice<?> getDevice() {
		return device;
	}

	public String getId() {
		return delegate.getId();
	}

	public String getLabel() {
		return delegate.getLabel();
	}

	public String getName() {
		return delegate.getName();
	}

	public List<INotice> getNotices() {
		return delegate.getNotices();
	}

	public ICredential getResettingCredential() {
		// Returned exactly as the delegate gives it, not wrapped in a DelegatingCredential.
		return delegate.getResettingCredential();
	}

	public int getRetries() {
		return delegate.getRetries();
	}

	public ICredential getWrapped() {
		return delegate;
	}

	public boolean isActive() {
		return delegate.isActive();
	}

	public boolean isChangeable() {
		return delegate.isChangeable();
	}

	public boolean isInitializable() {
		return delegate.isInitializable();
	}

	public boolean isResettable() {
		return delegate.isResettable();
	}

	public boolean isVerifiable() {
		return delegate.isVerifiable();
	}

	public Object removeAttribute(Object key) {
		return delegate.removeAttribute(key);
	}

	public boolean removeNotice(INotice notice) {
		return delegate.removeNotice(notice);
	}

	public <T extends Event> void removeNotificationListener(
			EventType<? extends T> type, INotificationListener<T> listener) {
		delegate.removeNotificationListener(type, listener);
	}

	public Object setAttribute(Object key, Object value) {
		return delegate.setAttribute(key, value);
	}

}
