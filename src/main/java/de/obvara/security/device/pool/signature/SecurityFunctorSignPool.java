package de.obvara.security.device.pool.signature;

import de.obvara.security.device.pool.common.CommonSecurityFunctorPool;

/**
 * A pool of {@link SecurityFunctorSign}: signature keys taken and given back through
 * securityFunctorAcquire and securityFunctorRelease.
 */
public abstract class SecurityFunctorSignPool extends CommonSecurityFunctorPool implements ISignerPool {

	protected SecurityFunctorSignPool() {
		super();
	}
}
