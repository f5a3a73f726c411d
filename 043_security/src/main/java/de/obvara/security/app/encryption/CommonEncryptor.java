/*
 * Abstract base for device-bound encryptors; getCertificate returns null here, so callers get no
 * certificate unless a subclass overrides it.
 */
package de.obvara.security.app.encryption;

import de.obvara.security.app.common.LocalSecurityApplication;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.common.CommonDevice;

public abstract class CommonEncryptor extends LocalSecurityApplication
		implements IEncryptor {

	public CommonEncryptor(CommonDevice device) {
		super(device);
	}

	@Override
	public IX509PublicKeyCertificate getCertificate() {
		return null;
	}

}
