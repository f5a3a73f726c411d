package de.obvara.security.device.pool.device;

import de.obvara.security.app.IApplicationDescriptor;
import de.obvara.security.app.signature.CommonSignerPolicy;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.device.DeviceProviderRegistry;
import de.obvara.security.device.common.CommonDeviceProvider;
import de.obvara.security.device.pool.impl.GenericPool;
import de.obvara.security.device.pool.impl.IPoolListener;
import de.obvara.security.device.pool.app.PoolSignerFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.license.LicenseProduct;
import de.obvara.tools.license.LicenseTools;

import jakarta.annotation.PostConstruct;

import java.util.List;

/**
 * The provider of pool devices ("pool"); each device holds a pool of signers. The pool devices
 * are licensed as product {@link PoolDevice#LIC_PRODUCT}.
 */
public class PoolDeviceProvider extends CommonDeviceProvider<PoolDevice> {

	public PoolDeviceProvider() {
		super("pool");
	}

	public static final String ARG_POOL = "pool";

	public static final String ARG_POOL_LISTENER = "poolListener";

	/**
	 * The pool and its listener come with the args ({@link #ARG_POOL}, {@link #ARG_POOL_LISTENER}),
	 * as the device's init needs both.
	 */
	@Override
	@SuppressWarnings("unchecked")
	protected PoolDevice basicCreateInstance(IArgs args) {
		PoolDevice device = new PoolDevice(this, getId(args));
		device.setPool((GenericPool<ISecurityApplication>) args.get(ARG_POOL));
		device.setPoolListener((IPoolListener) args.get(ARG_POOL_LISTENER));
		return device;
	}

	@Override
	protected LicenseProduct createLicenseProduct() {
		return LicenseTools.createProduct(this, PoolDevice.LIC_PRODUCT);
	}

	@Override
	protected void declareApplicationDescriptors(List<IApplicationDescriptor> apps) {
		super.declareApplicationDescriptors(apps);
		PoolSignerFactory factory = new PoolSignerFactory();
		factory.setDeviceProvider(this);
		factory.setPolicy(new CommonSignerPolicy(this));
		factory.setType(ISigner.class);
		apps.add(factory);
	}

	@Override
	@PostConstruct
	public void init() {
		super.init();
		DeviceProviderRegistry.get().registerDeviceProvider(this);
	}

	/**
	 * The licence product of the pool devices (created on first use).
	 */
	public LicenseProduct getPoolLicenseProduct() {
		return getLicenseProduct();
	}
}
