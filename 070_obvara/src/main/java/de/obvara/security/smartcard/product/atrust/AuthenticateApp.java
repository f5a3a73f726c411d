/*
 * Produces authentication signatures with the same two commands as AdvSignApp. An MSE set selects
 * the certificate's private key with algorithm reference 0x01, then internal authenticate runs
 * over the already padded digest and its response data is returned.
 */
package de.obvara.security.smartcard.product.atrust;

import de.obvara.security.smartcard.app.common.AbstractAuthenticateApp;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public class AuthenticateApp extends AbstractAuthenticateApp {

	public AuthenticateApp(ICardProduct cardProduct, ICardConnection connection,
			CardFileSelector rootDirectory, ICardHolderCertificateInfo info,
			int pinId) {
		super(cardProduct, connection, rootDirectory, info, pinId);
	}

	public AuthenticateApp(ICardProduct cardProduct, ICardConnection connection,
			CardFileSelector rootDirectory,
			ICardHolderCertificateInfo[] infos, int pinId) {
		super(cardProduct, connection, rootDirectory, infos, pinId);
	}

	@Override
	protected byte[] basicSign(byte[] paddedDigestBytes)
			throws CardApplicationException {
		// Setting the key and algorithm references must come first, because internal authenticate
		// then works with that key. The padded digest is passed on unchanged.
		cmdMseSetKeyRefAndAlgoRefAT(getCardHolderCertificate()
				.getPrivateKeyInfo().getReference(), 0x01);
		return cmdInternalAuthenticate(paddedDigestBytes, 0).getData();
	}
}
