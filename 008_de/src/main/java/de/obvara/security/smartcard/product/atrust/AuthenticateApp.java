/*
 * Authentication application whose signing step uses the same command pair as AdvSignApp: it sets
 * key and algorithm in an authentication template, then sends INTERNAL AUTHENTICATE. Everything
 * else comes from AbstractAuthenticateApp.
 */
package de.obvara.security.smartcard.product.atrust;

import de.obvara.security.smartcard.app.common.AbstractAuthenticateApp;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public class AuthenticateApp extends AbstractAuthenticateApp {

	public AuthenticateApp(ICardProduct product,
			ICardConnection cardConnection, CardFileSelector root,
			ICardHolderCertificateInfo certificateInfo, int keyReference)
			throws CardApplicationException {
		super(product, cardConnection, root, certificateInfo, keyReference);
	}

	public AuthenticateApp(ICardProduct product,
			ICardConnection cardConnection, CardFileSelector root,
			ICardHolderCertificateInfo[] certificateInfo, int keyReference)
			throws CardApplicationException {
		super(product, cardConnection, root, certificateInfo, keyReference);
	}

	@Override
    protected byte[] basicSign(byte[] input) throws CardApplicationException {
		// The key reference comes from the private key info of the current cardholder certificate,
		// and it must be set before the authenticate command, which signs with it.
		cmdMseSetKeyRefAndAlgoRefAT(getCardHolderCertificate()
				.getPrivateKeyInfo().getReference(), 1);
		ResponseAPDU response = cmdInternalAuthenticate(input, 0);
		// The card's response data is handed back as it is, without any further encoding.
		return response.getData();
	}
}
