package de.obvara.asn1.x509;

import de.obvara.asn1.basic.WrappedASN1Object;

/**
 * A certificate of unknown type.
 */
public class UnknownCertificate extends CommonCertificate {

	/**
	 * Keeps false from both isKeyCertificate and isAttributeCertificate.
	 */
	public UnknownCertificate(WrappedASN1Object object) {
		super(object);
	}

}
