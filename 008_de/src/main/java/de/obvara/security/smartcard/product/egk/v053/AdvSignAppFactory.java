/*
 * Factory that builds AdvSignApp instances for the card product, reusing the restriction and
 * card-probing helpers of CommonAppFactory.
 */
package de.obvara.security.smartcard.product.egk.v053;

import de.obvara.security.smartcard.app.common.IAdvSignApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * The egk v053 advanced signature (AdES) application factory.
 */
public class AdvSignAppFactory extends CommonAppFactory<IAdvSignApplication> {

	@Override
	protected IAdvSignApplication basicCreateApplication(
			ICardProduct cardProduct, ICardConnection connection)
			throws CardApplicationException {
		// The app is rooted at this factory's directory selector and receives the product's card
		// holder certificate infos.
		return new AdvSignApp(cardProduct, connection, getDirectory(),
				getCardHolderCertificateInfos(cardProduct));
	}

	/**
	 * @see AbstractCardApplicationFactory#getCardApplicationType()
	 */
	@Override
	public Class<IAdvSignApplication> getCardApplicationType() {
		// Declares the application interface this factory creates.
		return IAdvSignApplication.class;
	}

}
