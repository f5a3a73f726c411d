package de.obvara.security.device.common;

import de.obvara.manage.health.IHealthObject;
import de.obvara.manage.health.IHealthSupport;
import de.obvara.security.app.AuthenticationCanceled;
import de.obvara.security.app.AuthenticationFailed;
import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.app.ApplicationException;
import de.obvara.security.app.IApplicationDescriptor;
import de.obvara.security.app.ISecurityApplicationDescriptor;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.common.CommonSecurityApplicationFactory;
import de.obvara.security.app.common.LocalSecurityApplication;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.provider.CertificateProviderTools;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.device.IX509Principal;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.EnumDeviceState;
import de.obvara.security.device.ICredential;
import de.obvara.security.device.ICredentialFilter;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.IPrincipalFilter;
import de.obvara.security.device.health.CommonDeviceHealth;
import de.obvara.security.device.jmx.JmxCommonDevice;
import de.obvara.security.privatekey.IPrivateKeyProvider;
import de.obvara.security.privatekey.PrivateKeyTools;
import de.obvara.tools.activity.IPrompter;
import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.authenticate.ConstantPasswordProvider;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.component.IEnablementSupport;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.IConverter;
import de.obvara.tools.crypto.CryptoTools;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.exception.KnownReason;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.security.device.health.IHealthMonitor;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.infoset.IElementSerializable;
import de.obvara.tools.license.DelegatingLicenseAccount;
import de.obvara.tools.license.EnumLicenseState;
import de.obvara.tools.license.ILicenseAccount;
import de.obvara.tools.license.LicenseEnvironment;
import de.obvara.tools.license.LicenseException;
import de.obvara.tools.license.LicenseProduct;
import de.obvara.tools.license.LicensePropertyUnit;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.notice.INotice;
import de.obvara.tools.notice.Notice;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.PreferencesFactory;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.reflect.ClassTools;
import de.obvara.tools.reflect.FieldException;
import de.obvara.tools.reflect.InvocableArgument;
import de.obvara.tools.reflect.InvocableMethod;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import javax.management.AttributeChangeNotification;
import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;
import javax.management.ObjectName;

/**
 * Common base implementation for {@link IDevice} devices.
 * <p>
 * Concrete devices might subclass from this class and implement/override the
 * specific behavior.
 * 
 */
