/*
 * Creates the qualified signing application. It first asks the card for its qualified signature
 * restriction, then passes that value together with the directory and certificate infos from the
 * inherited helpers.
 */
package de.obvara.security.smartcard.product.renvetro.v10;

import de.obvara.security.smartcard.app.common.IQSignApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public class QSignAppFactory extends CommonAppFactory<IQSignApplication> {

	public QSignAppFactory() {
		super();
	}

	@Override
	protected IQSignApplication basicCreateApplication(ICardProduct cardProduct,
			ICardConnection cardConnection) throws CardApplicationException {
		// Computed before construction because it needs the live connection; a
		// CardApplicationException here stops creation.
		int qSigRestriction = getQSigRestriction(cardProduct, cardConnection);
		return new QSignApp(cardProduct, cardConnection, getDirectory(),
				getCardHolderCertificateInfos(cardProduct), qSigRestriction);
	}

	@Override
	public Class<IQSignApplication> getCardApplicationType() {
		return IQSignApplication.class;
	}

}
