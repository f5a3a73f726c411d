package de.obvara.security.device;

import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.notice.INoticesSupport;

import java.util.Iterator;

/**
 * A abstract provider/configuration mix.
 * 
 * <p>
 * One of the basic services of a {@link IDeviceProvider} is to provide a list
 * of actual available {@link IDevice} instances, see
 * {@link #listDevices(IDeviceQuery)}.
 * </p>
 * 
 * <p>
 * Another basic service of the provider is to deliver a {@link IDevice} to a
 * given identifier as used in {@link IDevice} path expressions (
 * {@link #lookupDevice(String)}).
 * </p>
 * 
 */
public interface IDeviceProvider extends IAttributeSupport, INotificationSupport, INoticesSupport {

	/**
	 * The attribute that delivers the current list of available devices.
	 */
	final static String ATTR_DEVICES = "devices";

	/**
	 * The unique id for this provider instance.
	 * 
	 * @return The unique id of this provider instance.
	 */
	String getId();

	/**
	 * Get a iterator of all available {@link IDevice} instances
	 * matching the requested filter.
	 * 
	 * @param query The request structure restricting the iterator output.
	 * @return Iterator over all matching devices.
	 */
	Iterator<IDevice> listDevices(IDeviceQuery query);

	/**
	 * Get the {@link IDevice} matching the id.
	 * 
	 * @param id The id of the requested device.
	 *  
	 * @return The device or null.
	 */
	IDevice lookupDevice(String id);
}
