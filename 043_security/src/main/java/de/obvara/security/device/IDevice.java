package de.obvara.security.device;

import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.component.IIdentifiable;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.notice.INoticesSupport;
import de.obvara.tools.reflect.IAccessSupport;
import de.obvara.tools.reflect.InvocableArgument;
import de.obvara.tools.reflect.InvocableMethod;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.Iterator;

/**
 * A security device can consist of several interrelated
 * {@linkplain ISecurityApplication} instances (like a RSA keypair can be used
 * for encryption as well as digital signature applications) and some
 * credentials (PIN codes) and principals (ids).
 * 
 * The application type is a string designator that may
 * (if not an {@linkplain ISecurityApplication} subclass) be used as a key for
 * applications not directly implementated.
 * 
 */
public interface IDevice<P extends IDeviceProvider<?>> extends IIdentifiable,
		IAttributeSupport, IAccessSupport, INotificationSupport, INoticesSupport {

	/**
	 * Standard application key for <i>electronic identity card</i> applications
	 * hosted by this device.
	 */
	public static final String APP_EID = "EID";

	/**
	 * Standard application key for <i>authentication</i> applications hosted by
	 * this device.
	 */
	public static final String APP_AUTHENTICATION = "Authentication";

	/**
	 * Standard application key for <i>encryption</i> applications hosted by
	 * this device.
	 */
	public static final String APP_ENCRYPTION = "Encryption";

	/**
	 * Standard application key for <i>signature</i> applications hosted by this
	 * device.
	 */
	public static final String APP_SIGNATURE = "Signature";

	/**
	 * State; must be a {@linkplain EnumDeviceState}.
	 */
	public static final Attribute ATTR_STATE = new Attribute("state");

	/**
	 * A string that separates credential console names from controller message
	 * prefixes to form a compound name. The compound name is used to register
	 * {@linkplain IConsoleRegistry} callbacks
	 */
	public static final String SEPARATOR = "/";

	/**
	 * Send a command string to the device. The device controller decides
	 * (depending on the current state) how to handle that command.
	 * 
	 * @param message
	 * @throws SecurityApplicationException
	 */
	public void control(String message) throws SecurityApplicationException;

	/**
	 * Create a new application of the given <i>type</i>.
	 * <p>
	 * Every device is a factory for configuring {@linkplain ISecurityApplication}
	 * instances that are able to access its {@linkplain ICredential} instances.
	 * 
	 * @param type
	 *            As long as the <i>type</i> is defined by the same vendor
	 *            producing a suitable IApplication object for the
	 *            {@linkplain IDevice} can be produced.
	 * @param args
	 *            Configuration data.
	 * 
	 * @return A suitable {@linkplain ISecurityApplication} instance
	 * 
	 * @exception ObjectCreationException
	 *                Creating a {@linkplain ISecurityApplication} instance
	 *                failed.
	 */
	public <T extends ISecurityApplication> T createApplication(String type, IArgs args)
			throws ObjectCreationException;

	/**
	 * The provider managing this device.
	 * 
	 * @see IDeviceProvider
	 * @return The associated device provider
	 */
	public P getDeviceProvider();

	/**
	 * The minimum state the device is known to be in.
	 * 
	 * @see EnumDeviceState
	 * 
	 * @return The defined {@linkplain EnumDeviceState}
	 */
	@InvocableMethod
	public EnumDeviceState getState();

	/**
	 * List all currently known credentials of <i>this</i> device.
	 * 
	 * @return An {@linkplain Iterator} on all matching
	 *         {@linkplain ICredential} instances.
	 */
	@InvocableMethod
	public Iterator<ICredential> listCredentials(
			@InvocableArgument(name = "filter", converter = CommonDevice.CredentialFilterConverter.class) ICredentialFilter filter);

	/**
	 * List all currently known principals of <i>this</i> device.
	 * 
	 * @return An {@linkplain Iterator} on all matching
	 *         {@linkplain IPrincipal} instances.
	 */
	@InvocableMethod
	public Iterator<IPrincipal> listPrincipals(
			@InvocableArgument(name = "filter", converter = CommonDevice.PrincipalFilterConverter.class) IPrincipalFilter filter);

	/**
	 * Refresh any cached information.
	 * 
	 */
	public void refresh();

}
