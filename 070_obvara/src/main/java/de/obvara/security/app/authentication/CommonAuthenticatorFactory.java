package de.obvara.security.app.authentication;

import de.obvara.security.app.common.CommonSecurityApplicationFactory;

@SuppressWarnings({ "unchecked", "rawtypes" })
public abstract class CommonAuthenticatorFactory<T extends IAuthenticator>
		extends CommonSecurityApplicationFactory<T> {

	@Override
	public Class<T> getResultType() {
		return (Class<T>) (Class) IAuthenticator.class;
	}

}
