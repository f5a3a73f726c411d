/*
 * Decryption application for this card product: the constructors defer to the shared decrypt base,
 * and decrypting selects the cardholder's key for confidentiality and lets the card decipher the
 * whole message.
 */
package de.obvara.security.smartcard.product.strust;

import de.obvara.security.smartcard.app.common.AbstractDecryptApp;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public class DecryptApp extends AbstractDecryptApp {

	public DecryptApp(ICardProduct product, ICardConnection cardChannel,
			CardFileSelector directory, ICardHolderCertificateInfo dci,
			int qsigRestriction) throws CardApplicationException {
		super(product, cardChannel, directory, dci, qsigRestriction);
	}

	public DecryptApp(ICardProduct product, ICardConnection cardChannel,
			CardFileSelector directory, ICardHolderCertificateInfo[] dciArray,
			int qsigRestriction) throws CardApplicationException {
		super(product, cardChannel, directory, dciArray, qsigRestriction);
	}

	@Override
	protected byte[] basicDecrypt(byte[] encodedMessage)
			throws CardApplicationException {
		// The key reference must be set before the decipher command so the card uses the
		// cardholder certificate's private key.
		cmdMseSetKeyRefCT(getCardHolderCertificate().getPrivateKeyInfo().getReference());
		// The complete message is passed, from offset 0 to its full length, and the data part of
		// the card response is returned.
		return cmdPsoDecipher(encodedMessage, 0, encodedMessage.length)
				.getData();
	}

}
