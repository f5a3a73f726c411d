/*
 * Signs a hash for authentication with the card holder's key, using the same MSE SET AT plus
 * INTERNAL AUTHENTICATE sequence as AdvSignApp, but the restriction value comes from the caller.
 */
package de.obvara.security.smartcard.product.hpc.v050sc35;

import de.obvara.security.smartcard.app.common.AbstractAuthenticateApp;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * An implementation of {@link IAuthenticateApplication} for German health cards.
 * <p>
 * This application uses the AT certificate.
 * 
 * 
 */
public class AuthenticateApp extends AbstractAuthenticateApp {

	protected AuthenticateApp(ICardProduct product,
			ICardConnection cardConnection, CardFileSelector directory,
			ICardHolderCertificateInfo[] certInfos, int qSigRestriction)
			throws CardApplicationException {
		super(product, cardConnection, directory, certInfos, qSigRestriction);
	}

	@Override
	protected byte[] basicSign(byte[] hash) throws CardApplicationException {
		// The response length in bytes is the key bits divided by 8, so a 3072-bit key gives 384.
		int signatureLength = getCardHolderCertificate().getKeyBitSize() / 8;
		byte[] algo;
		algo = new byte[] { (byte) 0x23, (byte) 0x13 };
		// Key and algorithm are selected first, and the INTERNAL AUTHENTICATE that follows runs
		// under that setting.
		cmdMseSetKeyRefAndAlgoAT(getCardHolderCertificate().getPrivateKeyInfo()
				.getReference(), algo);
		return cmdInternalAuthenticate(hash, signatureLength).getData();
	}

}
