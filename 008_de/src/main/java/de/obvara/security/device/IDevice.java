package de.obvara.security.device;

import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.notice.INoticesSupport;
import de.obvara.tools.notice.Notice;
import de.obvara.tools.reflect.IAccessSupport;

import java.util.Iterator;
import java.util.List;

/**
 * An security device with all its components.
 * <p>
 * Different implementations of a security device (i.e. PKCS#11, MsCapi) shall
 * implement this interface to provide unique access to different device types.
 * <p>
 * A device is provided by a {@link IDeviceProvider}.
 * <p>
 * A device can be in different {@link EnumDeviceState}s.
 */
public interface IDevice extends IAttributeSupport, IAccessSupport,
		INotificationSupport, INoticesSupport {

	/**
	 * Application names. IPrincipal.supportsApplication and createApplication both take such a
	 * name as a String.
	 */
	public static final String APP_EID = "EID";

	public static final String APP_AUTHENTICATION = "Authentication";

	public static final String APP_ENCRYPTION = "Encryption";

	public static final String APP_SIGNATURE = "Signature";

	public static final Attribute ATTR_STATE = new Attribute("state");

	/**
	 * DeviceTools splits paths on this value by prefixing one backslash for the regex, which
	 * escapes only its first character, so it must stay a single character.
	 */
	final String SEPARATOR = "/";

	ISecurityApplication createApplication(String name, IArgs args)
			throws SecurityApplicationException;

	public IDeviceProvider getDeviceProvider();

	@Override
	List<Notice> getNotices();

	EnumDeviceState getState();

	public Iterator<ICredential> listCredentials(ICredentialFilter filter);

	public Iterator<IPrincipal> listPrincipals(IPrincipalFilter filter);

}
