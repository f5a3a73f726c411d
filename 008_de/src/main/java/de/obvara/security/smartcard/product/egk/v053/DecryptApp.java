/*
 * Decrypts data with the card holder's private key. The key is chosen through an MSE
 * confidentiality template, the whole input goes to one PSO decipher command, and
 * AbstractDecryptApp handles the surrounding flow and the restriction value.
 */
package de.obvara.security.smartcard.product.egk.v053;

import de.obvara.security.smartcard.app.common.AbstractDecryptApp;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * The egk v053 decryption application.
 */
public class DecryptApp extends AbstractDecryptApp {

	protected DecryptApp(ICardProduct cardProduct, ICardConnection connection,
			CardFileSelector baseSelector,
			ICardHolderCertificateInfo[] certificateInfos, int qsigRestriction)
			throws CardApplicationException {
		super(cardProduct, connection, baseSelector, certificateInfos,
				qsigRestriction);
	}

	@Override
	protected byte[] basicDecrypt(byte[] data) throws CardApplicationException {
		cmdMseSetKeyRefCT(getCardHolderCertificate().getPrivateKeyInfo()
				.getReference());
		// Offset 0 and full length send the entire input in a single command, and the response
		// data is returned as is.
		byte[] result = cmdPsoDecipher(data, 0, data.length).getData();
		return result;
	}

}
