/*
 * Produces RSA signatures with one cardholder key by building the PKCS#1 type 1 block on the host
 * and letting the card run the private-key operation on it. Both constructors pass everything to
 * AbstractSignApp unchanged. basicSign does three things in order. It pads the message to the key
 * size of the current cardholder certificate. It selects that certificate's private key. It then
 * sends the padded block with PSO DECIPHER and returns the card's response data.
 */
package de.obvara.security.smartcard.product.pkcs15;

import de.obvara.security.encoding.PKCS1Type1Encoding;
import de.obvara.security.smartcard.app.common.AbstractSignApp;
import de.obvara.security.smartcard.app.common.IAdvSignApplication;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

import java.io.IOException;

public class AdvSignApp extends AbstractSignApp implements IAdvSignApplication {

	public AdvSignApp(ICardProduct cardProduct,
			ICardConnection cardConnection, CardFileSelector path,
			ICardHolderCertificateInfo cardHolderCertificateInfo, int securityStatus)
			throws CardApplicationException {
		super(cardProduct, cardConnection, path, cardHolderCertificateInfo,
				securityStatus);
	}

	public AdvSignApp(ICardProduct cardProduct,
			ICardConnection cardConnection, CardFileSelector path,
			ICardHolderCertificateInfo[] cardHolderCertificateInfos,
			int securityStatus) throws CardApplicationException {
		super(cardProduct, cardConnection, path, cardHolderCertificateInfos,
				securityStatus);
	}

	@Override
	protected byte[] basicSign(byte[] message)
			throws CardApplicationException {
		PKCS1Type1Encoding pkcs1Pad = new PKCS1Type1Encoding();
		// The padded block must be as long as the modulus. For example, a 2048-bit key gives a
		// 256-byte block made of 00 01, FF filler, a 00 separator and the message.
		pkcs1Pad.setIntendedLengthBits(getCardHolderCertificate().getKeyBitSize());
		byte[] padded;
		try {
			padded = pkcs1Pad.encode(message);
		} catch (IOException e) {
			// Any encoding failure, such as a message too long for the key, is rethrown as a
			// CardApplicationException.
			throw CardApplicationException.create(e);
		}
		// The key reference has to be set before the decipher command, because that command uses
		// the key chosen by this MSE step.
		cmdMseSetKeyRefCT(getCardHolderCertificate().getPrivateKeyInfo().getReference());
		return cmdPsoDecipher(padded).getData();
	}
	
	@Override
	protected CardFileSelector getAuthenticationPath() {
		// The directory holding the private key serves as the authentication path.
		return getCardHolderCertificate().getPrivateKeyInfo().getDirectory();
	}

}
