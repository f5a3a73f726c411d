/*
 * Key management application that performs no card operations. Generating a key pair and writing a
 * certificate both throw CardApplicationException, and getPublicKey returns null.
 */
package de.obvara.security.smartcard.app.common;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

import java.security.PublicKey;

public class GenericKeyManagementApp extends AbstractKeyManagementApp {

	public GenericKeyManagementApp(ICardProduct product,
			ICardConnection cardConnection) throws CardApplicationException {
		super(product, cardConnection);
	}

	public void generateKeyPair() throws CardApplicationException {
		throw new CardApplicationException("not implemented");
	}

	/**
	 * Callers must expect null, since no public key is read from the card.
	 */
	public PublicKey getPublicKey() throws CardApplicationException {
		return null;
	}

	public void writeCertificate(IX509PublicKeyCertificate certificate)
			throws CardApplicationException {
		throw new CardApplicationException("not implemented");
	}

}
