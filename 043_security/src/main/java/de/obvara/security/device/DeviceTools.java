package de.obvara.security.device;

import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.format.Format;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ClassTools;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.reflect.ObjectTools;
import de.obvara.tools.string.StringTools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Static helper functions for all sorts of device actions.
 * 
 */
public class DeviceTools {
	public static final String ARG_DEVICE = "device";

	/**
	 * Return the first device of the keystore device provider. The given
	 * certificate is currently not evaluated.
	 * 
	 * @param certificate
	 * 
	 * @return The first device of the keystore device provider.
	 * @throws ObjectCreationException
	 */
	@SuppressWarnings("unchecked")
	public static IDevice<?> detectDevice(
			IX509PublicKeyCertificate certificate)
			throws ObjectCreationException {
		// The provider is looked up by class name and is created if none is registered. The
		// certificate is not used.
		IDeviceProvider<?> deviceProvider = toDeviceProvider(
				"de.obvara.security.device.keystore.device.KeystoreDeviceProvider");
		IDevice<?> device = getDefaultDevice(deviceProvider);
		return device;
	}

	/**
	 * Get the first device of the given <i>deviceProvider</i>.
	 * 
	 */
	@SuppressWarnings("rawtypes")
	public static IDevice getDefaultDevice(Object deviceProvider)
			throws ObjectCreationException {
		IDeviceProvider<IDevice> expectedDeviceProvider = toDeviceProvider(deviceProvider);
		if (expectedDeviceProvider == null) {
			return null;
		}
		Iterator<IDevice> it = expectedDeviceProvider.listDevices(null);
		if (it.hasNext()) {
			return it.next();
		}
		// A provider without devices is an error, while a null provider value yields null.
		throw new ObjectCreationException(Format.simple(
				"device provider '{}' has no devices", expectedDeviceProvider));
	}

	/**
	 * Get the device referenced by <i>args</i> under the key <i>name</i>,
	 * using the device provider under the key <i>name</i> + "Provider". If no
	 * device is given, the default device of that provider is used.
	 * 
	 */
	@SuppressWarnings("rawtypes")
	public static IDevice getDevice(IArgs args, String name)
			throws ObjectCreationException {
		// The provider key is derived from the device key: "device" reads "deviceProvider".
		Object deviceProvider = args.get(name + "Provider");
		Object device = args.get(name);
		// With no device entry, the provider's first device is used.
		return device == null ? getDefaultDevice(deviceProvider) : toDevice(
				deviceProvider, device);
	}

	/**
	 * Get the device referenced by <i>args</i> under the key <i>name</i>
	 * using the supplied <i>deviceProvider</i>. If no device is given, the
	 * default device of that provider is used.
	 * 
	 */
	@SuppressWarnings("rawtypes")
	public static IDevice getDevice(IArgs args, String name,
			Object deviceProvider) throws ObjectCreationException {
		Object device = args.get(name);
		// Same as the two-key variant, but the provider is supplied by the caller.
		return device == null ? getDefaultDevice(deviceProvider) : toDevice(
				deviceProvider, device);
	}

	/**
	 * Get the {@linkplain IDeviceProvider} referenced by <i>args</i> under the
	 * key <i>name</i>.
	 * 
	 */
	@SuppressWarnings("rawtypes")
	public static IDeviceProvider getDeviceProvider(IArgs args, String name)
			throws ObjectCreationException {
		Object value = args.get(name);
		return toDeviceProvider(value);
	}

	/**
	 * Get the {@linkplain IPrincipal} referenced by <i>args</i> under the given
	 * <i>name</i>. A <code>null</code> value in <i>args</i> is ok. A
	 * {@linkplain IPrincipal} or <code>null</code> can be returned.
	 * 
	 * @param args
	 *            A data structure holding object references.
	 * @param name
	 *            The key in <i>args</i> to extract the {@linkplain IPrincipal}
	 *            from.
	 * 
	 * @return The {@linkplain IPrincipal} if referenced in <i>args</i>. or
	 *         <code>null</code>.
	 */
	public static IPrincipal getPrincipal(IArgs args, String name) {
		Object value = args.get(name);
		if (value == null) {
			return null;
		}
		if (value instanceof IPrincipal) {
			return (IPrincipal) value;
		}
		// A non-null value of another type is rejected rather than ignored.
		throw new IllegalArgumentException("argument '" + name
				+ "' not a principal");
	}

	public static <T extends ISecurityApplication> T getSecurityApplication(
			Class<T> clazz, IArgs args, String name)
			throws ObjectCreationException {
		InstanceSpec<T> spec = InstanceSpec.get(args, name, clazz, null);
		return getSecurityApplication(clazz, spec);
	}

