/*
 * A device query whose accept method decides, device by device, whether each one is included.
 */
package de.obvara.security.device;

public interface IDeviceFilter extends IDeviceQuery {

	public boolean accept(IDevice device);
	
}
