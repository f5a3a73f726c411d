package de.obvara.security.device;

import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.notice.INoticesSupport;
import de.obvara.tools.reflect.IAccessSupport;

import java.util.Iterator;

/**
 * A generic abstraction of a <em>smart device</em>.
 * 
 * <p>
 * A basic feature of a device is a unique identification (ID). To enhance
 * diagnostic text output, a device also supports a (non unique) label. As
 * subclasses will provide a set of diagnostic information as
 * {@link IAttributeSupport attributes}, one attribute is dedicated to
 * represent the device {@link #ATTR_STATE state}.
 * </p>
 * 
 * <p>
 * A device has a {@link EnumDeviceState state} that controls the availability
 * of some services.
 * </p>
 * 
 * <p>
 * A device makes access to its basic services accessible via
 * {@link #lookupCredential(String) credential} and
 * {@link #lookupPrincipal(String) principal} instance queries. Additionally it
 * supports {@link IAttributeSupport attributes}, {@link INotificationSupport
 * notifications} and {@link INoticesSupport notices}. Its controller instance
 * is delivered by {@link #getDeviceProvider()}.
 * </p>
 * 
 * <p>
 * Usually {@link IDevice} instances are accessed via the central
 * {@link DeviceProviderRegistry}.
 * </p>
 * 
 */
public interface IDevice extends IAttributeSupport, IAccessSupport,
		INotificationSupport, INoticesSupport {

	/**
	 * The {@link Attribute} used for an {@link EnumDeviceState} property.
	 */
	final Attribute ATTR_STATE = new Attribute("state");

	/**
	 * The separator of path segments.
	 */
	static final String SEPARATOR = "/";

	/**
	 * The owning provider. DeviceTools.getPath joins this provider's id and getId with SEPARATOR.
	 * The lookup helpers split on the same separator, so both ids must stay stable and must not
	 * contain SEPARATOR if the path is to resolve back to this device.
	 */
	IDeviceProvider getDeviceProvider();

	/**
	 * The canonical (unique) identifier of a {@link IDevice} on an
	 * {@link IDeviceProvider}
	 * 
	 * @return The device identifier.
	 */
	String getId();

	/**
	 * A brief human understandable description.
	 * 
	 * @return The device label.
	 */
	String getLabel();

	/**
	 * Get the current status.
	 * 
	 * @return The current status.
	 * 
	 * @see EnumDeviceState
	 */
	EnumDeviceState getState();

	/**
	 * Get a iterator of all available {@link ICredential} instances
	 * matching the requested query.
	 * 
	 * @param query
	 *            The query for the credential
	 * @return Iterator over all matching credentials.
	 */
	Iterator<ICredential> listCredentials(ICredentialQuery query);

	/**
	 * Get a iterator of all available {@link IPrincipal} instances
	 * matching the requested query.
	 * 
	 * @param query
	 *            The query for the principals
	 * @return Iterator over all matching principals.
	 */
	Iterator<IPrincipal> listPrincipals(IPrincipalQuery query);

	/**
	 * Get the instance of the {@link ICredential} with the given id.
	 * 
	 * @param id
	 *            The credential id.
	 * @return The matching {@link ICredential} or null.
	 */
	ICredential lookupCredential(String id);

	/**
	 * Get a certain {@link IPrincipal} from this device.
	 * 
	 * @param id
	 *            The key of the requested {@link IPrincipal}.
	 * 
	 * @return The desired {@link IPrincipal}
	 */
	IPrincipal lookupPrincipal(String id);

}
