package de.obvara.security.certificate;

import java.math.BigInteger;

import javax.security.auth.x500.X500Principal;

/**
 * Names a certificate (e.g. the holder or issuer of an attribute certificate): by issuer and
 * serial number, by subject, or both; a part not given is null.
 */
public interface IX509CertificateReference {

	public X500Principal getIssuerX500Principal();

	public BigInteger getSerialNumber();

	public X500Principal getSubjectX500Principal();

	/**
	 * The issuer's unique id of the referenced certificate; null if the reference has none.
	 */
	public boolean[] getIssuerUniqueID();
}
