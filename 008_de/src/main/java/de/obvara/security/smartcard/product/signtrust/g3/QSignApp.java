/*
 * Produces qualified electronic signatures. One security environment command sets both the card
 * holder's private key and a fixed algorithm reference. The data then goes into a
 * compute-signature command whose response data is the signature.
 */
package de.obvara.security.smartcard.product.signtrust.g3;

import de.obvara.security.smartcard.app.common.AbstractSignApp;
import de.obvara.security.smartcard.app.common.IQSignApplication;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * Application to generate electronic signatures with a
 * <i>Qualified Electronic Signature</i>.
 */
public class QSignApp extends AbstractSignApp implements IQSignApplication {

	/**
	 * The restriction count passed in by the factory in this package is the one read from the
	 * card, and it is handed on to the superclass.
	 */
	public QSignApp(ICardProduct cardProduct,
			ICardConnection cardConnection, CardFileSelector directory,
			ICardHolderCertificateInfo certificateInfo,
			int qSigRestriction) throws CardApplicationException {
		super(cardProduct, cardConnection, directory, certificateInfo,
				qSigRestriction);
	}

	public QSignApp(ICardProduct cardProduct,
			ICardConnection cardConnection, CardFileSelector directory,
			ICardHolderCertificateInfo[] certificateInfos,
			int qSigRestriction) throws CardApplicationException {
		super(cardProduct, cardConnection, directory, certificateInfos,
				qSigRestriction);
	}

	@Override
	protected byte[] basicSign(byte[] message) throws CardApplicationException {
		// Unlike the advanced signature application, this call passes the algorithm reference 0x12
		// together with the key reference. The compute command that follows relies on both being
		// set.
		cmdMseSetKeyRefAndAlgoRefDS(getCardHolderCertificate()
				.getPrivateKeyInfo().getReference(), 0x12);
		// Only the response data of the command is returned.
		return cmdPsoComputeDigitalSignature(message).getData();
	}
}
