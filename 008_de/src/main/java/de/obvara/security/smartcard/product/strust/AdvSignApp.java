/*
 * Advanced-signature application for this card product: both constructors hand everything to the
 * shared signing base, and the one override signs by selecting the cardholder's private key and
 * sending the data through the card's internal-authenticate command.
 */
package de.obvara.security.smartcard.product.strust;

import de.obvara.security.smartcard.app.common.AbstractSignApp;
import de.obvara.security.smartcard.app.common.IAdvSignApplication;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public class AdvSignApp extends AbstractSignApp implements IAdvSignApplication {

	public AdvSignApp(ICardProduct product, ICardConnection connection,
			CardFileSelector directory, ICardHolderCertificateInfo dci,
			int qsigRestriction) throws CardApplicationException {
		super(product, connection, directory, dci, qsigRestriction);
	}

	public AdvSignApp(ICardProduct product, ICardConnection connection,
			CardFileSelector directory, ICardHolderCertificateInfo[] dciArray,
			int qsigRestriction) throws CardApplicationException {
		super(product, connection, directory, dciArray, qsigRestriction);
	}

	@Override
	protected byte[] basicSign(byte pbtData[])
			throws CardApplicationException {
		// Integer division turns the certificate's key size into bytes, so a 2048-bit key gives
		// 256, which is passed as the length argument of the authenticate command.
		int keyLengthBytes = getCardHolderCertificate().getKeyBitSize() / 8;
		// The key reference has to be set before authenticating, so that the card uses the private
		// key belonging to the current cardholder certificate.
		cmdMseSetKeyRefAT(getCardHolderCertificate().getPrivateKeyInfo().getReference());
		return cmdInternalAuthenticate(pbtData, keyLengthBytes).getData();
	}

}
