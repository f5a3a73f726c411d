/*
 * Signs data for the advanced-signature application with the card-holder key. basicSign sets the
 * key reference through cmdMseSetKeyRefAT, then runs cmdInternalAuthenticate and returns the
 * response data.
 */
package de.obvara.security.smartcard.product.hpc.v050sc32;

import de.obvara.security.smartcard.app.common.AbstractSignApp;
import de.obvara.security.smartcard.app.common.IAdvSignApplication;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public class AdvSignApp extends AbstractSignApp implements IAdvSignApplication {

	protected AdvSignApp(ICardProduct cardProduct,
			ICardConnection cardConnection, CardFileSelector selector,
			ICardHolderCertificateInfo[] cardHolderCertificateInfos)
			throws CardApplicationException {
		// Every instance passes -1 as the restriction value, and no caller can set another.
		super(cardProduct, cardConnection, selector, cardHolderCertificateInfos,
				-1);
	}

	@Override
	protected byte[] basicSign(byte[] in) throws CardApplicationException {
		// Expected response length in bytes; for example, a 2048-bit key gives 2048 / 8 = 256.
		int keyLength = getCardHolderCertificate().getKeyBitSize() / 8;
		// Set before the internal authenticate, so that command runs with the certificate's
		// private key reference.
		cmdMseSetKeyRefAT(getCardHolderCertificate().getPrivateKeyInfo()
				.getReference());
		return cmdInternalAuthenticate(in, keyLength).getData();
	}


}
