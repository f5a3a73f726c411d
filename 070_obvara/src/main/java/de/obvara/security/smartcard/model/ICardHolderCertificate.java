package de.obvara.security.smartcard.model;

import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;

import java.util.Set;

/**
 * A cardholder certificate on a smart card.
 * 
 */
public interface ICardHolderCertificate extends ICardPublicKeyCertificate {

	/**
	 * All attribute certificates that have been issued for this certificate.
	 * 
	 * @return See above.
	 */
	public Set<IX509AttributeCertificate> getAttributeCertificates();

	/**
	 * All CA certificates for all chains from this certificate to the root
	 * certificates.
	 * 
	 * @return See above.
	 */
	public Set<IX509PublicKeyCertificate> getCACertificates();

	/**
	 * The pin associated to this certificate, i.e. the pin that must be provided
	 * to access this certificate (signing PIN for a signing cert).
	 * 
	 * @return See above.
	 */
	public IPinInfo getPinInfo();

	/**
	 * The private key associated to this (usually signing) certificate.
	 * 
	 * @return See above.
	 */
	public IPrivateKeyInfo getPrivateKeyInfo();

}
