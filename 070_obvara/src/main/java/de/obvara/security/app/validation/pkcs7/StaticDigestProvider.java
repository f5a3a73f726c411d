/*
 * Hands out one caller-supplied digest, but only for a request whose algorithm name equals the
 * digest's own name exactly (case-sensitive String.equals). Any other name gets null instead of an
 * exception, and the caller then validates that entry without a digest.
 */
package de.obvara.security.app.validation.pkcs7;

import de.obvara.security.method.pkcs7.verification.NoReferenceDataProvidedException;
import de.obvara.tools.digest.IDigest;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

/**
 * A {@link IDigestProvider} using an explicitly given {@link IDigest}.
 * 
 */
class StaticDigestProvider implements IDigestProvider {

	private IDigest digest;

	public StaticDigestProvider(IDigest digest) {
		super();
		this.digest = digest;
	}

	@Override
	public IDigest getDataDigest(String algorithmName) throws NoSuchAlgorithmException, IOException,
			NoReferenceDataProvidedException {
		if (algorithmName.equals(getDigest().getAlgorithmName())) {
			return getDigest();
		}
		return null;
	}

	public IDigest getDigest() {
		return digest;
	}

}
