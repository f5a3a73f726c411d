package de.obvara.security.smartcard.model;

import de.obvara.security.certificate.CertificateUsage;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;

/**
 * Where a certificate lies on a card (from the card description) and what it is used for.
 */
public interface ICardCertificateInfo {

	public CertificateUsage getCertificateUsage();

	public String getId();

	/**
	 * The certificate file, null when the description names none.
	 */
	public CardFileSelector getSelector();

	/**
	 * The same certificate with its file seen from <code>directory</code> (an application
	 * found at another place on the card).
	 */
	public ICardCertificateInfo relocate(CardFileSelector directory);

}
