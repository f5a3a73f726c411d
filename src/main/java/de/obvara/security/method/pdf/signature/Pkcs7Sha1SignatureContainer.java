package de.obvara.security.method.pdf.signature;

import de.obvara.asn1.cms.CMS;
import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.method.cms.signature.CMSSignatureContainer;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;

import java.io.IOException;

/**
 * A PDF signature of sub filter adbe.pkcs7.sha1: a CMS signature whose encapsulated content is the
 * SHA-1 digest of the signed byte ranges.
 */
public class Pkcs7Sha1SignatureContainer extends CMSSignatureContainer {

	public Pkcs7Sha1SignatureContainer(CMS cms) {
		super(cms);
	}

	/**
	 * The SHA-1 digest of the byte ranges as encapsulated in the signature, or <code>null</code>.
	 */
	public IDigest getEncapsulatedDigest() throws IOException {
		byte[] content = getSignedContent();
		if (content == null) {
			return null;
		}
		return DigestTools.createDigest(DigestAlgorithm.NAME_SHA1, content);
	}

	/**
	 * The content signed is embedded (the digest), so the signature is not detached.
	 */
	@Override
	public boolean isDetached() {
		return false;
	}
}
