/*
 * Supplies the advanced-signature application for a connected card. It is built from the factory's
 * directory and the product's certificate infos, with a restriction count of -1.
 */
package de.obvara.security.smartcard.product.signtrust.g3;

import de.obvara.security.smartcard.app.common.IAdvSignApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * Factory to decorate products with {@link AdvSignApp} support.
 * 
 */
public class AdvSignAppFactory extends
		CommonAppFactory<IAdvSignApplication> {

	@Override
	protected IAdvSignApplication basicCreateApplication(ICardProduct product,
			ICardConnection connection) throws CardApplicationException {
		// The count is fixed at -1 here, so this factory never reads it from the card.
		return new AdvSignApp(product, connection, getDirectory(),
				getCardHolderCertificateInfos(product), -1);
	}

	/**
	 * Reports the interface type this factory creates.
	 */
	@Override
	public Class<IAdvSignApplication> getCardApplicationType() {
		return IAdvSignApplication.class;
	}

}
