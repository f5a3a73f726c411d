/*
 * Builds the advanced-signature application from the factory's directory selector and the
 * product's card-holder certificate infos, and reports IAdvSignApplication as the type it
 * produces.
 */
package de.obvara.security.smartcard.product.hpc.v050sc32;

import de.obvara.security.smartcard.app.common.IAdvSignApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public class AdvSignAppFactory extends CommonAppFactory<IAdvSignApplication> {

	@Override
	protected IAdvSignApplication basicCreateApplication(
			ICardProduct cardProduct, ICardConnection cardConnection)
			throws CardApplicationException {
		// No restriction is read here, because AdvSignApp fixes it to -1 itself.
		return new AdvSignApp(cardProduct, cardConnection,
				getDirectory(),
				getCardHolderCertificateInfos(cardProduct));
	}

	@Override
	public Class<IAdvSignApplication> getCardApplicationType() {
		return IAdvSignApplication.class;
	}

}
