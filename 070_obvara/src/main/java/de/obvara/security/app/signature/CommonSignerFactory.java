package de.obvara.security.app.signature;

import de.obvara.security.app.common.CommonSecurityApplication;
import de.obvara.security.app.common.CommonSecurityApplicationFactory;
import de.obvara.security.device.common.CommonDevice;

public abstract class CommonSignerFactory<D extends CommonDevice, T extends CommonSecurityApplication> extends
		CommonSecurityApplicationFactory<D, T> {
	@SuppressWarnings("unchecked")
	@Override
	public Class<T> getResultType() {
		// Always returns ISigner.class whatever T is; the unchecked cast is what lets this compile
		// for subtypes.
		return (Class<T>) (Class<?>) ISigner.class;
	}
}
