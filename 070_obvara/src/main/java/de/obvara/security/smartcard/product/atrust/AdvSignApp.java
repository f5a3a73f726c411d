/*
 * Signs for the advanced signature application. The constructors hand everything to
 * AbstractSignApp. basicSign selects the card holder's private key with an MSE set command, then
 * sends the padded digest with internal authenticate and returns the card's response data.
 */
package de.obvara.security.smartcard.product.atrust;

import de.obvara.security.smartcard.app.common.AbstractSignApp;
import de.obvara.security.smartcard.app.common.IAdvSignApplication;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public class AdvSignApp extends AbstractSignApp implements IAdvSignApplication {

	public AdvSignApp(ICardProduct cardProduct, ICardConnection connection,
			CardFileSelector rootDirectory, ICardHolderCertificateInfo info,
			int pinId) {
		super(cardProduct, connection, rootDirectory, info, pinId);
	}

	public AdvSignApp(ICardProduct cardProduct, ICardConnection connection,
			CardFileSelector rootDirectory,
			ICardHolderCertificateInfo[] infos, int pinId) {
		super(cardProduct, connection, rootDirectory, infos, pinId);
	}

	@Override
	protected byte[] basicSign(byte[] paddedDigestBytes)
			throws CardApplicationException {
		// The key reference comes from the current card holder certificate's private key info. The
		// security environment must be set before internal authenticate so that the card signs
		// with that key and algorithm reference 0x01.
		cmdMseSetKeyRefAndAlgoRefAT(getCardHolderCertificate()
				.getPrivateKeyInfo().getReference(), 0x01);
		return cmdInternalAuthenticate(paddedDigestBytes, 0).getData();
	}
}