public abstract class CommonDevice<P extends CommonDeviceProvider<?>>
		implements IDevice<P>, IElementConfigurable, IPresentationSupport,
		IElementSerializable, IHealthSupport, IEnablementSupport {

	static public class CredentialFilterConverter implements
			IConverter<Object, ICredentialFilter> {

		public CredentialFilterConverter() {
			super();
		}

		/*
		 * @see
		 * de.obvara.tools.converter.IConverter#convert(java.lang
		 * .Object)
		 */
		@Override
		public ICredentialFilter convert(Object source)
				throws ConversionException {
			try {
				return CredentialFilterTools.createFilter(source);
			} catch (ObjectCreationException e) {
				throw new ConversionException(e);
			}
		}

		/*
		 * @see de.obvara.tools.converter.IConverter#getSourceType()
		 */
		@Override
		public Class<?> getSourceType() {
			return Object.class;
		}

		/*
		 * @see de.obvara.tools.converter.IConverter#getTargetType()
		 */
		@Override
		public Class<?> getTargetType() {
			return ICredentialFilter.class;
		}

	}

	static public class PrincipalFilterConverter implements
			IConverter<Object, IPrincipalFilter> {

		public PrincipalFilterConverter() {
			super();
		}

		/*
		 * @see
		 * de.obvara.tools.converter.IConverter#convert(java.lang
		 * .Object)
		 */
		@Override
		public IPrincipalFilter convert(Object source)
				throws ConversionException {
			try {
				return PrincipalFilterTools.createFilter(source);
			} catch (ObjectCreationException e) {
				throw new ConversionException(e);
			}
		}

		/*
		 * @see de.obvara.tools.converter.IConverter#getSourceType()
		 */
		@Override
		public Class<?> getSourceType() {
			return Object.class;
		}

		/*
		 * @see de.obvara.tools.converter.IConverter#getTargetType()
		 */
		@Override
		public Class<?> getTargetType() {
			return IPrincipalFilter.class;
		}

	}

	/**
	 * Property for time offset to use for PDF signature creation.
	 */
	public static final String PROPERTY_PDF_SIGNATURE_TIME_OFFSET = "pdfSignatureTimeOffset";

	public static final String LICPROP_ACCOUNT_SIGN = "account_sign";

	public static final String LICPROP_ACCOUNT_ENCRYPT = "account_encrypt";

	public static final String LICPROP_ACCOUNT_DECRYPT = "account_decrypt";

	public static final String LICPROP_SIGN = "sign";

	public static final String LICPROP_ENCRYPT = "encrypt";

	public static final String LICPROP_DECRYPT = "decrypt";

	public static final String LICPROPVAL_TRUE = "true";

	public static final String LIC_PRODUCT = "de.obvara.security.device.common";

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public static ILicenseAccount getLicenseAccountDecrypt() {
		return licenseAccountDecrypt;
	}

	public static ILicenseAccount getLicenseAccountSign() {
		return licenseAccountSign;
	}

	/**
	 * Resolves the private key for certificate through provider. A password is only asked for when
	 * the key is password protected and no non-empty password was passed in. A null provider, or a
	 * provider returning null, ends in a SecurityApplicationException. A wrong password surfaces
	 * as AuthenticationFailed and an I/O failure is wrapped with its message.
	 */
	public static PrivateKey getPrivateKey(IX509PublicKeyCertificate certificate,
			LocalSecurityApplication securityApplication,
			IPrivateKeyProvider provider, Secret password, IMessage prompt)
					throws SecurityApplicationException {
		PrivateKey key = null;
		try {
			if (provider != null) {
				if (PrivateKeyTools.isPrivateKeyPasswordProtected(certificate)) {
					if (CryptoTools.isEmpty(password)) {
						if (securityApplication.getPasswordProvider() == null) {
							throw new SecurityApplicationException(Msg
									.getString("CommonDevice.ErrorPasswordMissing")); //$NON-NLS-1$
						}
						// A prompting password provider gets this device's title and prompt before
						// it is asked. The message is reset to null afterwards, so a later prompt
						// through the same provider does not show this prompt.
						if (securityApplication
								.getPasswordProvider() instanceof IPrompter) {
							IMessage title = Msg
									.getMessage("CommonDevice.passwordProvider.title"); //$NON-NLS-1$
							((IPrompter) securityApplication
									.getPasswordProvider()).setTitle(title);
							((IPrompter) securityApplication
									.getPasswordProvider()).setMessage(prompt);
						}
						password = securityApplication.getPasswordProvider()
								.getPassword();
						if (securityApplication
								.getPasswordProvider() instanceof IPrompter) {
							((IPrompter) securityApplication
									.getPasswordProvider()).setMessage(null);
						}
						// An empty answer from the password provider counts as a user cancel, not
						// as a wrong password.
						if (CryptoTools.isEmpty(password)) {
							throw new AuthenticationCanceled(
									//$NON-NLS-0$
									Msg.getString("CommonDevice.ErrorCanceled"),
									new KnownReason());
						}
					}
					key = provider.getPrivateKey(certificate,
							new ConstantPasswordProvider(password));
				} else {
					// Unprotected keys still get a provider, one that always answers Secret.EMPTY.
					key = provider.getPrivateKey(certificate,
							new ConstantPasswordProvider(Secret.EMPTY));
				}
			}
			if (key == null) {
				throw new SecurityApplicationException(
						"didn't receive the private key - check keystore and provided password");
			}
			return key;
		} catch (UnrecoverableKeyException e) {
			throw new AuthenticationFailed(
					//$NON-NLS-0$
					Msg.getString("CommonDevice.ErrorWrongPassword"),
					new KnownReason());
		} catch (IOException e) {
			throw new SecurityApplicationException(
					//$NON-NLS-0$
					Msg.getString("CommonDevice.ErrorIOException",
							new Object[] { e.getLocalizedMessage() }),
					e);
		}
	}

	/**
	 * Set-once slot. Any call after the first non-null value throws. The static initializer below
	 * fills it, so every later call fails.
	 */
	public static void setLicenseAccountDecrypt(ILicenseAccount account) {
		if (licenseAccountDecrypt != null) {
			throw new LicenseException("license tampering");
		}
		licenseAccountDecrypt = account;
	}

	/**
	 * Set-once slot like the decrypt account. The static initializer fills it, so every later call
	 * throws.
	 */
	public static void setLicenseAccountSign(ILicenseAccount account) {
		if (licenseAccountSign != null) {
			throw new LicenseException("license tampering");
		}
		licenseAccountSign = account;
	}

	public static final String ATTR_CREDENTIALS = "credentials"; //$NON-NLS-1$

	public static final String ARG_HEALTH_MONITOR = "healthMonitor"; //$NON-NLS-1$

	public static final String ATTR_PRINCIPALS = "principals"; //$NON-NLS-1$

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * The logger named after the concrete device class.
	 */
	protected final Logger logger = LoggerFactory.getLogger(getClass());

	private IHealthMonitor<?> healthMonitor;

	/**
	 * These two fields have no initializer and are declared before the static block. An explicit
	 * "= null" placed after the block would run later and wipe the accounts it installs.
	 */
	private static ILicenseAccount licenseAccountSign;

	private static ILicenseAccount licenseAccountDecrypt;

	static {

		// Default for each global operation account: value 10 with unit PER_MINUTE.
		LicenseEnvironment.get()
				.getLicenseAccountGlobalDefault(LICPROP_ACCOUNT_SIGN)
				.setValueUnit(10, LicensePropertyUnit.PER_MINUTE);
		LicenseEnvironment.get()
				.getLicenseAccountGlobalDefault(LICPROP_ACCOUNT_ENCRYPT)
				.setValueUnit(10, LicensePropertyUnit.PER_MINUTE);
		LicenseEnvironment.get()
				.getLicenseAccountGlobalDefault(LICPROP_ACCOUNT_DECRYPT)
				.setValueUnit(10, LicensePropertyUnit.PER_MINUTE);

		// introduce account for global sign operations
		setLicenseAccountSign(new DelegatingLicenseAccount() {

			@Override
			protected ILicenseAccount getBaseAccount() {
				return LicenseEnvironment.get()
						.getLicenseAccountGlobal(LICPROP_ACCOUNT_SIGN);
			}

			@Override
			public EnumLicenseState getLicenseState() {
				return LicenseEnvironment.get()
						.getLicensePropertyWithValueStateGlobal(
								LICPROP_SIGN, LICPROPVAL_TRUE);
			}
		});

		// introduce account for global decrypt operations
		setLicenseAccountDecrypt(new DelegatingLicenseAccount() {

			@Override
			protected ILicenseAccount getBaseAccount() {
				return LicenseEnvironment.get()
						.getLicenseAccountGlobal(LICPROP_ACCOUNT_DECRYPT);
			}

			@Override
			public EnumLicenseState getLicenseState() {
				return LicenseEnvironment.get()
						.getLicensePropertyWithValueStateGlobal(
								LICPROP_DECRYPT, LICPROPVAL_TRUE);
			}
		});

		// introduce the account specific to the local application
		LicenseEnvironment.get()
				.getLicenseAccountDefault(LIC_PRODUCT,
						"de.obvara.security.app.sign.account")
				.setValueUnit(10, LicensePropertyUnit.PER_MINUTE);
	}

	private boolean enabled = true;

	private String id;

	/**
	 * Copy-on-write list, so notice add, remove and snapshot need no lock.
	 */
	private final List<INotice> notices = new CopyOnWriteArrayList<INotice>();

	private String label;

	private final Map<Class<?>, IFactory<? extends ISecurityApplication>> factories = new HashMap<Class<?>, IFactory<? extends ISecurityApplication>>();

	/**
	 * Guards credentials and principals. Events about them are triggered after the lock is
	 * released.
	 */
	protected final Object lock = new Object();

	private final AttributeMap attributes = new AttributeMap();

	private final P deviceProvider;

	private final EventDispatcher eventDispatcher = new EventDispatcher(this);

	private final List<IPrincipal> principals = new ArrayList<IPrincipal>();

	/**
	 * Volatile, so getState and health reports see the latest state without locking.
	 */
	private volatile EnumDeviceState state;

	private final List<ICredential> credentials = new ArrayList<ICredential>();

	private IElement configuration;

	private Exception exception;

	private volatile String stateReason;

	private NotificationBroadcasterSupport mbean;

	private ObjectName mbeanName;

	private int mbeanNotificationCounter = 0;

	/**
	 * Offset in milliseconds. It is 0 unless configured.
	 */
	private long pdfSignatureTimeOffset;

	/**
	 * The id is validated through setId. Every device starts UNAVAILABLE with reason
	 * "uninitialized" until init succeeds.
	 */
	protected CommonDevice(P provider, String id) {
		super();
		this.deviceProvider = provider;
		setId(id);
		setStateUnavailable("uninitialized"); //$NON-NLS-0$
	}

	@Override
	public void addNotice(INotice notice) {
		notices.add(notice);
		triggerEvent(new AttributeChangedEvent(this, "notices", null, notice));
	}

	@Override
	public <T extends Event> void addNotificationListener(
			EventType<? extends T> type, INotificationListener<T> listener) {
		eventDispatcher.addNotificationListener(type, listener);
	}

	/**
	 * The basic implementation.
	 * 
	 * @param clazz
	 *            the factory for the requested application type
	 * @param args
	 *            the creation args (if available)
	 * 
	 * @return The security application.
	 * 
	 * @throws ObjectCreationException
	 */
	protected ISecurityApplication basicCreateApplication(
			Class<ISecurityApplication> clazz, IArgs args)
					throws ObjectCreationException {
		// Lookup is by the exact Class key. A subclass or interface that was not itself registered
		// finds nothing and yields null.
		IFactory<? extends ISecurityApplication> factory = factories.get(clazz);
		if (factory == null) {
			factory = lookupApplicationFactory(clazz);
			if (factory != null) {
				// the provider's factories serve all its devices: name this one in the args
				args = args == null ? Args.create() : args.copy();
				args.put(DeviceTools.ARG_DEVICE, this);
			}
		}
		if (factory != null) {
			return factory.createInstance(args);
		}
		return null;
	}

	/**
	 * The first application factory the device provider declares whose described type is a
	 * <code>clazz</code>, null if none.
	 */
	protected IFactory<? extends ISecurityApplication> lookupApplicationFactory(Class<?> clazz) {
		if (getDeviceProvider() == null) {
			return null;
		}
		for (IApplicationDescriptor app : getDeviceProvider().getApplicationDescriptors()) {
			if (app instanceof CommonSecurityApplicationFactory) {
				CommonSecurityApplicationFactory<?, ?> factory = (CommonSecurityApplicationFactory<?, ?>) app;
				ISecurityApplicationDescriptor<?> descriptor = factory.getDescriptor();
				if (descriptor != null && descriptor.getType() != null
						&& clazz.isAssignableFrom(descriptor.getType())) {
					return factory;
				}
			}
		}
		return null;
	}

	/**
	 * @see CommonDevice#getValue(String).
	 * 
	 * @param name
	 * 
	 * @return The attribute
	 */
	protected Object basicGetValue(String name) throws FieldException {
		// Only the PDF signature time offset is known here; it comes back as a boxed Long. Every
		// other name yields null.
		if (PROPERTY_PDF_SIGNATURE_TIME_OFFSET.equals(name)) {
			return getPdfSignatureTimeOffset();
		}
		return null;
	}

	/**
	 * Clean up operation called from {@link #onContextClosed()} but only if
	 * {@link #isEnabled()}.
	 * 
	 */
	protected void basicOnContextClosed() {
	}

	/**
	 * Re - initialize operation called from {@link #onContextRefreshed()} but
	 * only if {@link #isEnabled()}.
	 * 
	 */
	protected void basicOnContextRefreshed() {
	}

	@Override
	public void clearNotices() {
		notices.clear();
		triggerEvent(new AttributeChangedEvent(this, "notices", null, null));
	}

	/**
	 * Simple configuration for id.
	 * 
	 * @see IArgs
	 * 
	 * @throws Exception
	 */
	public void configure(IArgs args) throws Exception {
		// A missing "id" keeps the current id. A missing offset resets it to 0 instead of keeping
		// the current value.
		setId(ArgTools.getString(args, "id", getId()));
		setPdfSignatureTimeOffset(ArgTools.getLong(args, PROPERTY_PDF_SIGNATURE_TIME_OFFSET, 0));
		// the monitor is configured by the nested "healthMonitor" args, if any
		Object monitorArgs = args == null ? null : args.get(ARG_HEALTH_MONITOR);
		if (healthMonitor != null) {
			healthMonitor.stop();
		}
		healthMonitor = createHealthMonitor(monitorArgs instanceof IArgs ? (IArgs) monitorArgs : null);
		if (healthMonitor != null) {
			((IHealthMonitor<Object>) healthMonitor).setTarget(this);
			healthMonitor.start();
		}
		logConfiguration();
	}

	/**
	 * The monitor watching the remote end of this device; none by default.
	 * 
	 * @param args
	 *            the monitor's args, null if none are configured
	 */
	protected IHealthMonitor<?> createHealthMonitor(IArgs args) {
		return null;
	}

	public IHealthMonitor<?> getHealthMonitor() {
		return healthMonitor;
	}

	/**
	 * Log the configuration of the device; subclasses add their lines after super.
	 */
	protected void logConfiguration() {
		logger.info("{} configuration", this); //$NON-NLS-1$
		logger.info("  +-- id: {}", getId()); //$NON-NLS-1$
		logger.info("  +-- enabled: {}", isEnabled()); //$NON-NLS-1$
		logger.info("  +-- pdfSignatureTimeOffset: {}", getPdfSignatureTimeOffset()); //$NON-NLS-1$
		logger.info("  +-- healthMonitor: {}", healthMonitor); //$NON-NLS-1$
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		if (Log.isLoggable(Level.DEBUG)) {
			Log.log(Level.DEBUG, getLogPrefix() + " configuration \n" //$NON-NLS-0$
					+ element.toString());
		}
		// Kept as given so getConfiguration returns the raw element.
		configuration = element;
		setId(element.attributeValue("id", getId()));
		setPdfSignatureTimeOffset(ElementTools.getLong(element, PROPERTY_PDF_SIGNATURE_TIME_OFFSET, 0));
	}

	/**
	 * This method is used to control the device operation from a local or
	 * remote administration. This public method checks whether the device is
	 * enabled and executes the control operation only if it is.
	 * 
	 * @param command
	 *            the command name to execute
	 * 
	 * @throws SecurityApplicationException
	 *             if the device is disabled
	 * 
	 */
	@Override
	public final void control(String command) throws SecurityApplicationException {
		// Checked here, so controlBasic overrides do not need to check enablement themselves.
		if (!isEnabled()) {
			throw new SecurityApplicationException("device disabled"); //$NON-NLS-0$
		}
		controlBasic(command, null);
	}

	/**
	 * Execute a control command with its args; the result is null for commands without one. The
	 * base handles the commands of {@link #controlBasic(String)}.
	 */
	protected Object controlBasic(String command, IArgs args) throws ApplicationException {
		try {
			controlBasic(command);
		} catch (ApplicationException e) {
			throw e;
		} catch (SecurityApplicationException e) {
			throw new ApplicationException(e.getMessage(), e);
		}
		return null;
	}

	/**
	 * This method executes a control command.
	 * 
	 * @param command
	 * @throws SecurityApplicationException
	 */
	protected void controlBasic(String command) throws SecurityApplicationException {
		// A null command throws NullPointerException from the String switch. Any name other than
		// "renew" is rejected.
		switch (command) {
		case "renew":
			renew();
			return;
		default:
			throw new SecurityApplicationException("control '" + command + "' not supported"); //$NON-NLS-0$
		}
	}

	/**
	 * This is the public creation method that is called to create the
	 * application requested by th id.
	 * <p>
	 * This method checks whether the device is enabled and available - only then
	 * {@link #basicCreateApplication(Class, IArgs)} is called.
	 * 
	 * @param id
	 *            the application id to be created. This id is either a class
	 *            name or a key known to the device {@link #factories}.
	 * @param args
	 *            args that are passed to the factory to create the instance.
	 * 
	 * @return A security application instance of type configured by this device
	 *         or null.
	 * 
	 * @throws ObjectCreationException
	 *             if the application can not be created
	 */
	@Override
	@SuppressWarnings("unchecked")
	public final <T extends ISecurityApplication> T createApplication(String id, IArgs args)
			throws ObjectCreationException {
		// Checks run in order: enabled, then available, then class resolution. Any
		// ObjectCreationException or RuntimeException is also reported as a notice over JMX before
		// it is rethrown unchanged. A resolvable class without a registered factory yields null,
		// not an exception.
		try {
			if (!isEnabled()) {
				throw new ObjectCreationException("device '" + getId() //$NON-NLS-0$
						+ "' disabled"); //$NON-NLS-0$
			}
			if (getState().isUnavailable()) {
				throw new ObjectCreationException("device '" + getId() //$NON-NLS-0$
						+ "' unavailable"); //$NON-NLS-0$
			}
			if (Log.isLoggable(Level.TRACE)) {
				Log.log(Level.TRACE, getLogPrefix() + " create application " + id); //$NON-NLS-0$
			}
			Class<ISecurityApplication> clazz = ClassTools.createClass(id,
					ISecurityApplication.class, getClass().getClassLoader());
			return (T) basicCreateApplication(clazz, args);
		} catch (ObjectCreationException | RuntimeException e) {
			// The notice arguments are the requested id, a short exception message and the
			// exception itself.
			Notice notice = new Notice(
					30,
					false,
					"application.failed", "error creating application ''{0}'': ''{1}''", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					new Object[]{id, ExceptionTools.getMessageShort(e), e});
			sendNotification(notice);
			throw e;
		}
	}

	protected CommonDeviceHealth createHealth() {
		return new CommonDeviceHealth();
	}

	protected void createHealthProperties(CommonDeviceHealth health) {
		health.setEnabled(isEnabled());
		health.setId(getId());
		// A device whose provider has no license product always counts as licensed.
		health.setLicensed(getLicenseProduct() == null
				|| LicenseEnvironment.get()
				.getLicenseProductState(getLicenseProduct()).isValid());
		health.setState(getState().getId());
		health.setStateReason(getStateReason());
		// a failing probe of the remote end makes the device unavailable
		if (healthMonitor != null && !healthMonitor.isHealthy()) {
			health.setState(EnumDeviceState.UNAVAILABLE.getId());
			health.setStateReason(ExceptionTools.getMessage(healthMonitor.getFailure()));
		}
		health.setType(this.getClass().getName());
	}

	protected String createLabel() {
		return getId();
	}

	protected void ensureCredentialsAvailable() {
	}

	protected void ensurePrincipalsAvailable() {
	}

	/**
	 * Get the current value for key.
	 * 
	 * @param key
	 *            The look up key.
	 * 
	 * @return The value identified by the key.
	 */
	@Override
	public Object getAttribute(Object key) {
		return attributes.getAttribute(key);
	}

	protected AttributeMap getAttributes() {
		return attributes;
	}

	public IElement getConfiguration() {
		return configuration;
	}

	/*
	 * @see de.obvara.tools.presentation.IPresentationSupport#getDescription()
	 */
	@Override
	public String getDescription() {
		return getTip();
	}

	/**
	 * Return the <code>P</code> of this device or null if none.
	 * 
	 * @return Returns the <code>P</code>.
	 */
	@Override
	public P getDeviceProvider() {
		return deviceProvider;
	}

	protected EventDispatcher getEventDispatcher() {
		return eventDispatcher;
	}

	/**
	 * @return the exception
	 */
	public Exception getException() {
		return exception;
	}

	protected Map<Class<?>, IFactory<? extends ISecurityApplication>> getFactories() {
		return factories;
	}

	@Override
	public IHealthObject getHealth() {
		CommonDeviceHealth health = createHealth();
		createHealthProperties(health);
		return health;
	}

	/*
	 * @see de.obvara.tools.presentation.IPresentationSupport#getIconName()
	 */
	@Override
	public String getIconName() {
		return null;
	}

	@Override
	public String getId() {
		return id;
	}

	/*
	 * @see de.obvara.tools.presentation.IPresentationSupport#getLabel()
	 */
	@Override
	@InvocableMethod
	public String getLabel() {
		// Without an explicit label, createLabel is called on every request. By default that
		// returns the id.
		if (label == null) {
			return createLabel();
		} else {
			return label;
		}
	}

	/**
	 * @return The {@link LicenseProduct} this device operates on.
	 */
	public LicenseProduct getLicenseProduct() {
		return getDeviceProvider().getLicenseProduct();
	}

	protected String getLogPrefix() {
		return "device " + getId(); //$NON-NLS-0$
	}

	protected NotificationBroadcasterSupport getMbean() {
		return mbean;
	}

	protected ObjectName getMbeanName() {
		return mbeanName;
	}

	protected int getMbeanNotificationCounter() {
		return mbeanNotificationCounter;
	}

	@Override
	public List<INotice> getNotices() {
		// Returns a snapshot. Notices added or removed later do not show up in the returned list.
		return Collections.unmodifiableList(new ArrayList<INotice>(notices));
	}

	/**
	 * To be able to create signatures that are valid at a different time from
	 * the "real" time now, we need a time offset to use. A default value used
	 * for the offset is configured in
	 * {@link #PROPERTY_PDF_SIGNATURE_TIME_OFFSET}, but the application may
	 * support an explicit overwrite.
	 * 
	 * @return The offset in ms to use
	 */
	public long getPdfSignatureTimeOffset() {
		return pdfSignatureTimeOffset;
	}

	protected IPreferences getPreferences() {
		IPreferences prefRoot = PreferencesFactory.get().getRoot();
		// Preference path example: provider "p" and device "d" give
		// de.obvara.prefs.security.deviceProviders/p/devices/d.
		IPreferences prefDevice = prefRoot.node("de.obvara.prefs.security.deviceProviders") //$NON-NLS-0$
				.node(getDeviceProvider().getId()).node("devices") //$NON-NLS-0$
				.node(getId());
		return prefDevice;
	}

	protected List<IPrincipal> getPrincipals() {
		return principals;
	}

	/**
	 * @return the state
	 */
	@Override
	public final EnumDeviceState getState() {
		return state;
	}

	/**
	 * @return the stateReason
	 */
	public String getStateReason() {
		return stateReason;
	}

	/*
	 * @see de.obvara.tools.presentation.IPresentationSupport#getTip()
	 */
	@Override
	public String getTip() {
		return getLabel();
	}

	@Override
	@InvocableMethod
	public Object getValue(
			@InvocableArgument(name = "name") String name)
					throws FieldException {
		Log.trace("{} getValue({})", getLogPrefix(), name); //$NON-NLS-1$
		return basicGetValue(name);
	}

	/**
	 * Initialize the device and register it in the application. This is the
	 * final implementation that initializes {@link #mbean}, ... After that all
	 * the subclass-specific initialization will be done in
	 * {@link #initBasic()}. If an exception occurs, the exception is
	 * automatically registered as exception cause and the device becomes
	 * unavailable.
	 * 
	 */
	public final void init() {
		// The MBean is published first, even for disabled devices. A JMX failure is only logged. A
		// disabled device stays in its constructor state, UNAVAILABLE "uninitialized". If an
		// exception was registered before init, initBasic is skipped and the device stays
		// unavailable.
		try {
			mbeanPublish();
		} catch (JMException e) {
			Log.warn("{} JMX publishing failed", this); //$NON-NLS-1$
		}
		if( !isEnabled()) {
			Log.info("{} is disabled, skip initialization", this); //$NON-NLS-1$
			return;
		}
		if (getException() == null) {
			try {
				initBasic();
				// Only reached when initBasic returns normally. Any exception from it goes through
				// setException, which marks the device UNAVAILABLE with the exception message.
				setStateAvailable();
			} catch (Exception e) {
				setException(e);
			}
		}
		logState();
	}

	/**
	 * Implementation specific initialization. This is the initialization
	 * overwritten by real implementation subclasses. during this
	 * initialization, the basic device initialization is already done. So
	 * {@link #getMbean()} etc. is already up.
	 * 
	 * Every security application descriptor of the device provider associated
	 * to the device will be initialized using
	 * {@link #initSecurityApplication(ISecurityApplicationDescriptor)}.
	 * 
	 * @throws Exception
	 */
	protected void initBasic() throws Exception {
		Iterator<ISecurityApplicationDescriptor> it = getDeviceProvider()
				.listSecurityApplicationDescriptors();
		while (it.hasNext()) {
			ISecurityApplicationDescriptor<?> descriptor = it.next();
			initSecurityApplication(descriptor);
		}
	}

	/**
	 * Initialize a security application instance defined by
	 * <code>descriptor</code>. The base implementation does nothing at all.
	 * 
	 * @param descriptor
	 */
	protected void initSecurityApplication(
			ISecurityApplicationDescriptor<?> descriptor) {
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * List all available credentials filtered through <code>filter</code>.
	 * 
	 * @param filter
	 * 
	 * @return Iterator over available credentials.
	 */
	@Override
	public Iterator<ICredential> listCredentials(ICredentialFilter filter) {
		// Called before the lock is taken. The caller gets an iterator over a private copy, so
		// iterating holds no lock and cannot change the device list. A null filter accepts
		// everything.
		ensureCredentialsAvailable();
		synchronized (lock) {
			List<ICredential> tempResult = new ArrayList<ICredential>();
			for (ICredential credential : credentials) {
				if (filter == null || filter.accept(credential)) {
					tempResult.add(credential);
				}
			}
			return tempResult.iterator();
		}
	}

	/**
	 * List all available principals filtered through <code>filter</code>.
	 * 
	 * @param filter
	 * 
	 * @return Iterator over available principals.
	 */
	@Override
	public Iterator<IPrincipal> listPrincipals(IPrincipalFilter filter) {
		// Same pattern as listCredentials: load hook outside the lock, filtered copy inside it,
		// and a null filter accepts all.
		ensurePrincipalsAvailable();
		synchronized (lock) {
			List<IPrincipal> tempResult = new ArrayList<IPrincipal>();
			for (IPrincipal principal : principals) {
				if (filter == null || filter.accept(principal)) {
					tempResult.add(principal);
				}
			}
			return tempResult.iterator();
		}
	}

	protected void logState() {
		Log.info("{} is {}.", this, getState().getLabel()); //$NON-NLS-1$
		if (getException() != null) {
			Log.info("{} failed with {}.", this, //$NON-NLS-1$
					ExceptionTools.getMessage(getException()));
		}
	}

	/**
	 * Create the properly configured MBean instance for <code>this</code>
	 * device.
	 * 
	 * @return The properly configured MBean.
	 */
	protected NotificationBroadcasterSupport mbeanCreate() {
		return new JmxCommonDevice<CommonDevice<P>>(this);
	}

	/**
	 * Properties used for MBean {@link #mbeanName}.
	 * 
	 * @param properties
	 */
	protected void mbeanDeclareProperties(Hashtable<String, String> properties) {
		properties.put("type", "device"); //$NON-NLS-1$ //$NON-NLS-2$
		properties.put("device-provider", getDeviceProvider().getId()); //$NON-NLS-1$
		properties.put("device", getId()); //$NON-NLS-1$
	}

	/**
	 * @return The JMX MBean domain.
	 */
	protected String mbeanGetDomain() {
		return "de.obvara"; //$NON-NLS-1$
	}

	/**
	 * Create and register the management interface.
	 * 
	 * @throws JMException
	 */
	protected void mbeanPublish() throws JMException {
		// Any earlier registration is removed first, so a repeated init re-registers instead of
		// clashing with the existing name. The name has the form
		// domain:type=device,device-provider=<provider id>,device=<id>.
		mbeanUnpublish();
		String domain = mbeanGetDomain();
		Hashtable<String, String> properties = new Hashtable<String, String>();
		mbeanDeclareProperties(properties);
		setMbean(mbeanCreate(), new ObjectName(domain, properties));
		MBeanServer server = ManagementFactory.getPlatformMBeanServer();
		server.registerMBean(getMbean(), getMbeanName());
	}

	/**
	 * Fuer einen Namen des Attributs, seinen Typ, seinen alten Wert und seinen
	 * neuen Wert wird eine Attribut-Aenderungs-Notifikation mit einem
	 * automatisch erzeugten Text an alle Registrierten MBean
	 * ({@link #getMbean()} verschickt.
	 * 
	 * @param attributeName
	 * @param attributeType
	 * @param oldValue
	 * @param newValue
	 */
	protected void mbeanSendChangeNotification(String attributeName,
			String attributeType, Object oldValue, Object newValue) {
		// No-op before publishing or after unpublishing.
		if (getMbean() == null) {
			return;
		}
		// The sequence number comes from the per-device counter and is bumped on every
		// notification. The text reads e.g. "label changed (x)".
		Notification notification = new AttributeChangeNotification(
				getMbeanName(), mbeanNotificationCounter++,
				System.currentTimeMillis(), attributeName + " changed (" //$NON-NLS-1$
						+ newValue + ")", //$NON-NLS-1$
				attributeName, attributeType, oldValue, newValue);
		getMbean().sendNotification(notification);
	}

	/**
	 * Fuer einen Nachrichtentext und seinen Gewichtungsindex wird eine
	 * Notification an alle Registrierten MBean ({@link #getMbean()} verschickt.
	 * 
	 * @param type
	 * @param message
	 * @param severity
	 */
	protected void mbeanSendNotification(String type, String message,
			int severity) {
		if (getMbean() == null) {
			return;
		}
		Notification notification = new Notification(type, getMbeanName(),
				mbeanNotificationCounter++, System.currentTimeMillis(), message);
		Map<String, Object> userData = new HashMap<String, Object>();
		// Severity travels in the user data map under "severity", as a boxed Integer.
		userData.put("severity", severity); //$NON-NLS-1$
		notification.setUserData(userData);
		getMbean().sendNotification(notification);
	}

	/**
	 * Remove, unregister and delete the registered MBean.
	 * 
	 * @throws JMException
	 */
	protected void mbeanUnpublish() throws JMException {
		if (getMbeanName() == null) {
			return;
		}
		MBeanServer server = ManagementFactory.getPlatformMBeanServer();
		// Unregistered before the fields are cleared. If unregistering throws, the mbean and its
		// name stay set.
		server.unregisterMBean(getMbeanName());
		setMbean(null, null);
	}

	public final void onContextClosed() {
		if (healthMonitor != null) {
			healthMonitor.stop();
		}
		if( !isEnabled()) {
			return;
		}
		basicOnContextClosed();
	}

	/**
	 * Unlike onContextClosed this method is not final. An override replaces the enablement check
	 * as well.
	 */
	public void onContextRefreshed() {
		if( !isEnabled()) {
			return;
		}
		basicOnContextRefreshed();
	}

	@Override
	public void refresh() {
	}

	/**
	 * Register the credential in the internal list of available credentials.
	 * 
	 * @param credential
	 *            The credential to register.
	 */
	public void registerCredential(ICredential credential) {
		synchronized (lock) {
			credentials.add(credential);
		}
		// The event is fired after the lock is released, so listeners run without holding it.
		// Duplicate registrations are kept, because the list is a plain ArrayList.
		triggerEvent(new AttributeChangedEvent(this, ATTR_CREDENTIALS, null,
				credential));
	}

	protected void registerFactory(Class<?> clazz,
			CommonSecurityApplicationFactory<?, ?> factory) {
		// A second registration for the same class replaces the first.
		factories.put(clazz, factory);
	}

	/**
	 * Register the principal in the internal list of available principals.
	 * 
	 * @param principal
	 *            The principal to register.
	 */
	public void registerPrincipal(IPrincipal principal) {
		synchronized (lock) {
			principals.add(principal);
		}
		triggerEvent(new AttributeChangedEvent(this, ATTR_PRINCIPALS, null,
				principal));
	}

	@Override
	public Object removeAttribute(Object key) {
		Object oldValue = attributes.removeAttribute(key);
		// The event is fired even when the key was absent; oldValue is then null.
		triggerEvent(new AttributeChangedEvent(this, key, oldValue, null));
		return oldValue;
	}

	/**
	 * Default implementation. Extension point.
	 * <p>
	 * This operation tries to remove a notice from the notice list. If
	 * successful, it will is notified and <code>true</code> is returned.
	 * 
	 * @see IDevice#removeNotice(INotice)
	 */
	@Override
	public boolean removeNotice(INotice notice) {
		// An event is fired only when the notice was actually present.
		if (notices.remove(notice)) {
			triggerEvent(new AttributeChangedEvent(this, "notices", notice, null));
			return true;
		}
		return false;
	}

	@Override
	public <T extends Event> void removeNotificationListener(
			EventType<? extends T> type, INotificationListener<T> listener) {
		eventDispatcher.removeNotificationListener(type, listener);
	}

	/**
	 * Re - establish a defect device. Signal all internal resources or of
	 * controllable devices to close and re - open <b>if</b> this tries to help.
	 * The base implementation does nothing.
	 */
	public void renew() {
	}

	public void sendNotification(INotice notice) {
		mbeanSendNotification(notice.getCode(), notice.getString(),
				notice.getSeverity());
	}

	/**
	 * @requires id==null || id.length()>0
	 * 
	 * @invar true
	 */
	@Override
	public void serialize(IElement element)
			throws ElementSerializationException {
		// The attribute written is the provider class name, not the device class. The id is left
		// out when null.
		element.setAttributeValue("factory", getDeviceProvider().getClass() //$NON-NLS-0$
				.getName());
		if (id != null) {
			element.setAttributeValue("id", getId()); //$NON-NLS-0$
		}
	}

	@Override
	public Object setAttribute(Object key, Object value) {
		Object oldValue = attributes.setAttribute(key, value);
		triggerEvent(new AttributeChangedEvent(this, key, oldValue, value));
		return oldValue;
	}

	/**
	 * Replace all available credentials with <code>credentials</code>.
	 * 
	 * @param pCredentials
	 *            The new credentials list.
	 */
	protected void setCredentials(List<ICredential> pCredentials) {
		synchronized (lock) {
			// An equal list (same elements in the same order) changes nothing and fires no event.
			// Otherwise the contents are copied, so later changes to pCredentials do not reach the
			// device. The event carries null for both old and new value.
			if (credentials.equals(pCredentials)) {
				return;
			}
			credentials.clear();
			credentials.addAll(pCredentials);
		}
		triggerEvent(new AttributeChangedEvent(this, ATTR_CREDENTIALS, null,
				null));
	}

	/**
	 * Set the enabled state of the devices.
	 * 
	 * @param enabled
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * If the device initialization fails for some reason, we can register an
	 * exception to notify the application that the device is defunct.
	 * 
	 * @param exception
	 *            the exception to set
	 */
	/**
	 * Register the exception that made the device defunct, with a note on what failed.
	 */
	public void setException(Exception exception, String message) {
		if (exception != null && message != null) {
			Log.warn("{}: {}", this, message); //$NON-NLS-1$
		}
		setException(exception);
	}

	public void setException(Exception exception) {
		this.exception = exception;
		// Passing null clears the stored exception but does not make the device available again.
		if (exception != null) {
			String msg = "{} can not be initialized. It will be registered but defunct - {}"; //$NON-NLS-1$
			// The stack trace is logged only when DEBUG is enabled.
			if (Log.isLoggable(Level.DEBUG)) {
				Log.warn(msg, this, ExceptionTools.getMessage(exception),
						exception);
			} else {
				Log.warn(msg, this, ExceptionTools.getMessage(exception));
			}
			setStateUnavailable(ExceptionTools.getMessage(exception));
		}
	}

	public void setId(String id) {
		// Validation comes first, so a rejected id leaves the previous id in place.
		DeviceTools.validateId(id);
		this.id = id;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	protected void setMbean(NotificationBroadcasterSupport mbean,
			ObjectName mbeanName) {
		this.mbean = mbean;
		this.mbeanName = mbeanName;
	}

	protected void setMbeanName(ObjectName mbeanName) {
		this.mbeanName = mbeanName;
	}

	protected void setMbeanNotificationCounter(int mbeanNotificationCounter) {
		this.mbeanNotificationCounter = mbeanNotificationCounter;
	}

	public void setPdfSignatureTimeOffset(long pdfSignatureTimeOffset) {
		this.pdfSignatureTimeOffset = pdfSignatureTimeOffset;
	}

	/**
	 * Replace all available principals with <code>principals</code>.
	 * 
	 * @param pPrincipals
	 *            The new principals list.
	 */
	protected void setPrincipals(List<IPrincipal> pPrincipals) {
		synchronized (lock) {
			// Same rule as setCredentials: equal list means no change and no event. Otherwise the
			// contents are copied and an event with null old and new values follows.
			if (principals.equals(pPrincipals)) {
				return;
			}
			principals.clear();
			principals.addAll(pPrincipals);
		}
		triggerEvent(new AttributeChangedEvent(this, ATTR_PRINCIPALS, null,
				null));
	}

	protected void setStateAvailable() {
		this.state = EnumDeviceState.AVAILABLE;
		// An available device carries no reason.
		this.stateReason = null;
	}

	protected void setStateUnavailable(String reason) {
		this.state = EnumDeviceState.UNAVAILABLE;
		this.stateReason = reason;
	}

	@Override
	public Object setValue(String name, Object value)
			throws FieldException {
		// All writes are ignored, and null is returned.
		return null;
	}

	@Override
	public String toString() {
		return ClassTools.getUnqualifiedName(getClass()) + " '" //$NON-NLS-1$
				+ getId() + "'"; //$NON-NLS-1$
	}

	protected void triggerEvent(Event event) {
		eventDispatcher.triggerEvent(event);
	}

	/**
	 * Remove <code>credential</code> from the internal list of registered
	 * credentials.
	 * 
	 * @param credential
	 */
	public void unregisterCredential(ICredential credential) {
		synchronized (lock) {
			// Removes only the first matching occurrence. The event fires even when the credential
			// was not registered.
			credentials.remove(credential);
		}
		triggerEvent(new AttributeChangedEvent(this, ATTR_CREDENTIALS,
				credential, null));
	}

	/**
	 * Remove <code>principal</code> from the internal list of registered
	 * principals.
	 * 
	 * @param principal
	 */
	public void unregisterPrincipal(IPrincipal principal) {
		synchronized (lock) {
			// Removes only the first matching occurrence. The event fires even when the principal
			// was not registered.
			principals.remove(principal);
		}
		triggerEvent(new AttributeChangedEvent(this, ATTR_PRINCIPALS,
				principal, null));
	}


	/**
	 * The certificate provider the applications of this device take their certificates from; none
	 * by default.
	 */
	protected ICertificateProvider getCertificateProvider(IArgs args) throws ObjectCreationException {
		return null;
	}

	/**
	 * The signer certificate: the certificate of the principal "signerPrincipal", else the one
	 * "signerIdentifier" selects from {@link #getCertificateProvider(IArgs)}.
	 */
	protected IX509PublicKeyCertificate getSignerCertificate(IArgs args) throws ObjectCreationException {
		Object signerPrincipal = args.get("signerPrincipal"); //$NON-NLS-1$
		if (signerPrincipal instanceof IX509Principal) {
			return ((IX509Principal) signerPrincipal).getX509PublicKeyCertificate();
		}
		ICertificateProvider certificateProvider = getCertificateProvider(args);
		if (certificateProvider == null) {
			return null;
		}
		return (IX509PublicKeyCertificate) CertificateProviderTools.getCertificate(args, "signerIdentifier", //$NON-NLS-1$
				certificateProvider);
	}
}
