package de.obvara.security.device.pool.device;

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
 * The provider of pool devices ("pool"); each device holds a pool of signers. The pool devices
 * are licensed as product {@link PoolDevice#LIC_PRODUCT}.
 */
public class PoolDeviceProvider extends CommonDeviceProvider<PoolDevice> {

	public PoolDeviceProvider() {
		super("pool");
	}

	@Override
	protected PoolDevice basicCreateInstance(IArgs args) {
		return new PoolDevice(this, getId(args));
	}

	@Override
	protected LicenseProduct createLicenseProduct() {
		return LicenseTools.createProduct(this, PoolDevice.LIC_PRODUCT);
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

	/**
	 * The licence product of the pool devices (created on first use).
	 */
	public LicenseProduct getPoolLicenseProduct() {
		return getLicenseProduct();
	}
}
