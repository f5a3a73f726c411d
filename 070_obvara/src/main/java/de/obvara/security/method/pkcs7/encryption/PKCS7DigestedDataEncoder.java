/*
 * Builds a CMS digested-data structure. The source is first encoded as a Data element that serves
 * as the encapsulated content. It is then read again and hashed with the configured digester, and
 * the digest bytes, the digest algorithm OID and version 0 are stored alongside it.
 */
package de.obvara.security.method.pkcs7.encryption;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.cms.Digest;
import de.obvara.asn1.cms.DigestAlgorithmIdentifier;
import de.obvara.asn1.cms.DigestedData;
import de.obvara.asn1.common.Version;
import de.obvara.security.app.encryption.EncryptorException;
import de.obvara.security.oid.OIDTools;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.io.InputStream;

public class PKCS7DigestedDataEncoder extends CommonPKCS7Encoder {

	private final IDigester digester;

	public PKCS7DigestedDataEncoder(IDigester digester) {
		super();
		this.digester = digester;
	}

	public IDigester getDigester() {
		return digester;
	}

	@Override
	public CMS process(ILocator source) throws EncryptorException {
		// The source is read here and again below, so its locator must return a fresh stream on
		// each getInputStream call.
		CMS encapsulatedContentInfo = new PKCS7DataEncoder().process(source);

		IDigest d = null;
		InputStream source_is = null;
		try {
			source_is = source.getInputStream();
			// The read buffer size is chosen from the source length.
			int bufferSize = DigestTools.suggestBufferSize(source.getLength());
			d = DigestTools.digest(getDigester(), source_is, bufferSize);
		} catch (IOException e) {
			throw new EncryptorException(e);
		} finally {
			StreamTools.close(source_is);
		}
		CMS cms = new CMS();
		DigestedData digestedData = new DigestedData();
		digestedData.setContentInfo(encapsulatedContentInfo);
		digestedData.setDigest(new Digest(d.getBytes()));
		// The OID is derived from the algorithm name reported by the digest itself, so it names
		// the algorithm the digester actually used.
		String digestAlgorithmOid = OIDTools.getDigestAlgorithmOID(d
				.getAlgorithmName());
		DigestAlgorithmIdentifier digestAlgorithm = new DigestAlgorithmIdentifier(
				digestAlgorithmOid);
		digestedData.setDigestAlgorithm(digestAlgorithm);
		digestedData.setVersion(new Version(0));
		cms.setDigestedData(digestedData);
		return cms;
	}
}
