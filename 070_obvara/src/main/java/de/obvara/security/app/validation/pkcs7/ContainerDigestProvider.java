/*
 * Supplies content digests for a PKCS7 container by hashing the data the container carries,
 * computing the digest for each algorithm name at most once per instance. getDataDigest looks in a
 * map keyed by algorithm name and calls createDataDigest only on a miss. createDataDigest prefers
 * the container's in-memory signed content and otherwise streams the data from its locator. When
 * neither source is available it throws NoReferenceDataProvidedException to signal that nothing
 * can be hashed.
 */
package de.obvara.security.app.validation.pkcs7;

import de.obvara.security.method.pkcs7.verification.NoReferenceDataProvidedException;
import de.obvara.security.method.pkcs7.verification.PKCS7SignatureContainer;
import de.obvara.tools.digest.DigestEnvironment;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * A {@link IDigestProvider} using the {@link PKCS7SignatureContainer} exclusively.
 * 
 */
class ContainerDigestProvider implements IDigestProvider {

	private final PKCS7SignatureContainer container;

	private final Map<String, IDigest> digestMap;

	public ContainerDigestProvider(PKCS7SignatureContainer container) {
		super();
		this.container = container;
		digestMap = new HashMap<String, IDigest>(5);
	}

	private IDigest createDataDigest(String algorithmName) throws NoSuchAlgorithmException,
			IOException, NoReferenceDataProvidedException {
		IDigester digester = DigestEnvironment.get().createDigester(algorithmName);
		byte[] signedContent = getSignedContent();
		if (signedContent != null) {
			return digester.digest(signedContent);
		}
		ILocator locator = getSignedDataLocator();
		if ((locator != null) && locator.exists()) {
			// The stream variable is declared outside the try so the finally clause can close it
			// on every exit, including a failure inside DigestTools.digest.
			InputStream in = null;
			try {
				in = locator.getInputStream();
				// The read buffer size is derived from the length the locator reports.
				return DigestTools.digest(digester, in, DigestTools.suggestBufferSize(locator
						.getLength()));
			} finally {
				StreamTools.close(in);
			}
		}
		throw new NoReferenceDataProvidedException();
	}

	@Override
	public IDigest getDataDigest(String algorithmName) throws NoSuchAlgorithmException, IOException,
			NoReferenceDataProvidedException {
		IDigest result = digestMap.get(algorithmName);
		if (result == null) {
			// A failed computation throws before put, so nothing is cached and a later call with
			// the same name tries again.
			result = createDataDigest(algorithmName);
			digestMap.put(algorithmName, result);
		}
		return result;
	}

	private byte[] getSignedContent() {
		return container.getSignedContent();
	}

	private ILocator getSignedDataLocator() {
		return container.getSignedDataLocator();
	}

}
