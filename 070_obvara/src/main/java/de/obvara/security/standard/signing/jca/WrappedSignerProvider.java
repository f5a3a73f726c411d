/*
 * Exposes one ISigner through the JCA as a provider whose KeyStore and Signature services are
 * built on request rather than registered. getService answers every KeyStore algorithm with a
 * keystore SPI over the signer. It answers a Signature algorithm only when a digest OID can be
 * derived from the algorithm's name. Each Signature instance then gets a fresh digester paired
 * with the same signer. All other service types fall through to the base Provider.
 */
package de.obvara.security.standard.signing.jca;

import de.obvara.security.app.signature.ISigner;
import de.obvara.security.oid.OIDTools;
import de.obvara.tools.digest.DigestEnvironment;
import de.obvara.tools.digest.IDigester;

import java.security.NoSuchAlgorithmException;
import java.security.Provider;

public class WrappedSignerProvider extends Provider {

	private static final String KEYSTORE = "KeyStore";

	private static final String SIGNATURE = "Signature";

	private ISigner digestSigner;

	/**
	 * Uses the signer's class name as the provider name.
	 */
	public WrappedSignerProvider(ISigner digestSigner) {
		this(digestSigner, digestSigner.getClass().getName());
	}

	public WrappedSignerProvider(ISigner digestSigner, String name) {
		super(name, 1.0, "");
		this.digestSigner = digestSigner;
	}

	@Override
	public synchronized Service getService(String type, final String algorithm) {
		// Services are created on each call, so every lookup yields a new Service object.
		if (KEYSTORE.equals(type)) {
			return new Service(this, KEYSTORE, algorithm, "", null, null) {

				@Override
				public Object newInstance(Object parameter) {
					return new WrappedSignerKeystoreSpi(digestSigner);
				}
			};
		}
		if (SIGNATURE.equals(type)) {
			// derive the digest algorithm from the signature algorithm name
			String digestAlgId = OIDTools.getDigestAlgorithmOID(OIDTools.deriveDigestName(algorithm));
			// Returning null means this provider offers no such algorithm. No Service is created
			// for it.
			if (digestAlgId == null) {
				return null;
			}
			return new Service(this, SIGNATURE, algorithm, "", null, null) {

				@Override
				public Object newInstance(Object parameter) throws NoSuchAlgorithmException {
					// A digest OID with no name, or a digester that cannot be created, makes
					// newInstance throw a NoSuchAlgorithmException.
					String className = OIDTools.getDigestAlgorithmName(digestAlgId);
					if (className == null) {
						throw new NoSuchAlgorithmException(digestAlgId);
					}
					IDigester digester = DigestEnvironment.get().createDigester(className);
					return new WrappedSignerSignatureSpi(digestSigner, digester);
				}
			};
		}
		return super.getService(type, algorithm);
	}

}
