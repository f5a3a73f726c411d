/*
 * Device provider that wraps the devices of another provider in SessionDevice objects. The inner
 * provider comes from the constructor, from setDeviceProvider, or from a lookup by name in
 * configure. Attribute calls, notices and device listings all go to it. Each inner device keeps
 * its SessionDevice among its own attributes, so repeated listings return the same wrapper.
 */
package de.obvara.security.device.session.device;

import de.obvara.security.device.DeviceProviderRegistry;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.IDeviceFilter;
import de.obvara.security.device.IDeviceProvider;
import de.obvara.security.device.common.CommonDeviceProvider;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.collection.IterableTools;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.notice.INotice;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SessionDeviceProvider extends
		CommonDeviceProvider<SessionDevice> {

	// attribute name for associating a wrapped attribute to another wrapped
	// attribute
	private final Attribute attrSessionDevice = new Attribute("sessionDevice");

	/**
	 * Null until the constructor, the setter or configure sets it; it must be set before any
	 * delegating method runs.
	 */
	private IDeviceProvider<IDevice> deviceProvider;

	public SessionDeviceProvider() {
		super();
	}

	public SessionDeviceProvider(IDeviceProvider deviceProvider) {
		super();
		this.deviceProvider = deviceProvider;
	}

	@Override
	public void configure(IElement config) throws ConfigurationException {
		super.configure(config);
		// Reads the provider name from the config's deviceProvider entry, defaulting to
		// "smartcard", and resolves it through the registry.
		String deviceName = ElementTools.getString(config, "deviceProvider",
				"smartcard");
		deviceProvider = DeviceProviderRegistry.get()
				.lookupDeviceProvider(deviceName);
	}

	public Object getAttribute(Object name) {
		return deviceProvider.getAttribute(name);
	}

	protected IDeviceProvider getDeviceProvider() {
		return deviceProvider;
	}

	@Override
	public List<INotice> getNotices() {
		return deviceProvider.getNotices();
	}

	/**
	 * synchronized, so the whole listing, including the read-then-store in wrap, runs for one
	 * caller at a time on this provider.
	 */
	@Override
	synchronized public Iterator<SessionDevice> listDevices(IDeviceFilter filter) {
		// All devices are wrapped at once into a list, so the returned iterator no longer depends
		// on the inner provider's iterator.
		List<SessionDevice> wrapped = new ArrayList<SessionDevice>();
		Iterator<IDevice> toWrapIn = deviceProvider.listDevices(filter);
		Iterable<IDevice> toWrap = IterableTools.in(toWrapIn);
		for (IDevice obj : toWrap) {
			wrapped.add(wrap(obj));
		}
		return wrapped.iterator();
	}

	public Object removeAttribute(Object name) {
		return deviceProvider.removeAttribute(name);
	}

	public Object setAttribute(Object name, Object value) {
		return deviceProvider.setAttribute(name, value);
	}

	protected void setDeviceProvider(IDeviceProvider deviceProvider) {
		this.deviceProvider = deviceProvider;
	}

	/**
	 * The first wrap of a device creates its SessionDevice and stores it on the device under
	 * sessionDevice; later calls return that stored wrapper.
	 */
	protected SessionDevice wrap(IDevice object) {
		SessionDevice wrapped = (SessionDevice) object
				.getAttribute(attrSessionDevice);
		if (wrapped == null) {
			wrapped = new SessionDevice(this, object);
			object.setAttribute(attrSessionDevice, wrapped);
		}
		return wrapped;
	}

}
