package de.obvara.security.device.pool.app;

import de.obvara.security.app.common.CommonSecurityApplicationFactory;
import de.obvara.security.device.pool.device.PoolDevice;
import de.obvara.security.device.pool.impl.PoolEntry;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Creates a {@link PoolSigner} over an idle entry of the pool device's pool; fails when the pool
 * hands out none (not started, all entries busy, or the licensed number of active entries
 * reached).
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class PoolSignerFactory extends CommonSecurityApplicationFactory<PoolDevice, PoolSigner> {

	@Override
	protected PoolSigner basicCreateApp(IArgs args) throws ObjectCreationException {
		PoolDevice device = getDevice(args);
		PoolEntry entry = device.getPool().acquire();
		if (entry == null) {
			throw new ObjectCreationException("pool '" + device.getId() + "' has no signer available");
		}
		return new PoolSigner(device, entry);
	}

}
