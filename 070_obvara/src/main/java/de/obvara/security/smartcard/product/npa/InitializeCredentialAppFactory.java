/*
 * A CommonAppFactory that builds an InitializeCredentialApp for a product and connection, passing
 * all of the product's pin infos. It reports IInitializeCredentialApplication as the type it
 * creates.
 */
package de.obvara.security.smartcard.product.npa;

import de.obvara.security.smartcard.app.common.IInitializeCredentialApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public class InitializeCredentialAppFactory extends
		CommonAppFactory<IInitializeCredentialApplication> {
	@Override
	protected IInitializeCredentialApplication basicCreateApplication(
			ICardProduct cardProduct, ICardConnection cardConnection)
			throws CardApplicationException {
		// Each call builds a new instance with the product's complete pin info array.
		return new InitializeCredentialApp(cardProduct, cardConnection,
				cardProduct.getPinInfos());
	}

	@Override
	public Class<IInitializeCredentialApplication> getCardApplicationType() {
		return IInitializeCredentialApplication.class;
	}
}
