/*
 * Exposes an ISigner to the JCA by answering getService on demand instead of registering entries.
 * Any KeyStore algorithm name yields a key store over the signer. A Signature algorithm yields a
 * signature engine only when a known digest algorithm can be derived from its name. Each
 * newInstance call builds a fresh engine, so instances share the signer but not digest state.
 */
package de.obvara.security.jca.wrappedsigner;

import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.algorithm.common.SignatureAlgorithm;
import de.obvara.security.app.signature.ISigner;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigester;

import java.security.NoSuchAlgorithmException;
import java.security.Provider;

/**
 * A provider to wrap a {@link ISigner} in a
 * 
 * <pre>
 * KeyStoreSpi
 * </pre>
 * 
 * and
 * 
 * <pre>
 * SignatureSpi
 * </pre>
 * 
 * 
 */
public class WrappedSignerProvider extends Provider {

	private static final String KEYSTORE = "KeyStore";

	private static final String SIGNATURE = "Signature";

	private ISigner signer;

	public WrappedSignerProvider(ISigner signer) {
		// Without an explicit name, the signer's class name becomes the provider name.
		this(signer, signer.getClass().getName());
	}

	public WrappedSignerProvider(ISigner signer, String name) {
		super(name, 1.0d, "");
		this.signer = signer;
	}

	@Override
	public synchronized Service getService(String type, String algorithm) {
		if (KEYSTORE.equals(type)) {
			// The class name argument is empty because newInstance is overridden and builds the
			// engine directly.
			return new Service(this, KEYSTORE, algorithm, "", null, null) {
				@Override
				public Object newInstance(Object constructorParameter) {
					return new WrappedSignerKeystoreSpi(signer);
				}
			};			
		}
		if (SIGNATURE.equals(type)) {
			String hashAlgorithmName = SignatureAlgorithm
					.deriveHashAlgorithmName(algorithm);
			final DigestAlgorithm hashAlgorithm = DigestAlgorithm
					.lookupAlgorithmCanonical(hashAlgorithmName);
			if (hashAlgorithm == null) {
				// Returning null tells the JCA that this provider offers no such signature
				// algorithm.
				return null;
			}
			return new Service(this, SIGNATURE, algorithm, "", null, null) {
				@Override
				public Object newInstance(Object constructorParameter) throws NoSuchAlgorithmException {
					// A new digester per instance keeps separate Signature objects from mixing
					// their input.
					IDigester digester = DigestTools.createDigester(hashAlgorithm
							.getCanonicalName());
					return new WrappedSignerSignatureSpi(signer, digester);
				}
			};
		}
		// Other service types go through the standard lookup, which finds only services registered
		// in the usual way; the shown code registers none.
		return super.getService(type, algorithm);
	}

}
