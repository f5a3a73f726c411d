/*
 * Builds a QSignApp from the inherited directory, the product's cardholder certificate
 * descriptions and the signature restriction obtained for this product and connection;
 * getCardApplicationType reports IQSignApplication as the type produced.
 */
package de.obvara.security.smartcard.product.dtrust.v30;

import de.obvara.security.smartcard.app.common.IQSignApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public class QSignAppFactory extends CommonAppFactory<IQSignApplication> {

	public QSignAppFactory() {
		super();
	}

	@Override
    protected IQSignApplication basicCreateApplication(ICardProduct cardProduct, ICardConnection cardConnection)
			throws CardApplicationException {
		return new QSignApp(cardProduct, cardConnection, getDirectory(),
				getCardHolderCertificateInfos(cardProduct), getQSigRestriction(cardProduct, cardConnection));
	}

	@Override
    public Class<IQSignApplication> getCardApplicationType() {
		return IQSignApplication.class;
	}
}
