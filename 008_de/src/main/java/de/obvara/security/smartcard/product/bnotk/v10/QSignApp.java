/*
 * Creates qualified signatures with the card's QES key. basicSign, the AbstractSignApp hook, sets
 * a signature security environment naming only the private key reference of the current
 * card-holder certificate. It then has the card compute a signature over the hash and returns the
 * response data.
 */
package de.obvara.security.smartcard.product.bnotk.v10;

import de.obvara.security.smartcard.app.common.AbstractSignApp;
import de.obvara.security.smartcard.app.common.IQSignApplication;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public class QSignApp extends AbstractSignApp implements IQSignApplication {

	public QSignApp(ICardProduct cardProduct, ICardConnection cardConnection,
			CardFileSelector directory, ICardHolderCertificateInfo certificateInfo,
			int qualifier) throws CardApplicationException {
		super(cardProduct, cardConnection, directory, certificateInfo, qualifier);
	}

	public QSignApp(ICardProduct cardProduct, ICardConnection cardConnection,
			CardFileSelector directory, ICardHolderCertificateInfo[] certificateInfos,
			int qualifier) throws CardApplicationException {
		super(cardProduct, cardConnection, directory, certificateInfos, qualifier);
	}

	@Override
	protected byte[] basicSign(byte[] hash) throws CardApplicationException {
		// Unlike AdvSignApp and AuthenticateApp, no algorithm reference is sent. The MSE still has
		// to come before the PSO, because the signing key is chosen here.
		cmdMseSetKeyRefDS(getCardHolderCertificate().getPrivateKeyInfo().getReference());
		return cmdPsoComputeDigitalSignature(hash).getData();
	}
}
