/*
 * Signs a hash with the card-holder's private key. The hash is padded to a PKCS#1 type 1 block
 * sized to the key and sent through the card's decipher command, whose raw private-key operation
 * yields the signature. The base sign application drives the flow and calls back into basicSign
 * and getAuthenticationPath.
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

	public AdvSignApp(ICardProduct cardProduct, ICardConnection cardConnection,
			CardFileSelector applicationFS,
			ICardHolderCertificateInfo cardHolderCertificateInfo, int localId) {
		super(cardProduct, cardConnection, applicationFS,
				cardHolderCertificateInfo, localId);
	}

	public AdvSignApp(ICardProduct cardProduct, ICardConnection cardConnection,
			CardFileSelector applicationFS,
			ICardHolderCertificateInfo[] cardHolderCertificateInfos, int localId) {
		super(cardProduct, cardConnection, applicationFS,
				cardHolderCertificateInfos, localId);
	}

	@Override
	protected byte[] basicSign(byte[] hashedMessage)
			throws CardApplicationException {
		// The block length follows the certificate's key size; for example, a 2048-bit key gives a
		// 256-byte block, matching the modulus length the raw operation works on.
		PKCS1Type1Encoding encoding = new PKCS1Type1Encoding();
		encoding.setIntendedLengthBits(getCardHolderCertificate()
				.getKeyBitSize());
		byte[] encoded;
		try {
			encoded = encoding.encode(hashedMessage);
		} catch (IOException e) {
			throw new CardApplicationException(e);
		}
		// The key reference must be set before the decipher command so that the card applies this
		// certificate's private key.
		cmdMseSetKeyRefCT(getCardHolderCertificate().getPrivateKeyInfo()
				.getReference());
		return cmdPsoDecipher(encoded).getData();
	}

	@Override
	protected CardFileSelector getAuthenticationPath() {
		return getCardHolderCertificate().getPrivateKeyInfo().getDirectory();
	}
}
