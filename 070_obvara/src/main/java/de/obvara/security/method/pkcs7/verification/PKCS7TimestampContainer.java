/*
 * Signature container for a CMS timestamp token that also exposes the token as a timestamp;
 * getTimestamp builds a TimestampToken once, over a new plain container sharing the same
 * PKCS7Signature, and returns that cached instance.
 */
package de.obvara.security.method.pkcs7.verification;

import de.obvara.asn1.cms.CMS;
import de.obvara.security.timestamp.ITimestamp;
import de.obvara.security.timestamp.ITimestampContainer;

public class PKCS7TimestampContainer extends PKCS7SignatureContainer
		implements ITimestampContainer {

	private TimestampToken timestamp;

	public PKCS7TimestampContainer(CMS signatureObject) {
		super(signatureObject);
	}

	public PKCS7TimestampContainer(PKCS7Signature pkcs7Signature) {
		super(pkcs7Signature);
	}

	public ITimestamp getTimestamp() {
		if (timestamp == null) {
			timestamp = new TimestampToken(
					new PKCS7SignatureContainer(getPkcs7Signature()));
		}
		return timestamp;
	}
}
