/*
 * Supplies the shared base for security devices: a canonical id, an attribute map, notices, a
 * configuration and an event dispatcher that reports attribute changes to listeners. The principal
 * and credential lists are swapped whole through setPrincipals and setCredentials, under the
 * instance lock. Every list or lookup call first runs an ensure…Available hook outside the lock,
 * so a subclass can load the entries on demand. Readers then scan or copy the current list while
 * holding the same lock. Replacing a list fires an AttributeChangedEvent named "principals" or
 * "credentials", unless the new list equals the old one.
 */
package de.obvara.security.device.common;

import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.provider.CertificateProviderTools;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.EnumDeviceState;
import de.obvara.security.device.ICredential;
import de.obvara.security.device.ICredentialQuery;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.IDeviceProvider;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.IPrincipalFilter;
import de.obvara.security.device.IPrincipalQuery;
import de.obvara.security.device.IX509Principal;
import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.ArgsConfigurationException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IArgsConfigurable;
import de.obvara.tools.notice.Notice;
import de.obvara.tools.reflect.FieldException;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * An abstract implementation of the {@link IDevice} interface.
 * 
 */
public abstract class CommonDevice implements IDevice,
		INotificationSupport, IArgsConfigurable {

	/**
	 * Shared package logger; configure only builds its FINE output when that level is enabled.
	 */
	private static final Logger Log = PACKAGE.Log;

	private final String id;

	private final List<Notice> notices = new ArrayList<Notice>();

	private final AttributeMap attributes = new AttributeMap();

	private final IDeviceProvider deviceProvider;

	private final EventDispatcher eventDispatcher = new EventDispatcher(this);

	/**
	 * Replaced, not mutated, by setPrincipals; reads and swaps both hold the instance monitor.
	 */
	private List<IPrincipal> principals = new ArrayList<IPrincipal>();

	private List<ICredential> credentials = new ArrayList<ICredential>();

	private IArgs configuration = null;

	/**
	 * The id is stored in the form DeviceTools.canonicalize returns, so getId, getLabel and any id
	 * comparisons see that form.
	 */
	public CommonDevice(IDeviceProvider deviceProvider, String id) {
		this.deviceProvider = deviceProvider;
		this.id = DeviceTools.canonicalize(id);
	}

	public void addNotificationListener(EventType type,
			INotificationListener listener) {
		eventDispatcher.addNotificationListener(type, listener);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.obvara.tools.functor.IArgsConfigurable#configure(de.obvara.tools
	 * .functor.IArgs)
	 */
	public void configure(IArgs configuration) throws ArgsConfigurationException {
		if (Log.isLoggable(Level.FINE)) {
			Log.log(Level.FINE, "configure " + this); //$NON-NLS-1$
			Log.log(Level.FINE,
					"configuration \n" + ArgTools.toString(configuration, "")); //$NON-NLS-1$//$NON-NLS-2$
		}
		// Stored as given; getConfiguration hands back this same reference.
		this.configuration = configuration;
	}

	public <T extends ISecurityApplication> T createApplication(
			Class<T> applicationClass, IArgs args)
			throws SecurityApplicationException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Hook run before each principal lookup or listing, outside the lock; the base version does
	 * nothing, so the initial empty list is used.
	 */
	protected void ensurePrincipalsAvailable() {
	}

	protected void ensureCredentialsAvailable() {
	}

	public Object getAttribute(Object key) {
		return attributes.getAttribute(key);
	}

	/**
	 * Try to return the certificate provider that was bound to the device.
	 */
	protected ICertificateProvider getCertificateProvider(IArgs args)
			throws ObjectCreationException {
		// Base devices bind no provider, so getSignerCertificate returns null here unless the args
		// carry a "signerPrincipal".
		return null;
	}

	public IArgs getConfiguration() {
		return configuration;
	}

	public IDeviceProvider getDeviceProvider() {
		return deviceProvider;
	}

	public String getId() {
		return id;
	}

	public String getLabel() {
		return getId();
	}

	public List<Notice> getNotices() {
		return notices;
	}

	protected List<IPrincipal> getPrincipals() {
		return principals;
	}

	protected IX509PublicKeyCertificate getSignerCertificate(IArgs args)
			throws ObjectCreationException {
		// An explicit "signerPrincipal" in args wins over any provider lookup. It must be a
		// CommonX509Principal, or the cast below throws ClassCastException.
		IX509Principal signerPrincipal = (IX509Principal) args
				.get("signerPrincipal"); //$NON-NLS-1$
		if (signerPrincipal != null) {
			return ((CommonX509Principal) signerPrincipal).getCertificate();
		}
		ICertificateProvider certificateProvider = getCertificateProvider(args);
		if (certificateProvider == null) {
			return null;
		}
		// The provider is searched with the "signerIdentifier" entry of args, and the result is
		// cast to the X.509 type.
		return (IX509PublicKeyCertificate) CertificateProviderTools.getCertificate(args, "signerIdentifier", //$NON-NLS-1$
				certificateProvider);
	}

	public EnumDeviceState getState() {
		return EnumDeviceState.UNAVAILABLE;
	}

	public Object getValue(String name) throws FieldException {
		return null;
	}

	/**
	 * Hook first, then the copy under the lock, so the returned iterator walks a private list that
	 * a later setPrincipals cannot change. A query that is not an IPrincipalFilter selects every
	 * principal.
	 */
	public final Iterator<IPrincipal> listPrincipals(IPrincipalQuery query) {
		ensurePrincipalsAvailable();
		IPrincipalFilter filter = null;
		if (query instanceof IPrincipalFilter) {
			filter = (IPrincipalFilter) query;
		}
		synchronized (this) {
			List<IPrincipal> collector = new ArrayList<IPrincipal>();
			for (IPrincipal certificateDescription : principals) {
				if (filter != null) {
					if (!filter.accept(certificateDescription)) {
						continue;
					}
				}
				collector.add(certificateDescription);
			}
			return collector.iterator();
		}
	}

	public final IPrincipal lookupPrincipal(String id) {
		ensurePrincipalsAvailable();
		synchronized (this) {
			for (IPrincipal certificateDescription : principals) {
				// The first principal whose id equals the argument wins if ids repeat; a null
				// argument matches nothing, because String.equals(null) is false, and the method
				// then returns null.
				if (certificateDescription.getId().equals(id)) {
					return certificateDescription;
				}
			}
			return null;
		}
	}

	public Object removeAttribute(Object key) {
		Object oldValue = attributes.removeAttribute(key);
		// Fires on every call, including when the key was absent, in which case both values in the
		// event are null.
		triggerEvent(new AttributeChangedEvent(this, key, oldValue, null));
		return oldValue;
	}

	public void removeNotificationListener(EventType type,
			INotificationListener listener) {
		eventDispatcher.removeNotificationListener(type, listener);
	}

	public Object setAttribute(Object key, Object value) {
		Object oldValue = attributes.setAttribute(key, value);
		triggerEvent(new AttributeChangedEvent(this, key, oldValue, value));
		return oldValue;
	}

	/**
	 * The swap happens under the lock, but the event is fired after it is released, so listeners
	 * run without holding this monitor.
	 */
	protected void setPrincipals(List<IPrincipal> certificates) {
		List<IPrincipal> oldValue = null;
		synchronized (this) {
			oldValue = this.principals;
			this.principals = certificates;
		}
		if (oldValue != null) {
			// List.equals compares element by element in order, so passing a fresh list with the
			// same principals in the same order fires no event.
			if (oldValue.equals(certificates)) {
				return;
			}
		}
		triggerEvent(new AttributeChangedEvent(this, "principals", oldValue, //$NON-NLS-1$
				certificates));
	}

	protected void setCredentials(List<ICredential> credentials) {
		List<ICredential> oldValue = null;
		synchronized (this) {
			oldValue = this.credentials;
			this.credentials = credentials;
		}
		if (oldValue != null) {
			if (oldValue.equals(credentials)) {
				return;
			}
		}
		triggerEvent(new AttributeChangedEvent(this, "credentials", oldValue, //$NON-NLS-1$
				credentials));
	}

	public Object setValue(String name, Object value) throws FieldException {
		return null;
	}

	protected void triggerEvent(Event event) {
		eventDispatcher.triggerEvent(event);
	}

	public Iterator<ICredential> listCredentials(ICredentialQuery query) {
		ensureCredentialsAvailable();
		synchronized (this) {
			// Copies the whole credential list under the lock; the caller's iterator never sees
			// later replacements.
			return new ArrayList<ICredential>(credentials).iterator();
		}
	}

	public ICredential lookupCredential(String id) {
		ensureCredentialsAvailable();
		synchronized (this) {
			for (ICredential credential : credentials) {
				if (credential.getId().equals(id)) {
					return credential;
				}
			}
			return null;
		}
	}

}
