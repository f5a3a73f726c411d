package de.obvara.asn1.x509;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.basic.WrappedASN1Object;

/**
 * Base class for all types of certificates we are interested in.
 */
public class CommonCertificate extends ASN1Based {

	/**
	 * Protected, so only subclasses create instances.
	 */
	protected CommonCertificate(WrappedASN1Object object) {
		super(object);
	}

	/**
	 * @return <code>true</code> if the certificate acts as a key certificate.
	 */
	public boolean isKeyCertificate() {
		// Defaults to false. Subclasses override the flag that matches their kind.
		return false;
	}

	/**
	 * @return <code>true</code> if the certificate acts as an attribute
	 *         certificate.
	 */
	public boolean isAttributeCertificate() {
		return false;
	}

}
