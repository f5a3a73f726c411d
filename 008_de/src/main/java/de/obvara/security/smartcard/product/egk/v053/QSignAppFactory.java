/*
 * Creates the qualified-signature application for this card product and reports IQSignApplication
 * as its type. The restriction count comes from the inherited getQSigRestriction and is passed to
 * the QSignApp constructor along with the directory selector and the certificate infos.
 */
package de.obvara.security.smartcard.product.egk.v053;

import de.obvara.security.smartcard.app.common.IQSignApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public class QSignAppFactory extends CommonAppFactory<IQSignApplication> {

	@Override
	protected IQSignApplication basicCreateApplication(ICardProduct cardProduct,
			ICardConnection cardConnection) throws CardApplicationException {
		int qSigRestriction = getQSigRestriction(cardProduct, cardConnection);
		return new QSignApp(cardProduct, cardConnection,
				getDirectory(),
				getCardHolderCertificateInfos(cardProduct), qSigRestriction);
	}

	@Override
	public Class<IQSignApplication> getCardApplicationType() {
		return IQSignApplication.class;
	}

}
