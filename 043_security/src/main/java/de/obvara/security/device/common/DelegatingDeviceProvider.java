package de.obvara.security.device.common;

import de.obvara.security.app.ISecurityApplicationDescriptor;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.IDeviceFilter;
import de.obvara.security.device.IDeviceProvider;
import de.obvara.tools.collection.ConversionIterator;
import de.obvara.tools.collection.FilterIterator;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.notice.INotice;
import de.obvara.tools.reflect.IWrapper;
import de.obvara.tools.reflect.InvocableMethod;

import java.util.Iterator;
import java.util.List;

/**
 * IDeviceProvider implementation delegating every method call to an existing
 * delegate instance. Additional hook methods can be implemented to filter or
 * encapsulate the objects provided by the device
 * 
 */
public abstract class DelegatingDeviceProvider<DD extends IDevice<?>, DO extends IDevice<?>>
		implements IDeviceProvider<DO>, IWrapper<IDeviceProvider> {

	/**
	 * DD is the delegate's device type, DO the type exposed by this provider; hookConvertDevice
	 * maps one to the other.
	 */
	private final IDeviceProvider<DD> delegate;

	/**
	 * Create DelegatingDeviceProvider instance.
	 * 
	 * @param delegate
	 */
	public DelegatingDeviceProvider(IDeviceProvider<DD> delegate) {
		super();
		this.delegate = delegate;
	}

	public void addNotice(INotice notice) {
		delegate.addNotice(notice);
	}

	public <T extends Event> void addNotificationListener(
			EventType<? extends T> type, INotificationListener<T> listener) {
		delegate.addNotificationListener(type, listener);
	}

	/**
	 * Create an iterator over every {@link IDevice} in this device provider
	 * optionally filtered by <code>filter</code>.
	 * 
	 * Override this method do implement a custom behavior in a subclass.
	 * 
	 * @param filter
	 *            The criteria for filtering considered {@link IDevice}
	 *            instances.
	 * @return The list can be empty, but never null.
	 */
	protected Iterator<DD> basicListDevices(IDeviceFilter filter) {
		// The filter is applied by the delegate before any hook runs.
		return delegate.listDevices(filter);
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
	public IDeviceProvider<DD> getDelegate() {
		return delegate;
	}

	@InvocableMethod
	public String getId() {
		return delegate.getId();
	}

	public List<INotice> getNotices() {
		return delegate.getNotices();
	}

	public IDeviceProvider getWrapped() {
		return delegate;
	}

	/**
	 * Default accepts every device; override to hide some.
	 */
	protected boolean hookAcceptDevice(DD device) {
		return true;
	}

	protected DO hookConvertDevice(DD sourceDevice) {
		// Default is an unchecked cast, valid only when the delegate's devices are already DO;
		// otherwise a subclass must override it.
		return (DO) sourceDevice;
	}

	public Iterator<DO> listDevices(IDeviceFilter filter) {
		// Order is delegate filter, then hookAcceptDevice, then hookConvertDevice, so conversion
		// sees only accepted devices.
		Iterator<DD> devices = basicListDevices(filter);
		Iterator<DD> filteredDevices = new FilterIterator<DD>(devices) {
			@Override
			protected boolean accept(DD device) {
				return hookAcceptDevice(device);
			}
		};

		return new ConversionIterator<DD, DO>(filteredDevices) {
			@Override
			protected DO createTargetObject(DD sourceObject) {
				return hookConvertDevice(sourceObject);
			}
		};
	}

	public Iterator<ISecurityApplicationDescriptor> listSecurityApplicationDescriptors() {
		// Descriptors pass straight through; the device hooks do not apply to them.
		return delegate.listSecurityApplicationDescriptors();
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
