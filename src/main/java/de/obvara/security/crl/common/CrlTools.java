package de.obvara.security.crl.common;

import de.obvara.security.crl.IX509CRL;

import java.security.cert.CRLException;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

/**
 * Helpers on CRLs.
 */
public class CrlTools {

	/**
	 * The issuers of the certificates a CRL covers (its issuer, and the certificate issuers of an
	 * indirect CRL); none for null.
	 */
	public static X500Principal[] getCertificateIssuers(IX509CRL crl) throws CRLException {
		if (crl == null) {
			return new X500Principal[0];
		}
		Set<X500Principal> issuers = crl.getCertificateIssuers();
		return issuers.toArray(new X500Principal[issuers.size()]);
	}

	private CrlTools() {
		super();
	}
}
