/*
 * Creates the qualified-signature application for this product, combining the directory, the
 * certificate infos and the card's qSigRestriction value.
 */
package de.obvara.security.smartcard.product.renvetro.g2;

import de.obvara.security.smartcard.app.common.IQSignApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * Implementation of the {@link ICardApplicationFactory} for the RenveTro
 * NetKey3.x product.
 */
public class QSignAppFactory extends CommonAppFactory<IQSignApplication> {

	@Override
	protected IQSignApplication basicCreateApplication(ICardProduct product,
			ICardConnection cardConnection) throws CardApplicationException {
		// Unlike the advanced-signature factory, which fixes -1, this factory reads the
		// restriction for the connected card through getQSigRestriction and hands it to QSignApp.
		return (new QSignApp(product, cardConnection, getDirectory(),
				getCardHolderCertificateInfos(product), getQSigRestriction(
						product, cardConnection)));
	}

	@Override
	public Class<IQSignApplication> getCardApplicationType() {
		return IQSignApplication.class;
	}

}
