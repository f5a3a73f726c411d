/*
 * Combines the digests of several providers into one for a requested algorithm: providers are
 * added in order, and each one's digest is computed with the same algorithm spec, concatenated in
 * that order, and hashed again. One provider passes its digest through unchanged, and none yields
 * null.
 */
package de.obvara.security.method.ers.validation.impl;

import de.obvara.security.algorithm.common.AlgorithmSpec;
import de.obvara.security.app.validation.CachingDigestProvider;
import de.obvara.security.app.validation.IDigestProvider;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class ConcatenatedDigestProvider extends CachingDigestProvider {

	/**
	 * Insertion order is concatenation order, so reordering changes the result; duplicates are
	 * kept and contribute twice.
	 */
	private List<IDigestProvider> providers = new ArrayList<IDigestProvider>();
	
	public void addProvider(IDigestProvider provider) {
		providers.add(provider);
	}
	
	/**
	 * Digests the concatenated digests of all providers; the digest of a
	 * single provider is returned as is.
	 */
	protected IDigest basicDigest(AlgorithmSpec algorithmSpec) throws NoSuchAlgorithmException, IOException {
		List<IDigestProvider> providers = getProviders();
		if(providers.isEmpty()){
			return null;
		} else if(providers.size() == 1){
			return providers.get(0).getDigest(algorithmSpec);
		} else {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			for(IDigestProvider provider : providers){
				IDigest digest = provider.getDigest(algorithmSpec);
				// Example: two SHA-256 providers give 32 + 32 = 64 bytes, which are then hashed to
				// one 32-byte digest.
				bos.write(digest.getBytes());
			}
			byte[] message = bos.toByteArray();
			// Takes the name from the same spec, so the outer digest uses the inner digests'
			// algorithm.
			IDigester digester = DigestTools.createDigester(algorithmSpec.getAlgorithm().getName());
			return digester.digest(message);
		}
	}

	/**
	 * @return a copy of the providers
	 */
	public List<IDigestProvider> getProviders() {
		return new ArrayList<IDigestProvider>(providers);
	}
}
