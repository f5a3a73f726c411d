package de.obvara.security.device.signme.device;

import de.obvara.security.app.CommonSecurityApplicationDescriptor;
import de.obvara.security.app.ISecurityApplicationDescriptor;
import de.obvara.security.app.signature.CommonSignerPolicy;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.common.CommonDeviceProvider;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.license.LicenseProduct;
import de.obvara.tools.license.LicenseTools;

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
	protected void declareSecurityApplicationDescriptors(
			List<ISecurityApplicationDescriptor> apps) {
		super.declareSecurityApplicationDescriptors(apps);
		CommonSecurityApplicationDescriptor descriptor = new CommonSecurityApplicationDescriptor();
		descriptor.setProvider(this);
		descriptor.setPolicy(new CommonSignerPolicy(this));
		descriptor.setType(ISigner.class);
		apps.add(descriptor);
	}
}
