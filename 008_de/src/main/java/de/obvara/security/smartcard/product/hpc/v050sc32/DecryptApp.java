/*
 * Decrypts data with the card-holder key. basicDecrypt sets the key reference through
 * cmdMseSetKeyRefCT, then sends the whole input to cmdPsoDecipher and returns its response data.
 */
package de.obvara.security.smartcard.product.hpc.v050sc32;

import de.obvara.security.smartcard.app.common.AbstractDecryptApp;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public class DecryptApp extends AbstractDecryptApp {

	protected DecryptApp(ICardProduct cardProduct,
			ICardConnection cardConnection, CardFileSelector selector,
			ICardHolderCertificateInfo[] cardHolderCertificateInfos,
			int restricted) throws CardApplicationException {
		super(cardProduct, cardConnection, selector, cardHolderCertificateInfos,
				restricted);
	}

	@Override
	protected byte[] basicDecrypt(byte[] in)
			throws CardApplicationException {
		// Must come before the decipher command so that it runs with this certificate's private
		// key reference.
		cmdMseSetKeyRefCT(getCardHolderCertificate().getPrivateKeyInfo()
				.getReference());
		// Offset 0 and length in.length hand over the full input.
		return cmdPsoDecipher(in, 0, in.length).getData();
	}

}
