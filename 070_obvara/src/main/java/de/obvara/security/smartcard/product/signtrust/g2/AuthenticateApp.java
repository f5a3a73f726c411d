/*
 * Answers authentication challenges on signtrust g2 cards. The card holder's private key is
 * selected for authentication, and then the card's internal authenticate command runs. The
 * constructors pass their arguments unchanged to AbstractAuthenticateApp.
 */
package de.obvara.security.smartcard.product.signtrust.g2;

import de.obvara.security.smartcard.app.common.AbstractAuthenticateApp;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public class AuthenticateApp extends AbstractAuthenticateApp {

	public AuthenticateApp(final ICardProduct cardProduct,
			final ICardConnection cardConnection,
			final CardFileSelector directory,
			final ICardHolderCertificateInfo certificateInfo,
			final int qSigRestriction) throws CardApplicationException {
		super(cardProduct, cardConnection, directory, certificateInfo,
				qSigRestriction);
	}

	public AuthenticateApp(final ICardProduct cardProduct,
			final ICardConnection cardConnection,
			final CardFileSelector directory,
			final ICardHolderCertificateInfo[] certificateInfos,
			final int qSigRestriction) throws CardApplicationException {
		super(cardProduct, cardConnection, directory, certificateInfos,
				qSigRestriction);
	}

	@Override
	protected byte[] basicSign(byte[] dataToBeSigned)
			throws CardApplicationException {
		// The expected response length equals the key size in bytes. For example, a 2048-bit key
		// gives 2048 / 8 = 256 bytes, which is the length of a raw RSA result for that key.
		int responseLen = getCardHolderCertificate().getKeyBitSize() / 8;
		// The authentication key reference must be set before the internal authenticate command,
		// which then uses that key. Signing keys are not selected here.
		cmdMseSetKeyRefAT(getCardHolderCertificate().getPrivateKeyInfo()
				.getReference());
		return cmdInternalAuthenticate(dataToBeSigned, responseLen).getData();
	}

}
