/*
 * Creates the advanced signature application for this card product. The directory and the
 * certificate infos come from the factory superclasses, and getCardApplicationType registers the
 * result under IAdvSignApplication.
 */
package de.obvara.security.smartcard.product.renvetro.g1;

import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.app.common.IAdvSignApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;

public class AdvSignAppFactory extends CommonAppFactory<IAdvSignApplication> {

	@Override
	protected IAdvSignApplication basicCreateApplication(ICardProduct product,
			ICardConnection connection) throws CardApplicationException {
		// A fixed -1 is passed as the restriction, so the card's key descriptor is not read for
		// this application.
		return new AdvSignApp(product, connection, getDirectory(),
				getCardHolderCertificateInfos(product), -1);
	}

	@Override
	public Class<IAdvSignApplication> getCardApplicationType() {
		return IAdvSignApplication.class;
	}

}
