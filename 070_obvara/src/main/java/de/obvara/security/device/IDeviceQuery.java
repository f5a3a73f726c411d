/*
 * A memberless query type that IDeviceProvider.listDevices takes to select devices.
 */
package de.obvara.security.device;

public interface IDeviceQuery {
}
