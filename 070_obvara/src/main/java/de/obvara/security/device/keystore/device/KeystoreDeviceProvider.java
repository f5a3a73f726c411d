package de.obvara.security.device.keystore.device;

import de.obvara.security.device.DeviceProviderRegistry;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.device.common.CommonDeviceProvider;
import de.obvara.tools.functor.IArgs;

import jakarta.annotation.PostConstruct;

public class KeystoreDeviceProvider extends CommonDeviceProvider<KeystoreDevice> {

	public static final String TYPE_KEYSTORE = "keystore";
	
	/**
	 * Shared instance; install adds it to the registry and uninstall removes it.
	 */
	public static KeystoreDeviceProvider PROVIDER = new KeystoreDeviceProvider();

	
	public static void install() {
		DeviceProviderRegistry.get().registerDeviceProvider(PROVIDER);	
	}
	
	public static void uninstall() {
		DeviceProviderRegistry.get().unregisterDeviceProvider(PROVIDER);	
	}

	public KeystoreDeviceProvider() {
		super(TYPE_KEYSTORE);
		// This first device (named like the type, a device id must not be empty) is the one
		// KeystoreDevice.get() returns.
		registerDevice(new KeystoreDevice(this, TYPE_KEYSTORE));
	}

	/**
	 * A provider created by its class name (DeviceTools) or as a bean registers itself, as the
	 * providers of the other devices do, so that later lookups find it and its devices.
	 */
	@PostConstruct
	@Override
	public void init() {
		super.init();
		DeviceProviderRegistry.get().registerDeviceProvider(this);
	}

	/**
	 * A device named by the argument "id", over the argument "certificateProvider".
	 */
	@Override
	protected KeystoreDevice basicCreateInstance(IArgs args) {
		KeystoreDevice device = createDevice(getId(args));
		device.setCertificateProvider((ICertificateProvider) args.get("certificateProvider"));
		return device;
	}

	/**
	 * Creates a new device on each call, named by the locator.
	 */
	public KeystoreDevice createDevice(String locator) {
		return new KeystoreDevice(this, locator);
	}
	
}
