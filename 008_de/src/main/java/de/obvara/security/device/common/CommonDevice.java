package de.obvara.security.device.common;

import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.provider.CertificateProviderTools;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.certificate.provider.standard.IdCertificateProvider;
import de.obvara.security.device.EnumDeviceState;
import de.obvara.security.device.ICredential;
import de.obvara.security.device.ICredentialFilter;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.IDeviceProvider;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.IPrincipalFilter;
import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.infoset.IElementSerializable;
import de.obvara.tools.notice.Notice;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.reflect.ClassTools;
import de.obvara.tools.reflect.FieldException;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A common base class for devices.
 * 
 */
public abstract class CommonDevice implements IDevice, INotificationSupport,
		IElementConfigurable, IPresentationSupport, IElementSerializable {
	static public final String ATTR_CREDENTIALS = "credentials";

	static public final String ATTR_PRINCIPALS = "principals";

	private static final Logger Log = PACKAGE.Log;

	/** the unique id of this device */
	private String id;

	/** all device notices */
	private final List<Notice> notices = new ArrayList<Notice>();

	/** a text for user interface label */
	private String label;

	protected final Object lock = new Object();

	private final AttributeMap attributes = new AttributeMap();

	private final IDeviceProvider deviceProvider;

	private final EventDispatcher eventDispatcher = new EventDispatcher(this);

	private final List<IPrincipal> principals = new ArrayList<IPrincipal>();

	private volatile EnumDeviceState state;

	private final List<ICredential> credentials = new ArrayList<ICredential>();

	/** if the device is configured, here is the config element. */
	private IElement configuration;

	protected CommonDevice(IDeviceProvider deviceProvider, String id) {
		super();
		this.deviceProvider = deviceProvider;
		this.id = id;
	}

	@Override
	public void addNotice(Notice notice) {
		// The notices list is not guarded by the lock.
		notices.add(notice);
		triggerEvent(new AttributeChangedEvent(this, "notices",
				null, notice));
	}

	@Override
	public void addNotificationListener(EventType type,
			INotificationListener listener) {
		eventDispatcher.addNotificationListener(type, listener);
	}

	/**
	 * Subclasses may create the application object. The default implementation
	 * returns <code>null</code>. We don't use <code>abstract</code> to
	 * simplify subclass creation.
	 * 
	 * @param applicationClass
	 * @param args
	 *            Optional args for application creation.
	 * @return The newly created application.
	 * @throws SecurityApplicationException
	 */
	protected ISecurityApplication basicCreateApplication(
			Class applicationClass, IArgs args)
			throws SecurityApplicationException {
		return null;
	}

	@Override
	public void clearNotices() {
		notices.clear();
		triggerEvent(new AttributeChangedEvent(this, "notices",
				null, null));
	}

	/**
	 * Configurable.<br>
	 * Accepts the following attributes:
	 * <dl>
	 * <dt>id</dt>
	 * <dd>The device id used for this device. If not given, the current id
	 * is kept.</dd>
	 * </dl>
	 */
	public void configure(IElement config) throws ConfigurationException {
		if (Log.isLoggable(Level.FINE)) {
			Log.log(Level.FINE, getLogPrefix() + " configuration \n"
					+ config.toString());
		}
		// The element is kept before the id is read. A missing id attribute keeps the current id.
		this.configuration = config;
		setId(config.attributeValue("id", getId()));
	}

	@Override
	public ISecurityApplication createApplication(String className, IArgs args)
			throws SecurityApplicationException {
		try {
			if (Log.isLoggable(Level.FINEST)) {
				Log.log(Level.FINEST, getLogPrefix() + " create application "
						+ className);
			}
			// The class is resolved with this class's loader and must be an ISecurityApplication.
			// Creation failures are wrapped. Unless a subclass overrides basicCreateApplication,
			// the result is null.
			return basicCreateApplication(
					ClassTools.createClass(className,
							ISecurityApplication.class, getClass()
									.getClassLoader()), args);
		} catch (ObjectCreationException e) {
			throw new SecurityApplicationException(e);
		}
	}

	/**
	 * Create and return a label for the device.<br />
	 * Attention: when we need some resources to create a human readable label,
	 * we must be aware that this call may happen in user interface code. In
	 * this case this must be thread save / ui.
	 * 
	 * @return A human readable label.
	 */
	protected String createLabel() {
		return getId();
	}

	/**
	 * Called from {@link #listCredentials(ICredentialFilter)}: the device
	 * checks if it should try to actualize the credentials. The default
	 * implementation simply falls through.
	 * 
	 */
	protected void ensureCredentialsAvailable() {
		// the default implementation simply does nothing
	}

	/**
	 * Called from {@link #listPrincipals(IPrincipalFilter)}: the device
	 * checks if it should try to actualize the principals. The default
	 * implementation simply falls through.
	 * 
	 */
	protected void ensurePrincipalsAvailable() {
		// the default implementation simply does nothing
	}

	@Override
	public Object getAttribute(Object key) {
		return attributes.getAttribute(key);
	}

	/**
	 * Return the certificate provider. By default this method will
	 * return the default provider instance as returned by
	 * {@link IdCertificateProvider#get()}.
	 * 
	 * @param args
	 *            The current argument map
	 * 
	 * @return The certificate provider.
	 * @throws ObjectCreationException
	 */
	protected ICertificateProvider getCertificateProvider(IArgs args)
			throws ObjectCreationException {
		// The provider is taken from args under "signerStore", and IdCertificateProvider.get() is
		// passed as the default.
		return CertificateProviderTools.getCertificateProvider(args,
				"signerStore",
				IdCertificateProvider.get());
	}

	public IElement getConfiguration() {
		return configuration;
	}

	/**
	 * Determine the current state when no explicit state is set. The default
	 * assumes that the device is unavailable.
	 * 
	 */
	protected EnumDeviceState getCurrentState() {
		return EnumDeviceState.UNAVAILABLE;
	}

	@Override
	public String getDescription() {
		return getTip();
	}

	@Override
	public IDeviceProvider getDeviceProvider() {
		return deviceProvider;
	}

	@Override
	public String getIconName() {
		return null;
	}

	public String getId() {
		return id;
	}

	@Override
	public String getLabel() {
		// With no explicit label, createLabel runs on every call; nothing is cached.
		if (label == null) {
			return createLabel();
		}
		return label;
	}

	protected String getLogPrefix() {
		return "device " + getId();
	}

	@Override
	public List<Notice> getNotices() {
		// This returns the live list, so edits through it fire no event.
		return notices;
	}

	/**
	 * This returns the live list, not a snapshot; reads of it are not guarded by the lock.
	 */
	protected List<IPrincipal> getPrincipals() {
		return principals;
	}

	/**
	 * Return the signer certificate. By default this method will
	 * look up the signer certificate in the certificate
	 * provider as returned by {@link #getCertificateProvider(IArgs)}.
	 * 
	 * @param args
	 *            The current argument map
	 * @return The signer certificate.
	 * @throws ObjectCreationException
	 */
	protected IX509PublicKeyCertificate getSignerCertificate(IArgs args)
			throws ObjectCreationException {
		// The cast requires the provider to yield an IX509PublicKeyCertificate; any other type
		// throws ClassCastException.
		return (IX509PublicKeyCertificate) CertificateProviderTools
				.getCertificate(args, "signerIdentifier",
						getCertificateProvider(args));
	}

	@Override
	public final EnumDeviceState getState() {
		// A null state means no explicit state was set, so the subclass computes one on each call.
		// Setting a state back to null restores that behaviour.
		if (state == null) {
			return getCurrentState();
		}
		return state;
	}

	@Override
	public String getTip() {
		return getLabel();
	}

	public Object getValue(String name) throws FieldException {
		return null;
	}

	@Override
	public Iterator<ICredential> listCredentials(ICredentialFilter filter) {
		// The refresh hook runs before the lock is taken. The result is a copied snapshot, so
		// later registrations do not change an iterator already handed out, and it can be used
		// without holding the lock.
		ensureCredentialsAvailable();
		synchronized (lock) {
			List<ICredential> choice = new ArrayList<ICredential>();
			for (ICredential credential : credentials) {
				// A null filter accepts every credential.
				if ((filter == null) || filter.accept(credential)) {
					choice.add(credential);
				}
			}
			return choice.iterator();
		}
	}

	@Override
	public Iterator<IPrincipal> listPrincipals(IPrincipalFilter filter) {
		ensurePrincipalsAvailable();
		synchronized (lock) {
			List<IPrincipal> choice = new ArrayList<IPrincipal>();
			for (IPrincipal principal : principals) {
				if ((filter == null) || filter.accept(principal)) {
					choice.add(principal);
				}
			}
			return choice.iterator();
		}
	}

	public void registerCredential(ICredential credential) {
		synchronized (lock) {
			credentials.add(credential);
		}
		// The event fires after the lock is released, so listeners never run while holding it. No
		// duplicate check is made; registering the same credential twice lists it twice.
		triggerEvent(new AttributeChangedEvent(this, ATTR_CREDENTIALS, null,
				credential));
	}

	public void registerPrincipal(IPrincipal principal) {
		synchronized (lock) {
			principals.add(principal);
		}
		// The event fires outside the lock, and the same principal can be added twice.
		triggerEvent(new AttributeChangedEvent(this, ATTR_PRINCIPALS, null,
				principal));
	}

	@Override
	public Object removeAttribute(Object key) {
		Object oldValue = attributes.removeAttribute(key);
		// An event fires even when the key was absent; its old value is then null.
		triggerEvent(new AttributeChangedEvent(this, key, oldValue, null));
		return oldValue;
	}

	@Override
	public boolean removeNotice(Notice notice) {
		if (notices.remove(notice)) {
			triggerEvent(new AttributeChangedEvent(this,
					"notices", notice, null));
			return true;
		}
		return false;
	}

	@Override
	public void removeNotificationListener(EventType type,
			INotificationListener listener) {
		eventDispatcher.removeNotificationListener(type, listener);
	}

	/**
	 * Serializable. The default implementation does not serialize anything.
	 * 
	 */
	@Override
	public void serialize(IElement config) throws ElementSerializationException {
	}

	@Override
	public Object setAttribute(Object key, Object value) {
		// Unlike the credential and principal classes, device attribute changes fire an event
		// keyed by the attribute key.
		Object oldValue = attributes.setAttribute(key, value);
		triggerEvent(new AttributeChangedEvent(this, key, oldValue, value));
		return oldValue;
	}

	/*
	 * Update the current set of known credentials. Called by subclasses when
	 * the list has changed.
	 * 
	 * @param credentials
	 */
	protected void setCredentials(List<ICredential> credentials) {
		synchronized (lock) {
			// List equality compares elements in order. The same credentials in a different order
			// count as a change, replace the list and fire an event.
			if (this.credentials.equals(credentials)) {
				return;
			}
			// The contents are copied, so later edits to the caller's list do not reach the
			// device.
			this.credentials.clear();
			this.credentials.addAll(credentials);
		}
		// The event carries null for both values; listeners must re-query the list to see what
		// changed.
		triggerEvent(new AttributeChangedEvent(this, ATTR_CREDENTIALS, null,
				null));
	}

	/**
	 * Set the unique id for this device. Subclasses may use it in their very
	 * own special meaning.
	 * 
	 * @param id
	 */
	public void setId(String id) {
		this.id = id;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * Update the current set of known principals. Called by subclasses when the
	 * list has changed.
	 * 
	 * @param principals
	 */
	protected void setPrincipals(List<IPrincipal> principals) {
		synchronized (lock) {
			if (this.principals.equals(principals)) {
				return;
			}
			this.principals.clear();
			this.principals.addAll(principals);
		}
		triggerEvent(new AttributeChangedEvent(this, ATTR_PRINCIPALS, null,
				null));
	}

	/**
	 * Set a state for the device. This may be necessary to simulate or make the
	 * device available / unavailable
	 * 
	 * @param state
	 */
	public void setState(EnumDeviceState state) {
		// Changing the state fires no event.
		this.state = state;
	}

	public Object setValue(String name, Object value) throws FieldException {
		return null;
	}

	@Override
	public String toString() {
		return getId();
	}

	protected void triggerEvent(Event event) {
		eventDispatcher.triggerEvent(event);
	}

	public void unregisterCredential(ICredential credential) {
		synchronized (lock) {
			credentials.remove(credential);
		}
		// The event fires even if the credential was not registered.
		triggerEvent(new AttributeChangedEvent(this, ATTR_CREDENTIALS,
				credential, null));
	}

	public void unregisterPrincipal(IPrincipal principal) {
		synchronized (lock) {
			principals.remove(principal);
		}
		// The event fires even if the principal was not registered.
		triggerEvent(new AttributeChangedEvent(this, ATTR_PRINCIPALS,
				principal, null));
	}

}
