/*
 * Builds the qualified-signature application. It first gets the restriction through
 * getQSigRestriction, then passes it to QSignApp with the directory selector and the certificate
 * infos, and reports IQSignApplication as its type.
 */
package de.obvara.security.smartcard.product.hpc.v050sc32;

import de.obvara.security.smartcard.app.common.IQSignApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public class QSignAppFactory extends CommonAppFactory<IQSignApplication> {

	@Override
	protected IQSignApplication basicCreateApplication(
			ICardProduct cardProduct, ICardConnection cardConnection)
			throws CardApplicationException {
		int qSigRestriction = getQSigRestriction(cardProduct, cardConnection);
		// The restriction reaches the AbstractSignApp base through QSignApp's constructor.
		return new QSignApp(cardProduct, cardConnection,
				getDirectory(),
				getCardHolderCertificateInfos(cardProduct), qSigRestriction);
	}

	@Override
	public Class<IQSignApplication> getCardApplicationType() {
		return IQSignApplication.class;
	}

}
