/*
 * Builds the advanced-signature application for this card product: basicCreateApplication combines
 * the product, the open connection, the factory's directory and the product's certificate infos
 * into an AdvSignApp.
 */
package de.obvara.security.smartcard.product.renvetro.g2;

import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.app.common.IAdvSignApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;

/**
 * Implementation of the {@link ICardApplicationFactory} for the RenveTro
 * NetKey3.x product.
 */
public class AdvSignAppFactory extends CommonAppFactory<IAdvSignApplication> {

	@Override
	protected IAdvSignApplication basicCreateApplication(ICardProduct product,
			ICardConnection cardConnection) throws CardApplicationException {
		// A fixed -1 is passed as qSigRestriction, so no card read happens here. The
		// qualified-signature factory asks getQSigRestriction instead.
		return (new AdvSignApp(product, cardConnection, getDirectory(),
				getCardHolderCertificateInfos(product), -1));
	}

	@Override
	public Class<IAdvSignApplication> getCardApplicationType() {
		return IAdvSignApplication.class;
	}

}
