package de.obvara.security.device.signme.device;

import de.obvara.security.app.IApplicationDescriptor;
import de.obvara.security.app.signature.CommonSignerPolicy;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.DeviceProviderRegistry;
import de.obvara.security.device.common.CommonDeviceProvider;
import de.obvara.security.device.signme.app.signature.SignMeSignerFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.license.LicenseProduct;
import de.obvara.tools.license.LicenseTools;

import jakarta.annotation.PostConstruct;

import java.util.List;

/**
 * The provider of sign-me devices ("signme"); each device signs through one sign-me partner
 * account. Licensed as product {@link #LIC_PRODUCT}.
 */
public class SignMeDeviceProvider extends CommonDeviceProvider<SignMeDevice> {

	public static final String LIC_PRODUCT = "de.obvara.security.device.signme";

	public SignMeDeviceProvider() {
		super("signme");
	}

	@Override
	protected SignMeDevice basicCreateInstance(IArgs args) {
		return new SignMeDevice(this, getId(args));
	}

	@Override
	protected LicenseProduct createLicenseProduct() {
		return LicenseTools.createProduct(this, LIC_PRODUCT);
	}

	@Override
	protected void declareApplicationDescriptors(List<IApplicationDescriptor> apps) {
		super.declareApplicationDescriptors(apps);
		// the signer of a sign-me user (or seal) is made by the sign-me signer factory
		SignMeSignerFactory factory = new SignMeSignerFactory();
		factory.setDeviceProvider(this);
		factory.setType(ISigner.class);
		factory.setPolicy(new CommonSignerPolicy(this));
		apps.add(factory);
	}

	@Override
	@PostConstruct
	public void init() {
		super.init();
		DeviceProviderRegistry.get().registerDeviceProvider(this);
	}
}
