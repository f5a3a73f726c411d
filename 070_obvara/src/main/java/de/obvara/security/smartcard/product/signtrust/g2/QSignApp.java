/*
 * Creates qualified signatures on signtrust g2 cards. The card holder's private key reference and
 * a fixed algorithm reference are set together, and then the card runs the signature command. The
 * constructors pass their arguments unchanged to AbstractSignApp.
 */
package de.obvara.security.smartcard.product.signtrust.g2;

import de.obvara.security.smartcard.app.common.AbstractSignApp;
import de.obvara.security.smartcard.app.common.IQSignApplication;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * A QES signing application.
 */
public class QSignApp extends AbstractSignApp implements IQSignApplication {

	public QSignApp(final ICardProduct cardProduct,
			final ICardConnection cardConnection,
			final CardFileSelector directory,
			final ICardHolderCertificateInfo certificateInfo, int qSigRestriction) throws CardApplicationException {
		super(cardProduct, cardConnection, directory, certificateInfo,
				qSigRestriction);
	}

	public QSignApp(final ICardProduct cardProduct,
			final ICardConnection cardConnection,
			final CardFileSelector directory,
			final ICardHolderCertificateInfo[] certificateInfos,
			final int qSigRestriction) throws CardApplicationException {
		super(cardProduct, cardConnection, directory, certificateInfos,
				qSigRestriction);
	}

	@Override
	protected byte[] basicSign(byte[] dataToBeSigned)
			throws CardApplicationException {
		// Unlike AdvSignApp, this passes the algorithm reference 0x12 together with the key
		// reference. Both must be set before the signature command, which runs with them.
		cmdMseSetKeyRefAndAlgoRefDS(getCardHolderCertificate()
				.getPrivateKeyInfo().getReference(), 0x12);
		return cmdPsoComputeDigitalSignature(dataToBeSigned).getData();
	}

}
