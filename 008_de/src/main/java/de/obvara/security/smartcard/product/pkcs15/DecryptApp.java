/*
 * Decrypts data with one cardholder private key. The card's decipher operation is run, and then
 * padding is stripped when its format can be recognised. Both constructors pass everything to
 * AbstractDecryptApp unchanged. The key directory of the current cardholder certificate serves as
 * the authentication path.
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
			ICardConnection cardConnection, CardFileSelector path,
			ICardHolderCertificateInfo certificateInfo, int securityStatus)
			throws CardApplicationException {
		super(cardProduct, cardConnection, path, certificateInfo, securityStatus);
	}

	public DecryptApp(ICardProduct cardProduct,
			ICardConnection cardConnection, CardFileSelector path,
			ICardHolderCertificateInfo[] cardHolderCertificateInfos, int securityStatus)
			throws CardApplicationException {
		super(cardProduct, cardConnection, path, cardHolderCertificateInfos, securityStatus);
	}

	@Override
	protected byte[] basicDecrypt(byte[] message) throws CardApplicationException {
		// The private key is selected with MSE before PSO DECIPHER, because the decipher command
		// uses the key this step sets.
		cmdMseSetKeyRefCT(getCardHolderCertificate().getPrivateKeyInfo().getReference());
		byte[] decrypted = cmdPsoDecipher(message).getData();
		// strip the padding if its encoding can be guessed, else return the raw data
		IEncoding encoding = EncodingTools.guessEncoding(decrypted);
		try {
			if (encoding == null) {
				// If no known padding is found, the bytes are returned exactly as the card
				// delivered them.
				return decrypted;
			}
			else {
				return encoding.decode(decrypted);
			}
		} catch (IOException e) {
			// A decode failure does not raise an error; the undecoded card output is returned
			// instead, so callers may receive padded data.
			return decrypted;
		}
	}

	@Override
	protected CardFileSelector getAuthenticationPath() {
		// Authentication is directed at the directory where the private key resides.
		return getCardHolderCertificate().getPrivateKeyInfo().getDirectory();
	}

}
