package de.obvara.security.smartcard.model;

/**
 * A card holder's certificate: one with a private key on the card, guarded by a PIN.
 */
public interface ICardHolderCertificateInfo extends ICardCertificateInfo {

	/**
	 * The attribute certificates that belong to this certificate.
	 */
	public ICardCertificateInfo[] getAttributeCertificateInfos();

	/**
	 * The issuer certificates of this certificate stored on the card.
	 */
	public ICardCertificateInfo[] getCACertificateInfos();

	public IPinInfo getPinInfo();

	public IPrivateKeyInfo getPrivateKeyInfo();

}
