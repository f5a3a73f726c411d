/*
 * Creates the credential-initialization application, handing it the product's PIN descriptions.
 */
package de.obvara.security.smartcard.product.renvetro.v10;

import de.obvara.security.smartcard.app.common.IInitializeCredentialApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public class InitializeCredentialAppFactory
		extends
			CommonAppFactory<IInitializeCredentialApplication> {
	@Override
	protected IInitializeCredentialApplication basicCreateApplication(
			ICardProduct cardProduct, ICardConnection cardConnection)
			throws CardApplicationException {
		// PIN descriptions, not certificate descriptions, drive this application.
		return new InitializeCredentialApp(cardProduct, cardConnection,
				getPinInfos(cardProduct));
	}

	@Override
	public Class<IInitializeCredentialApplication> getCardApplicationType() {
		return IInitializeCredentialApplication.class;
	}
}
