/*
 * Card application contract for key management: generating a key pair, reading the public key and
 * writing a certificate.
 */
package de.obvara.security.smartcard.app.common;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.app.CardApplicationException;

import java.security.PublicKey;

public interface IKeyManagementApplication extends ICardApplication {
	public void generateKeyPair() throws CardApplicationException;

	/**
	 * GenericKeyManagementApp returns null here, so callers must handle null.
	 */
	public PublicKey getPublicKey() throws CardApplicationException;

	public void writeCertificate(IX509PublicKeyCertificate certificate)
			throws CardApplicationException;
}