	public static <T extends ISecurityApplication> T getSecurityApplication(
			Class<T> clazz, InstanceSpec<T> spec)
			throws ObjectCreationException {
		if (spec == null) {
			return null;
		}
		// This writes into the spec's own args, so the spec keeps the type after this call.
		if (ArgTools.getObject(spec.getArgs(), "type", null) == null) {
			// ensure that an absolute typeclass is known in all situations. This
			// might be used as a key for standard applications if the defined
			// application does not have such a key
			spec.getArgs().put("type", clazz);
		}
		return spec.createInstance();
	}

	public static <T extends IDevice> T lookupDevice(
			IDeviceProvider<T> provider, final String id) {
		// An empty id yields null before the provider is checked, so a null provider throws only
		// for a non-empty id.
		if (StringTools.isEmpty(id)) {
			return null;
		}
		if (provider == null) {
			throw new IllegalArgumentException("'" + id
					+ "' device unknown provider");
		}
		// Only an exact id match is accepted. The first matching device is returned.
		Iterator<T> devices = provider.listDevices(new IDeviceFilter() {
			@Override
			public boolean accept(IDevice device) {
				return id.equals(device.getId());
			}
		});
		if (devices.hasNext()) {
			return devices.next();
		}
		return null;
	}

	/**
	 * Get the first registered device provider that matches <i>clazz</i> or
	 * <code>null</code>.
	 * 
	 * @param clazz
	 *            A concrete device provider class.
	 * 
	 * @return The first device provider for the given class or
	 *         <code>null</code>.
	 */
	public static <T> T lookupDeviceProvider(Class<T> clazz) {
		List<T> providers = lookupDeviceProviders(clazz);
		// Registry order decides which provider is returned.
		if (providers.isEmpty()) {
			return null;
		}
		return providers.get(0);
	}

	/**
	 * Get all registered device providers that match <i>clazz</i>.
	 * 
	 * @param clazz
	 *            A concrete device provider class.
	 * 
	 * @return The list of all matching device providers.
	 */
	@SuppressWarnings("unchecked")
	public static <T> List<T> lookupDeviceProviders(Class<T> clazz) {
		List<T> providers = new ArrayList<T>();
		IDeviceProviderRegistry deviceProviderRegistry = DeviceProviderRegistry
				.get();
		for (IDeviceProvider<?> deviceProvider : deviceProviderRegistry.getDeviceProviders()) {
			if (clazz.isInstance(deviceProvider)) {
				providers.add((T)deviceProvider);
			}
		}
		return providers;
	}

	/**
	 * Get a path like '/deviceProvider/deviceKey' for the device.
	 */
	static public String getPath(IDevice device) {
		return getPath(device.getDeviceProvider())
				+ IDevice.SEPARATOR + device.getId();
	}

	static public String getPath(IDeviceProvider deviceProvider) {
		return IDevice.SEPARATOR + deviceProvider.getId();
	}

	/**
	 * Get a path like '/deviceProvider/deviceKey/principalKey'.
	 */
	static public String getPath(IPrincipal principal) {
		return getPath(principal.getDevice())
				+ IDevice.SEPARATOR + principal.getId();
	}

	/**
	 * Sanitize <i>id</i> by replacing illegal chars by -.
	 * 
	 * @param id
	 * @return Sanitized id.
	 */
	public static String sanitizeId(String id) {
		// Each disallowed character is replaced on its own, so the length is kept: "my card.1"
		// becomes "my-card-1". A non-empty result always passes validateId.
		return id.replaceAll("[^a-zA-Z0-9_-]", "-");
	}

	/**
	 * Resolve the data structure <i>device</i> into a device using the given
	 * <i>deviceProvider</i> to lookup the device by id. It can be an
	 * {@linkplain IDevice}, an {@linkplain IArgs} instance specification, an id
	 * (pointing to the device by id on the given <i>deviceProvider</i>) or a
	 * <i>name@providerid</i>.
	 * 
	 * This requires an open {@link IDeviceProvider} as most security devices
	 * require active data access. So the provider/device must be opened before
	 * calling this. This is the responsibility of the caller.
	 * 
	 * @param deviceProvider
	 *            The {@linkplain IDeviceProvider} to resolve a device id
	 *            against.
	 * @param device
	 *            {@linkplain IDevice} or device id.
	 * 
	 * @return An {@linkplain IDevice} for the given data structure.
	 * 
	 * @throws ObjectCreationException
	 */
	@SuppressWarnings("rawtypes")
	public static IDevice toDevice(Object deviceProvider, Object device)
			throws ObjectCreationException {
		// The provider is resolved before the type checks, so an unresolvable provider value
		// throws even when device is already an IDevice or null.
		IDeviceProvider<IDevice> expectedDeviceProvider = toDeviceProvider(deviceProvider);
		if (device instanceof IDevice) {
			return (IDevice) device;
		} else if (device == null) {
			return null;
		} else if (device instanceof IArgs) {
			IArgs args = (IArgs) device;
			InstanceSpec<IDevice> spec = InstanceSpec.createFromArgs(
					IDevice.class, args);
			// An IArgs value without a resolvable factory yields null, not an error.
			if (spec != null && spec.getFactory() != null) {
				IDevice tmpDevice = spec.createInstance();
				return tmpDevice;
			}
			// nothing specific
			return null;
		} else if (device instanceof String) {
			String fullName = (String) device;
			if (StringTools.isEmpty(fullName)) {
				return null;
			}
			// first split off device name
			String[] components = fullName.split("@", 2);
			String localName = components[0];

			IDeviceProvider<IDevice> tmpDeviceProvider = expectedDeviceProvider;

			if (components.length > 1) {
				tmpDeviceProvider = toDeviceProvider(components[1]);
			}
			IDevice tmpDevice = lookupDevice(tmpDeviceProvider, localName);
			if (tmpDevice == null) {
				throw new ObjectCreationException(Format.simple(
						"device '{}' not found", fullName));
			}
			return tmpDevice;
		} else {
			throw new ObjectCreationException(Format.simple(
					"device '{}' not a device", device));
		}
	}

