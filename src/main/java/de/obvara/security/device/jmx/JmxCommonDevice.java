package de.obvara.security.device.jmx;

import de.obvara.security.device.common.CommonDevice;

import javax.management.NotificationBroadcasterSupport;

/**
 * The JMX MBean of a device: shows its id, label, type, state and whether it is enabled. The
 * device sends its notifications through this bean.
 * 
 * @param <T>
 *            the device type
 */
public class JmxCommonDevice<T extends CommonDevice<?>> extends
		NotificationBroadcasterSupport implements JmxCommonDeviceMBean {

	private final T device;

	public JmxCommonDevice(T device) {
		super();
		this.device = device;
	}

	protected T getDevice() {
		return device;
	}

	@Override
	public String getId() {
		return device.getId();
	}

	@Override
	public String getLabel() {
		return device.getLabel();
	}

	@Override
	public String getState() {
		return device.getState() == null ? null : device.getState().getId();
	}

	@Override
	public String getStateReason() {
		return device.getStateReason();
	}

	@Override
	public String getType() {
		return device.getClass().getName();
	}

	@Override
	public boolean isEnabled() {
		return device.isEnabled();
	}
}
