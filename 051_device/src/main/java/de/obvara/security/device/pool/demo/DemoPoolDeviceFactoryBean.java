/*
 * Sets up a pool device factory. Its type description comes from the package message bundle, and
 * its pool listener is a DemoPoolListener bound to the pool passed to createPoolListener.
 */
package de.obvara.security.device.pool.demo;

import de.obvara.security.device.pool.device.PoolDeviceFactoryBean;
import de.obvara.security.device.pool.impl.GenericPool;
import de.obvara.security.device.pool.impl.IPoolListener;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * A factory for pool device factory plugins.
 */
public class DemoPoolDeviceFactoryBean extends PoolDeviceFactoryBean {

	static final private IMessageBundle Msg = de.obvara.security.device.pool.demo.PACKAGE.Messages;

	public DemoPoolDeviceFactoryBean() {
		super();
		setTypeDescription(Msg.getString(
				"DemoPoolDeviceFactoryBean.typeDescription", new Object[0])); //$NON-NLS-1$
	}

	/**
	 * Each call builds a new listener holding the given pool, and nothing here throws the declared
	 * ObjectCreationException.
	 */
	@Override
	protected IPoolListener createPoolListener(GenericPool pool)
			throws ObjectCreationException {
		DemoPoolListener result = new DemoPoolListener(pool);
		return result;
	}

}
