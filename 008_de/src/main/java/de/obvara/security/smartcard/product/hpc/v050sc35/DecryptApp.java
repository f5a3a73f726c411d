/*
 * Decrypts data with the card holder's key by setting the key reference for CT and then sending
 * PSO DECIPHER; DecryptAppFactory builds it with a restriction of -1.
 */
package de.obvara.security.smartcard.product.hpc.v050sc35;

import de.obvara.security.smartcard.app.common.AbstractDecryptApp;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * An implementation of {@link IDecryptApplication} for German health cards.
 * <p>
 * This application uses the ENC certificate.
 * 
 * 
 */
public class DecryptApp extends AbstractDecryptApp {

	protected DecryptApp(ICardProduct product, ICardConnection cardConnection,
			CardFileSelector directory, ICardHolderCertificateInfo[] certInfos,
			int qSigRestriction) throws CardApplicationException {
		super(product, cardConnection, directory, certInfos, qSigRestriction);
	}

	@Override
	protected byte[] basicDecrypt(byte[] encrypted)
			throws CardApplicationException {
		// The key must be set before PSO DECIPHER, which works with the key chosen here. The whole
		// input, from offset 0 to its length, goes into one command, and the response data is
		// returned.
		cmdMseSetKeyRefCT(getCardHolderCertificate().getPrivateKeyInfo()
				.getReference());
		return cmdPsoDecipher(encrypted, 0, encrypted.length).getData();
	}

}
