package de.obvara.security.device.pool.device;

import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.common.CommonDeviceFactoryBean;
import de.obvara.security.device.common.CommonDeviceProvider;
import de.obvara.security.device.pool.impl.GenericPool;
import de.obvara.security.device.pool.impl.IPoolListener;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Spring factory of a pool device: creates the device through the pool device provider, gives it
 * a pool (licensed through the provider's product) and the listener the subclass creates, which
 * fills the pool. Settings: id, autoStart, maxEntryCount, maxActiveEntryCount.
 */
public abstract class PoolDeviceFactoryBean extends
		CommonDeviceFactoryBean<PoolDevice> {

	private boolean autoStart = true;

	private int maxActiveEntryCount = -1;

	private int maxEntryCount = -1;

	private String typeDescription;

	public PoolDeviceFactoryBean() {
		super();
	}

	@Override
	protected PoolDevice createInstance() throws Exception {
		CommonDeviceProvider provider = getDeviceProviderOrDefault();
		GenericPool<ISecurityApplication> pool = new GenericPool<>(getId());
		pool.setAutoStart(autoStart);
		pool.setMaxEntryCount(maxEntryCount);
		pool.setMaxActiveEntryCount(maxActiveEntryCount);
		if (provider instanceof PoolDeviceProvider) {
			pool.setLicenseProduct(((PoolDeviceProvider) provider)
					.getPoolLicenseProduct());
		}
		IPoolListener listener = createPoolListener(pool);
		pool.setPoolListener(listener);
		// the device's init hands the listener to the pool: both are set before it runs
		IArgs args = Args.create();
		args.put("id", getId());
		args.put(PoolDeviceProvider.ARG_POOL, pool);
		args.put(PoolDeviceProvider.ARG_POOL_LISTENER, listener);
		return (PoolDevice) provider.createInstance(args);
	}

	@Override
	protected CommonDeviceProvider createDeviceProvider() {
		// the registered provider; started (and so registered) when there is none yet
		PoolDeviceProvider provider = DeviceTools.lookupDeviceProvider(PoolDeviceProvider.class);
		if (provider == null) {
			provider = new PoolDeviceProvider();
			provider.init();
		}
		return provider;
	}

	/**
	 * Create the listener (the policy filling the pool) for <code>pool</code>.
	 */
	protected abstract IPoolListener createPoolListener(GenericPool pool)
			throws ObjectCreationException;

	@Override
	public Class<?> getObjectType() {
		return PoolDevice.class;
	}

	public String getTypeDescription() {
		return typeDescription;
	}

	public void setAutoStart(boolean autoStart) {
		this.autoStart = autoStart;
	}

	public void setMaxActiveEntryCount(int maxActiveEntryCount) {
		this.maxActiveEntryCount = maxActiveEntryCount;
	}

	public void setMaxEntryCount(int maxEntryCount) {
		this.maxEntryCount = maxEntryCount;
	}

	public void setTypeDescription(String typeDescription) {
		this.typeDescription = typeDescription;
	}
}
