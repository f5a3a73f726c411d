/*
 * Builds the reset-credential application for this product from the card product and an open
 * connection, feeding it the product's PIN descriptions.
 */
package de.obvara.security.smartcard.product.renvetro.g2;

import de.obvara.security.smartcard.app.common.IResetCredentialApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardApplicationFactoryAdapter;

public class ResetCredentialAppFactory extends
		CardApplicationFactoryAdapter<IResetCredentialApplication> {
	@Override
	protected IResetCredentialApplication basicCreateApplication(
			ICardProduct cardProduct, ICardConnection cardConnection)
			throws CardApplicationException {
		// PIN descriptions are looked up from the card product on each creation.
		return new ResetCredentialApp(cardProduct, cardConnection,
				getPinInfos(cardProduct));
	}

	@Override
	public Class<IResetCredentialApplication> getCardApplicationType() {
		return IResetCredentialApplication.class;
	}
}
