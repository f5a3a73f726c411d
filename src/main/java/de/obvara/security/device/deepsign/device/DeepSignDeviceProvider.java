package de.obvara.security.device.deepsign.device;

import de.obvara.security.app.IApplicationDescriptor;
import de.obvara.security.app.signature.CommonSignerPolicy;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.DeviceProviderRegistry;
import de.obvara.security.device.deepsign.app.signature.DeepSignSignerFactory;
import de.obvara.security.device.common.CommonDeviceProvider;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.license.LicenseProduct;
import de.obvara.tools.license.LicenseTools;

import jakarta.annotation.PostConstruct;

import java.util.List;

/**
 * The provider of deepsign devices ("deepsign"): each device signs through one deepsign service
 * account. Licensed as product {@link #LIC_PRODUCT}.
 */
public class DeepSignDeviceProvider extends CommonDeviceProvider<DeepSignDevice> {

	public static final String LIC_PRODUCT = "de.obvara.security.device.deepsign";

	public DeepSignDeviceProvider() {
		super("deepsign");
	}

	@Override
	protected DeepSignDevice basicCreateInstance(IArgs args) {
		return new DeepSignDevice(this, getId(args));
	}

	@Override
	protected LicenseProduct createLicenseProduct() {
		return LicenseTools.createProduct(this, LIC_PRODUCT);
	}

	@Override
	protected void declareApplicationDescriptors(List<IApplicationDescriptor> apps) {
		super.declareApplicationDescriptors(apps);
		// the signer (or sealer, with a seal id) is made by the deepsign signer factory
		DeepSignSignerFactory factory = new DeepSignSignerFactory();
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
