package de.obvara.security.device.pool.signature;

import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.pool.common.CommonSecurityFunctor;
import de.obvara.security.device.pool.common.CommonSecurityFunctorPool;

/**
 * A pooled signature key: signs through its internal, logged-on signer.
 */
public abstract class SecurityFunctorSign extends CommonSecurityFunctor {

	protected SecurityFunctorSign(CommonSecurityFunctorPool pool) {
		super(pool);
	}

	protected abstract ISigner getInternalSigner();
}