	/**
	 * Resolve the {@linkplain IDeviceProvider} referenced by <i>clazz</i>.
	 * 
	 * @param clazz
	 * @return An {@linkplain IDeviceProvider} for the given data structure.
	 * 
	 * @throws ObjectCreationException
	 */
	@SuppressWarnings("unchecked")
	protected static <T> T toDeviceProvider(Class<T> clazz)
			throws ObjectCreationException {
		IDeviceProviderRegistry deviceProviderRegistry = DeviceProviderRegistry
				.get();
		// Any registered instance of clazz matches, including subclasses, and the first in
		// registry order wins. Otherwise a new instance is created and initialized.
		for (IDeviceProvider<?> deviceProvider : deviceProviderRegistry.getDeviceProviders()) {
			if (clazz.isInstance(deviceProvider)) {
				return (T)deviceProvider;
			}
		}
		// not yet known, create
		T provider = ObjectTools.createObject(clazz, IDeviceProvider.class);
		ObjectTools.initObject(provider);
		return provider;
	}

	/**
	 * Resolve the {@linkplain IDeviceProvider} referenced by <i>value</i>.
	 * 
	 * @param value
	 * @return An {@linkplain IDeviceProvider} for the given data structure.
	 * 
	 * @throws ObjectCreationException
	 */
	public static IDeviceProvider toDeviceProvider(Object value)
			throws ObjectCreationException {
		if (value == null) {
			return null;
		}
		if (value instanceof IDeviceProvider) {
			return (IDeviceProvider) value;
		}
		if (value instanceof Class) {
			return (IDeviceProvider) toDeviceProvider((Class) value);
		}
		if (value instanceof String) {
			return toDeviceProvider((String) value);
		}
		// Unsupported value types raise IllegalArgumentException, not ObjectCreationException.
		throw new IllegalArgumentException(Format.simple(
				"'{}' not a device provider", value));
	}

	/**
	 * Resolve the {@linkplain IDeviceProvider} referenced by the given
	 * <i>classname</i> or the id of a currently registered
	 * {@linkplain IDeviceProvider}.
	 * 
	 * @param name
	 *            Either the class name of a concrete
	 *            {@linkplain IDeviceProvider} subclass or a complete id of a
	 *            currently registered {@linkplain IDeviceProvider}.
	 * 
	 * @return An {@linkplain IDeviceProvider} for the given data structure.
	 * 
	 * @throws ObjectCreationException
	 */
	@SuppressWarnings("unchecked")
	protected static IDeviceProvider toDeviceProvider(String name)
			throws ObjectCreationException {
		IDeviceProviderRegistry deviceProviderRegistry = DeviceProviderRegistry
				.get();
		if (StringTools.isEmpty(name)) {
			return null;
		}
		// A registered provider id takes precedence over a class name.
		IDeviceProvider<?> provider = deviceProviderRegistry
				.lookupDeviceProvider(name);
		if (provider == null) {
			try {
				Class<IDeviceProvider> clazz = ClassTools.createClass(name,
						IDeviceProvider.class, null);
				return toDeviceProvider(clazz);
			} catch (Exception e) {
				throw new ObjectCreationException(Format.simple(
						"device provider '{}' not found", name));
			}
		}
		return provider;
	}

	/**
	 * Check if <i>id</i> is valid as an {@linkplain IDevice} id.
	 * 
	 * @param id
	 * 
	 * @exception IllegalArgumentException
	 *                The id contains invalid characters
	 */
	public static void validateId(String id) {
		// matches() tests the whole string, so an empty id is rejected. A null id throws
		// NullPointerException.
		if (!id.matches("[a-zA-Z0-9_-]+")) {
			throw new IllegalArgumentException(Format.simple(
					"device id '{}'contains illegal characters", id));
		}
	}
}
