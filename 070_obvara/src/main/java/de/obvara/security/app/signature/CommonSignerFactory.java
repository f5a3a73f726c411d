package de.obvara.security.app.signature;

import de.obvara.security.app.common.CommonSecurityApplicationFactory;

public abstract class CommonSignerFactory<T extends ISigner> extends
		CommonSecurityApplicationFactory<T> {
	@SuppressWarnings("unchecked")
	@Override
	public Class<T> getResultType() {
		// Always returns ISigner.class whatever T is; the unchecked cast is what lets this compile
		// for subtypes.
		return (Class<T>) ISigner.class;
	}
}
