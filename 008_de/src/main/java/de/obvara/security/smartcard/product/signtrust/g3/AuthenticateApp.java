/*
 * Computes authentication signatures. The card holder's private key is selected for
 * authentication, and the message is then sent in an internal-authenticate command. The expected
 * response length comes from the key size.
 */
package de.obvara.security.smartcard.product.signtrust.g3;

import de.obvara.security.smartcard.app.common.AbstractAuthenticateApp;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * Application to generate electronic signatures with an
 * <i>Authenticate</i> signature.
 */
public class AuthenticateApp extends AbstractAuthenticateApp {

	public AuthenticateApp(ICardProduct cardProduct,
			ICardConnection cardConnection, CardFileSelector directory,
			ICardHolderCertificateInfo certificateInfo,
			int qSigRestriction) throws CardApplicationException {
		super(cardProduct, cardConnection, directory, certificateInfo,
				qSigRestriction);
	}

	public AuthenticateApp(ICardProduct cardProduct,
			ICardConnection cardConnection, CardFileSelector directory,
			ICardHolderCertificateInfo[] certificateInfos,
			int qSigRestriction) throws CardApplicationException {
		super(cardProduct, cardConnection, directory, certificateInfos,
				qSigRestriction);
	}

	@Override
	protected byte[] basicSign(byte[] message) throws CardApplicationException {
		// The expected response length in bytes is derived from the key size. For example, 2048
		// bits gives 256. Integer division drops any remainder, so 1020 bits gives 127.
		int numBytes = getCardHolderCertificate().getKeyBitSize() / 8;
		// The key is selected after its size is read and before the command that uses it.
		cmdMseSetKeyRefAT(getCardHolderCertificate().getPrivateKeyInfo()
				.getReference());
		// The message and the computed length go into one command, and its response data is the
		// result.
		return cmdInternalAuthenticate(message, numBytes).getData();
	}
}
