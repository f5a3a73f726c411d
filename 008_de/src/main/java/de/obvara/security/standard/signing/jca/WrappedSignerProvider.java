/*
 * Exposes one ISigner to the JCA as a provider that answers service lookups itself instead of from
 * registered entries. KeyStore lookups of any algorithm yield a keystore SPI around the signer.
 * Signature lookups are mapped to a digest and yield a signature SPI that pairs the signer with a
 * digester for that digest. Any other type falls through to the Provider default.
 */
package de.obvara.security.standard.signing.jca;

import de.obvara.security.app.signature.ISigner;
import de.obvara.security.jca.wrappedsigner.WrappedSignerKeystoreSpi;
import de.obvara.security.oid.OIDTools;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigester;

import java.security.NoSuchAlgorithmException;
import java.security.Provider;

public class WrappedSignerProvider extends Provider {
	private static final String KEYSTORE = "KeyStore";

	private static final String SIGNATURE = "Signature";

	private ISigner digestSigner;

	public WrappedSignerProvider(ISigner digestSigner) {
		// The provider name defaults to the signer's class name.
		this(digestSigner, digestSigner.getClass().getName());
	}

	public WrappedSignerProvider(ISigner digestSigner, String name) {
		super(name, 1.0, "");
		this.digestSigner = digestSigner;
	}

	@Override
	public synchronized Service getService(String type, String algorithm) {
		if (KEYSTORE.equals(type)) {
			// The empty class name is never loaded, because newInstance is overridden to build the
			// SPI directly.
			return new Service(this, KEYSTORE, algorithm, "", null, null) {
				@Override
				public Object newInstance(Object arg1) {
					return new WrappedSignerKeystoreSpi(digestSigner);
				}
			};
		}
		if (SIGNATURE.equals(type)) {
			// An algorithm whose derived digest has no OID gets no service, so the lookup returns
			// null instead of failing later in newInstance.
			String digestName = OIDTools.deriveDigestName(algorithm);
			final String digestAlgId = OIDTools.getDigestAlgorithmOID(digestName);
			if (digestAlgId == null) {
				return null;
			}
			return new Service(this, SIGNATURE, algorithm, "", null, null) {
				@Override
				public Object newInstance(Object arg1) throws NoSuchAlgorithmException {
					// A digest that cannot be created gives NoSuchAlgorithmException.
					String algName = OIDTools.getDigestAlgorithmName(digestAlgId);
					if (algName == null) {
						throw new NoSuchAlgorithmException(digestAlgId);
					}
					IDigester digester = DigestTools.createDigester(algName);
					return new WrappedSignerSignatureSpi(digestSigner, digester);
				}
			};

		}
		return super.getService(type, algorithm);
	}

}
