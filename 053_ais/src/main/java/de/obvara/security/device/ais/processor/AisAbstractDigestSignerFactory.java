/*
 * Shared base for the digest signer factories. Each factory reports the digest algorithms listed
 * by the on-demand signer and declares that PKCS#1 signing is not supported.
 */
package de.obvara.security.device.ais.processor;

import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.ais.app.signature.AisOnDemandSigner;
import de.obvara.security.device.processor.CommonSignerFactory;

import java.util.Collection;

/**
 * Common base for the AIS digest signer factories.
 *
 * @deprecated
 */
@Deprecated
public abstract class AisAbstractDigestSignerFactory extends
		CommonSignerFactory<ISigner> {

	public Collection<String> getSupportedHashAlgorithmNames() {
		return AisOnDemandSigner.SUPPORTED_DIGEST_ALGORITHMS;
	}

	public boolean supportsPkcs1() {
		return false;
	}

}
