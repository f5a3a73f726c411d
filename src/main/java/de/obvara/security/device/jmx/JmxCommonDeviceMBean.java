package de.obvara.security.device.jmx;

/**
 * The management interface of a device.
 */
public interface JmxCommonDeviceMBean {

	String getId();

	String getLabel();

	String getState();

	String getStateReason();

	String getType();

	boolean isEnabled();
}
