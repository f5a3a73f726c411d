/*
 * Computes authentication signatures on the card. basicSign pads the data with PKCS#1 type 1 to
 * the key length, selects the private key through the confidentiality template, and sends the
 * padded block as a decipher command. The card's response data is the result. Both constructors
 * fix the restriction argument to -1.
 */
package de.obvara.security.smartcard.product.renvetro.g1;

import de.obvara.security.encoding.PKCS1Type1Encoding;
import de.obvara.security.smartcard.app.common.AbstractAuthenticateApp;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

import java.io.IOException;

public class AuthenticateApp extends AbstractAuthenticateApp {

	public AuthenticateApp(ICardProduct product, ICardConnection connection,
			CardFileSelector directory,
			ICardHolderCertificateInfo cardHolderCertificateInfo) throws CardApplicationException {
		super(product, connection, directory, cardHolderCertificateInfo, -1);
	}

	public AuthenticateApp(ICardProduct product, ICardConnection connection,
			CardFileSelector directory,
			ICardHolderCertificateInfo[] cardHolderCertificateInfos) throws CardApplicationException {
		super(product, connection, directory, cardHolderCertificateInfos, -1);
	}

	@Override
	protected byte[] basicSign(byte[] data) throws CardApplicationException {
		PKCS1Type1Encoding encoding = new PKCS1Type1Encoding();
		// The padded block is sized to the key, so a 2048-bit key gives a 256-byte block.
		encoding.setIntendedLengthBits(getCardHolderCertificate()
				.getKeyBitSize());
		byte[] encoded = null;
		try {
			encoded = encoding.encode(data);
		} catch (IOException e) {
			// The encoder's IOException is wrapped, so callers only have to handle
			// CardApplicationException.
			throw new CardApplicationException(e);
		}
		// The key is selected for the confidentiality template because the raw operation runs as
		// PSO decipher. The card applies the private key to a block that is already padded, so the
		// output is the signature value.
		cmdMseSetKeyRefCT(getCardHolderCertificate().getPrivateKeyInfo()
				.getReference());
		ResponseAPDU response = cmdPsoDecipher(encoded);
		return response.getData();
	}

}
