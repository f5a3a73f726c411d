/*
 * Factory that builds the advanced-signature application for a card, giving it the shared
 * directory and the product's cardholder certificate infos.
 */
package de.obvara.security.smartcard.product.strust;

import de.obvara.security.smartcard.app.common.IAdvSignApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public class AdvSignAppFactory extends
		CommonAppFactory<IAdvSignApplication> {

	public AdvSignAppFactory() {
		super();
	}

	@Override
	protected IAdvSignApplication basicCreateApplication(ICardProduct product,
			ICardConnection connection) throws CardApplicationException {
		// The restriction argument is fixed at -1 here, the same value createQSigRestriction
		// returns when no restriction pattern is found.
		return new AdvSignApp(product, connection, getDirectory(),
				getCardHolderCertificateInfos(product), -1);
	}

	@Override
	public Class<IAdvSignApplication> getCardApplicationType() {
		return IAdvSignApplication.class;
	}

}
