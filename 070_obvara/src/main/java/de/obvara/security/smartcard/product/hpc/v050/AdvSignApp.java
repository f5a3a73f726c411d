/*
 * Signs data for the advanced signature application. It selects the cardholder key for internal
 * authentication and sends an internal authenticate command, returning the response data as the
 * signature. It passes -1 as signature restriction to the base class.
 */
package de.obvara.security.smartcard.product.hpc.v050;

import de.obvara.security.smartcard.app.common.AbstractSignApp;
import de.obvara.security.smartcard.app.common.IAdvSignApplication;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * The advanced signature application of a health professional card.
 */
public class AdvSignApp extends AbstractSignApp implements IAdvSignApplication {

	protected AdvSignApp(ICardProduct cardProduct, ICardConnection cardConnection, CardFileSelector dir,
			ICardHolderCertificateInfo certificateInfo) throws CardApplicationException {
		super(cardProduct, cardConnection, dir, certificateInfo, -1);
	}

	@Override
	protected byte[] basicSign(byte[] data) throws CardApplicationException {
		// Expected response length in bytes, derived from the key size: a 2048-bit key gives 256.
		int outLen = getCardHolderCertificate().getKeyBitSize() / 8;
		cmdMseSetKeyRefAT(getCardHolderCertificate().getPrivateKeyInfo().getReference());
		return cmdInternalAuthenticate(data, outLen).getData();
	}
}
