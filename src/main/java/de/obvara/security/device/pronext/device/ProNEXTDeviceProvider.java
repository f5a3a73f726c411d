/*
 * Registers the "pronext" device kind: it creates ProNEXTDevice instances under the id taken from
 * the args, ties them to a license product and declares a signer factory as the application of its
 * devices. On init it adds itself to the global device provider registry.
 */
package de.obvara.security.device.pronext.device;

import de.obvara.security.app.IApplicationDescriptor;
import de.obvara.security.app.signature.CommonSignerPolicy;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.DeviceProviderRegistry;
import de.obvara.security.device.common.CommonDeviceProvider;
import de.obvara.security.device.pronext.app.signature.ProNEXTSignerFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.license.LicenseProduct;
import de.obvara.tools.license.LicenseTools;

import jakarta.annotation.PostConstruct;

import java.util.List;

/**
 * The provider of ProNEXT devices ("pronext"). Licensed as product {@link #LIC_PRODUCT}.
 */
public class ProNEXTDeviceProvider extends CommonDeviceProvider<ProNEXTDevice> {

	public static final String LIC_PRODUCT = "de.obvara.security.device.pronext";

	public ProNEXTDeviceProvider() {
		super("pronext");
	}

	@Override
	protected ProNEXTDevice basicCreateInstance(IArgs args) {
		// The device is created unconfigured; its service addresses and authenticator are set by
		// ProNEXTDevice.configure.
		return new ProNEXTDevice(this, getId(args));
	}

	@Override
	protected LicenseProduct createLicenseProduct() {
		return LicenseTools.createProduct(this, LIC_PRODUCT);
	}

	@Override
	protected void declareApplicationDescriptors(List<IApplicationDescriptor> apps) {
		// The base descriptors are added first, so they stay ahead of the signer factory in the
		// list.
		super.declareApplicationDescriptors(apps);
		// the signer is made by the ProNEXT signer factory
		ProNEXTSignerFactory factory = new ProNEXTSignerFactory();
		factory.setDeviceProvider(this);
		factory.setType(ISigner.class);
		factory.setPolicy(new CommonSignerPolicy(this));
		apps.add(factory);
	}

	@Override
	@PostConstruct
	public void init() {
		// The base initialization runs before registration, so the provider is set up before the
		// registry can hand it out.
		super.init();
		DeviceProviderRegistry.get().registerDeviceProvider(this);
	}
}
