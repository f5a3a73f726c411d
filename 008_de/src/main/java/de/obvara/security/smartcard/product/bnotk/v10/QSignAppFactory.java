/*
 * Builds a QSignApp over the inherited directory and certificate infos. It passes in the QES
 * restriction read from the card, and it reports IQSignApplication as its type.
 */
package de.obvara.security.smartcard.product.bnotk.v10;

import de.obvara.security.smartcard.app.common.IQSignApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public class QSignAppFactory extends CommonAppFactory<IQSignApplication> {

	@Override
	protected IQSignApplication basicCreateApplication(ICardProduct cardProduct,
			ICardConnection cardConnection) throws CardApplicationException {
		// The restriction goes in the qualifier position, whereas the other signing and decrypting
		// factories pass -1. Computing it may read EF_KEYD and change the card's selected
		// directory.
		return new QSignApp(cardProduct, cardConnection, getDirectory(),
				getCardHolderCertificateInfos(cardProduct),
				getQSigRestriction(cardProduct, cardConnection));
	}

	@Override
	public Class<IQSignApplication> getCardApplicationType() {
		return IQSignApplication.class;
	}
}
