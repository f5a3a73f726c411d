/*
 * Authenticates with the card-holder key. basicSign selects the certificate's private key
 * reference through cmdMseSetKeyRefAT, then sends cmdInternalAuthenticate with the input and
 * returns the response data. The restriction value is passed unchanged to the base class.
 */
package de.obvara.security.smartcard.product.hpc.v050sc32;

import de.obvara.security.smartcard.app.common.AbstractAuthenticateApp;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public class AuthenticateApp extends AbstractAuthenticateApp {

	protected AuthenticateApp(ICardProduct cardProduct,
			ICardConnection cardConnection, CardFileSelector selector,
			ICardHolderCertificateInfo[] cardHolderCertificateInfos,
			int restricted) throws CardApplicationException {
		super(cardProduct, cardConnection, selector, cardHolderCertificateInfos,
				restricted);
	}

	@Override
	protected byte[] basicSign(byte[] in) throws CardApplicationException {
		// Bytes expected back are the key bits divided by 8; for example, 1024 bits gives 128.
		int keyLength = getCardHolderCertificate().getKeyBitSize() / 8;
		cmdMseSetKeyRefAT(getCardHolderCertificate().getPrivateKeyInfo()
				.getReference());
		return cmdInternalAuthenticate(in, keyLength).getData();
	}

}
