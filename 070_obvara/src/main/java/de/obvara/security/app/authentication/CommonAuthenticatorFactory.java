/*
 * Base factory for CommonAuthenticator subclasses built on a CommonDevice.
 */
package de.obvara.security.app.authentication;

import de.obvara.security.app.common.CommonSecurityApplicationFactory;
import de.obvara.security.device.common.CommonDevice;

@SuppressWarnings({ "unchecked", "rawtypes" })
public abstract class CommonAuthenticatorFactory<T extends CommonAuthenticator>
		extends CommonSecurityApplicationFactory<CommonDevice, T> {

	@Override
	public Class<T> getResultType() {
		// The cast through raw Class reports IAuthenticator as the result type for any T.
		return (Class<T>) (Class) IAuthenticator.class;
	}

}
