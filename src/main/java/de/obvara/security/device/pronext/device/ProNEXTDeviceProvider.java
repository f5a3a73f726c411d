package de.obvara.security.device.pronext.device;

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
 * The provider of ProNEXT devices ("pronext"). Licensed as product {@link #LIC_PRODUCT}.
 */
public class ProNEXTDeviceProvider extends CommonDeviceProvider<ProNEXTDevice> {

	public static final String LIC_PRODUCT = "de.obvara.security.device.pronext";

	public ProNEXTDeviceProvider() {
		super("pronext");
	}

	@Override
	protected ProNEXTDevice basicCreateInstance(IArgs args) {
		return new ProNEXTDevice(this, getId(args));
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
