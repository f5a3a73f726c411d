/*
 * Factory for the qualified-signature application, the only factory here that asks the card for a
 * restriction before constructing its application.
 */
package de.obvara.security.smartcard.product.hpc.v232;

import de.obvara.security.smartcard.app.common.IQSignApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public class QSignAppFactory extends CommonAppFactory<IQSignApplication> {

	public QSignAppFactory() {
	}

	protected IQSignApplication basicCreateApplication(
			ICardProduct cardProduct, ICardConnection cardConnection)
			throws CardApplicationException {
		// Read through the inherited getQSigRestriction and passed to QSignApp, where the other
		// factories pass -1 or nothing.
		int qSigRestriction = getQSigRestriction(cardProduct, cardConnection);
		return new QSignApp(cardProduct, cardConnection, getDirectory(),
				getCardHolderCertificateInfos(cardProduct), qSigRestriction);
	}

	public Class<IQSignApplication> getCardApplicationType() {
		return IQSignApplication.class;
	}
}
