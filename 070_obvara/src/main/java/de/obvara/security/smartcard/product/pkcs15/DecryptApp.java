/*
 * Decrypts with the card-holder's private key by setting its key reference and sending the
 * ciphertext through the card's decipher command. It then strips whatever padding EncodingTools
 * recognises in the result. The base decrypt application calls basicDecrypt and
 * getAuthenticationPath.
 */
package de.obvara.security.smartcard.product.pkcs15;

import de.obvara.security.encoding.EncodingTools;
import de.obvara.security.encoding.IEncoding;
import de.obvara.security.smartcard.app.common.AbstractDecryptApp;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

import java.io.IOException;

public class DecryptApp extends AbstractDecryptApp {

	public DecryptApp(ICardProduct cardProduct,
			ICardConnection cardConnection, CardFileSelector applicationFS,
			ICardHolderCertificateInfo cardHolderCertificateInfo, int localId) {
		super(cardProduct, cardConnection, applicationFS,
				cardHolderCertificateInfo, localId);
	}

	public DecryptApp(ICardProduct cardProduct,
			ICardConnection cardConnection, CardFileSelector applicationFS,
			ICardHolderCertificateInfo[] cardHolderCertificateInfos, int localId) {
		super(cardProduct, cardConnection, applicationFS,
				cardHolderCertificateInfos, localId);
	}

	@Override
	protected byte[] basicDecrypt(byte[] message) throws CardApplicationException {

		// The key reference comes first so that the decipher command uses this certificate's key.
		cmdMseSetKeyRefCT(getCardHolderCertificate().getPrivateKeyInfo()
				.getReference());
		byte[] plain = cmdPsoDecipher(message).getData();
		// we have to guess the padding from the data itself
		IEncoding encoding = EncodingTools.guessEncoding(plain);
		try {
			// When no encoding is recognised, or decoding fails with an IOException, the
			// deciphered bytes are returned as they came from the card, padding included.
			if (encoding == null) {
				return plain;
			} else {
				return encoding.decode(plain);
			}
		} catch (IOException e) {
			return plain;
		}
	}

	@Override
	protected CardFileSelector getAuthenticationPath() {
		return getCardHolderCertificate().getPrivateKeyInfo().getDirectory();
	}
}
