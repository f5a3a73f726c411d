/*
 * Implements a device provider that keeps an in-memory list of devices and also acts as a factory
 * for them. createInstance looks a device up by the "id" argument, and only on a miss creates it,
 * initialises it, configures it and registers it, all under the shared lock. configure reads the
 * priority and hands each child of the "devices" element to configureDevice. init adds license
 * product setup, presentation data and the "enabled" flag from the configuration. Listing devices
 * is gated by that flag and refreshed through the updateDevices hook. Health objects, license
 * accounts and application descriptors are built from overridable declare and create methods.
 */
package de.obvara.security.device.common;

import de.obvara.manage.health.IHealthObject;
import de.obvara.manage.health.IHealthSupport;
import de.obvara.security.app.IApplicationDescriptor;
import de.obvara.security.app.ISecurityApplicationDescriptor;
import de.obvara.security.app.common.CommonSecurityApplicationFactory;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.IDeviceFilter;
import de.obvara.security.device.health.CommonDeviceProviderHealth;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.component.IContextSupport;
import de.obvara.tools.component.IEnablementSupport;
import de.obvara.tools.component.IInitializeable;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.license.ILicenseAccount;
import de.obvara.tools.license.LicenseEnvironment;
import de.obvara.tools.license.LicensePropertyUnit;
import de.obvara.tools.license.LicenseProduct;
import de.obvara.tools.license.LicenseTools;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.presentation.PresentationMixin;
import de.obvara.tools.reflect.IClassLoaderAccess;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.yalf.api.ILogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public abstract class CommonDeviceProvider<T extends CommonDevice<?>> extends
		AbstractDeviceProvider<T> implements IPresentationSupport, IFactory<T>, IHealthSupport, IEnablementSupport {

	/**
	 * Configuration key read by configure; when it is missing, the priority stays at its current
	 * value.
	 */
	private static final String ARG_PRIORITY = "priority";

	final public static String ARG_CONFIGURATION = "configuration";

	final public static String ARG_CONTEXT = "context";

	final public static String ARG_CLASSLOADER = "classLoader";

	private final static ILogger Log = PACKAGE.Log;

	/**
	 * A plain list guarded by lock in the public entry points; the basic methods assume the caller
	 * already holds the lock.
	 */
	private final List<T> devices = new ArrayList<T>();

	private int priority = 0;

	/**
	 * Supplies the label, description, icon name and tip; setId keeps its format arguments equal
	 * to the id.
	 */
	private final PresentationMixin presentation = new PresentationMixin(this);

	protected final Attribute attrDevice = new Attribute("device");

	private boolean allowSecretFromAPI = true;

	private boolean allowSecretFromCache = true;

	private boolean enabled = true;

	private LicenseProduct licenseProduct;

	/**
	 * Null until the first getApplicationDescriptors call, then a fixed unmodifiable list.
	 */
	private List<IApplicationDescriptor> applicationDescriptors;

	public CommonDeviceProvider() {
		super();
		// The class name becomes the default id; it goes through the overridden setId, so the
		// presentation format arguments are set too.
		setId(this.getClass().getName());
	}

	public CommonDeviceProvider(String id) {
		super();
		setId(id);
	}

	protected void basicClearDevices() {
		devices.clear();
	}

	protected T basicCreateInstance(IArgs args) throws ObjectCreationException {
		// Default refuses creation, so createInstance throws for any id that lookup does not find
		// unless a subclass overrides this.
		throw new ObjectCreationException("can't create new instances with factory " + this.getClass());
	}

	protected void basicCreateInstanceConfig(T object, IArgs args) throws ObjectCreationException {
		try {
			// Order: the enabled flag, then the argument set, then the element configuration and
			// bean properties, then init. Any failure is stored on the device with setException
			// instead of being thrown, so createInstance still returns and registers the device.
			object.setEnabled(isEnabled());
			object.configure(args);
			ClassLoader classLoader = getClassLoader(args);
			IElement configuration = getConfiguration(args);
			if (configuration != null) {
				if (object instanceof IElementConfigurable) {
					((IElementConfigurable) object).configure(configuration);
				}
				// Properties are resolved with the class loader from the arguments, or with this
				// class's loader when none is given.
				ElementTools.setProperties(object, configuration, classLoader);
			}
			object.init();
		} catch (ObjectCreationException e) {
			object.setException(e);
		} catch (Exception e) {
			object.setException(e);
		}
	}

	protected void basicCreateInstanceInit(T object, IArgs args) throws ObjectCreationException {
		// Runs before the configuration step: initializeAfterCreation first, then the context,
		// then the class loader, each only when the device supports that interface.
		if (object instanceof IInitializeable) {
			((IInitializeable) object).initializeAfterCreation();
		}
		Object context = getContext(args);
		if (context != null) {
			if (object instanceof IContextSupport) {
				try {
					((IContextSupport) object).setContext(context);
				} catch (ConfigurationException e) {
					// Unlike failures in the configuration step, a failure to set the context
					// aborts createInstance.
					throw new ObjectCreationException(e);
				}
			}
		}
		ClassLoader classLoader = getClassLoader(args);
		if (classLoader != null) {
			if (object instanceof IClassLoaderAccess) {
				((IClassLoaderAccess) object).setClassLoader(classLoader);
			}
		}
	}

	protected Iterator<T> basicListDevices(IDeviceFilter filter) {
		List<T> tempDevices = new ArrayList<T>();
		for (T device : devices) {
			// A null filter accepts every device; matches go into a fresh list, so the returned
			// iterator is not affected by later registrations.
			if (filter != null && !filter.accept(device)) {
				continue;
			}
			tempDevices.add(device);
		}
		return tempDevices.iterator();
	}

	protected IDevice<?> basicLookupDevice(String id) {
		for (T device : devices) {
			// Linear scan that returns the first device whose id equals the given one, or null.
			if (device.getId().equals(id)) {
				return device;
			}
		}
		return null;
	}

	protected T basicLookupInstance(IArgs args) throws ObjectCreationException {
		String id = getId(args);
		// An argument set with no id is looked up as "unique" (see getId(IArgs)), so only an
		// explicit null id skips the lookup.
		return id == null ? null : (T) DeviceTools.lookupDevice(this, id);
	}

	protected void basicRegisterDevice(T device) {
		// At most one device per id is kept: re-registering an id removes the old device and
		// appends the new one at the end.
		IDevice<?> oldDevice = basicLookupDevice(device.getId());
		if (oldDevice != null) {
			devices.remove(oldDevice);
		}
		devices.add(device);
	}

	protected void basicUnregisterDevice(T device) {
		devices.remove(device);
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		super.configure(element);
		setPriority(ElementTools.getInt(element, ARG_PRIORITY, getPriority()));
		IElement elDevices = element.element("devices");
		if (elDevices != null) {
			// Each child element goes to configureDevice, whose default throws, so a provider that
			// does not override it fails on any configured devices.
			Iterator<IElement> itDevices = elDevices.elementIterator();
			while (itDevices.hasNext()) {
				IElement elDevice = itDevices.next();
				configureDevice(elDevice);
			}
		}
	}

	protected void configureDevice(IElement elDevice) throws ConfigurationException {
		throw new UnsupportedOperationException("" + getLabel() + " cannot configure devices");
	}

	protected CommonDeviceProviderHealth createHealth() {
		return new CommonDeviceProviderHealth();
	}

	protected void createHealthProperties(CommonDeviceProviderHealth health) {
		health.setEnabled(isEnabled());
		health.setId(getId());
		health.setType(this.getClass().getName());
	}

	@Override
	final public T createInstance(IArgs args) throws ObjectCreationException {
		// Lookup, creation and registration form one step under the lock, so two concurrent calls
		// with the same id yield one device; the registration event therefore also fires while the
		// lock is held.
		synchronized (lock) {
			T object = basicLookupInstance(args);
			if (object == null) {
				object = basicCreateInstance(args);
				if (object != null) {
					basicCreateInstanceInit(object, args);
					basicCreateInstanceConfig(object, args);
					String id = object.getId();
					// A device without an id is returned to the caller but never registered or
					// listed.
					if (id != null) {
						registerDevice(object);
					}
				}
			}
			return object;
		}
	}

	protected LicenseProduct createLicenseProduct() {
		return declareLicenseProduct();
	}

	/**
	 * Declare the applications (their factories) this provider's devices offer. Subclasses add
	 * theirs after calling super.
	 */
	protected void declareApplicationDescriptors(List<IApplicationDescriptor> apps) {
	}

	/**
	 * The account the signers of this provider withdraw from: the one of
	 * {@link #declareLicenseAccountSignBasic()}.
	 */
	protected ILicenseAccount declareLicenseAccountSign() {
		return declareLicenseAccountSignBasic();
	}

	/**
	 * The sign account of this provider's license product ("de.obvara.security.app.sign.account",
	 * 10 per minute unless licensed otherwise).
	 */
	protected ILicenseAccount declareLicenseAccountSignBasic() {
		ILicenseAccount account = getLicenseProduct().getAccount("de.obvara.security.app.sign.account");
		account.setDefaultValueUnit(10, LicensePropertyUnit.PER_MINUTE);
		return account;
	}

	/**
	 * Declare the license product for this provider; none by default.
	 */
	protected LicenseProduct declareLicenseProduct() {
		return null;
	}

	protected void declareSecurityApplicationDescriptors(List<ISecurityApplicationDescriptor> apps) {
	}

	/**
	 * The declared application descriptors, asked for once and kept.
	 */
	synchronized public List<IApplicationDescriptor> getApplicationDescriptors() {
		// Filled once on first call and then returned unchanged; this method synchronises on the
		// instance, not on lock.
		if (applicationDescriptors == null) {
			List<IApplicationDescriptor> apps = new ArrayList<IApplicationDescriptor>();
			declareApplicationDescriptors(apps);
			applicationDescriptors = Collections.unmodifiableList(apps);
		}
		return applicationDescriptors;
	}

	protected ClassLoader getClassLoader(IArgs args) {
		// A class loader argument takes precedence over this class's own loader.
		ClassLoader result = (ClassLoader) args.get(ARG_CLASSLOADER);
		return result == null ? getClass().getClassLoader() : result;
	}

	protected IElement getConfiguration(IArgs args) {
		Object result = args.get(ARG_CONFIGURATION);
		// An argument of any type other than IElement counts as no configuration.
		return result instanceof IElement ? (IElement) result : null;
	}

	protected Object getContext(IArgs args) {
		Object result = args.get(ARG_CONTEXT);
		return result;
	}

	@Override
	public String getDescription() {
		return presentation.getDescription();
	}

	public IHealthObject getHealth() {
		CommonDeviceProviderHealth health = createHealth();
		createHealthProperties(health);
		return health;
	}

	@Override
	public String getIconName() {
		return presentation.getIconName();
	}

	protected String getId(IArgs args) {
		// For example, an argument set with no "id" entry resolves to "unique".
		return ArgTools.getString(args, ARG_ID, "unique");
	}

	@Override
	public String getLabel() {
		return presentation.getLabel();
	}

	synchronized protected LicenseProduct getLicenseProduct() {
		// The result is cached only when it is non-null; with the default declareLicenseProduct
		// returning null, the environment check and creation repeat on every call.
		if (licenseProduct == null) {
			try {
				// Registers the product in the license environment before the subclass declares
				// it; any failure here is ignored and declaration still runs.
				if (LicenseEnvironment.get().lookupProduct("de.obvara.security.device.common") == LicenseProduct.NA) {
					LicenseTools.createProduct("de.obvara.security.device.common");
				}
			} catch (Exception e) {
				// ignore
			}
			licenseProduct = createLicenseProduct();
		}
		return licenseProduct;
	}

	protected String getLogPrefix() {
		return "device provider " + getId();
	}

	public int getPriority() {
		return priority;
	}

	public Class getResultType() {
		return CommonDevice.class;
	}

	@Override
	public String getTip() {
		return presentation.getTip();
	}

	@Override
	public void init() {
		// super.init resolves the configuration first, so the presentation and the enabled flag
		// read the merged element.
		super.init();
		getLicenseProduct();
		try {
			presentation.configure(getConfiguration());
		} catch (ConfigurationException e) {
			// ignore
		}
		// Keeps the current flag when the configuration has no "enabled" value.
		setEnabled(ElementTools.getBool(getConfiguration(), "enabled", isEnabled()));
	}

	public boolean isAllowSecretFromAPI() {
		return allowSecretFromAPI;
	}

	public boolean isAllowSecretFromCache() {
		return allowSecretFromCache;
	}

	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public Iterator<T> listDevices(IDeviceFilter filter) {
		// A disabled provider returns an empty iterator without taking the lock or running
		// updateDevices.
		if (!isEnabled()) {
			Log.info("{} disabled, no devices listed", getLogPrefix());
			return Collections.emptyIterator();
		}
		synchronized (lock) {
			// The refresh hook and the snapshot share one lock hold, so the listed devices match
			// the state right after the update.
			updateDevices();
			return basicListDevices(filter);
		}
	}

	@Override
	public Iterator<ISecurityApplicationDescriptor> listSecurityApplicationDescriptors() {
		List<ISecurityApplicationDescriptor> apps = new ArrayList<ISecurityApplicationDescriptor>();
		// Descriptors declared by the subclass come first, followed by those from application
		// factories that have a non-null descriptor.
		declareSecurityApplicationDescriptors(apps);
		for (IApplicationDescriptor app : getApplicationDescriptors()) {
			if (app instanceof CommonSecurityApplicationFactory
					&& ((CommonSecurityApplicationFactory<?, ?>) app).getDescriptor() != null) {
				apps.add(((CommonSecurityApplicationFactory<?, ?>) app).getDescriptor());
			}
		}
		return apps.iterator();
	}

	public void registerDevice(T device) {
		synchronized (lock) {
			basicRegisterDevice(device);
		}
		// Fired after the lock is released here, but still under the lock when called from
		// createInstance.
		triggerEvent(new AttributeChangedEvent(this, "devices", null, device));
	}

	public void setAllowSecretFromAPI(boolean allowedSecretFromAPI) {
		this.allowSecretFromAPI = allowedSecretFromAPI;
	}

	public void setAllowSecretFromCache(boolean allowedSecretFromCache) {
		this.allowSecretFromCache = allowedSecretFromCache;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public void setId(String id) {
		super.setId(id);
		// Keeps the presentation texts formatted with the current id.
		presentation.setFormatArgs(new Object[] { getId() });
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void unregisterDevice(T device) {
		synchronized (lock) {
			basicUnregisterDevice(device);
		}
		triggerEvent(new AttributeChangedEvent(this, "devices", device, null));
	}

	/**
	 * Hook for subclasses to refresh the device list before listing; the default does nothing.
	 */
	protected void updateDevices() {
	}

}
