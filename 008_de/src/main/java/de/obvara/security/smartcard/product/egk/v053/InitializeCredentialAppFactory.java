/*
 * Builds the credential initialization application for this card product, giving it the product's
 * PIN infos rather than certificate infos.
 */
package de.obvara.security.smartcard.product.egk.v053;

import de.obvara.security.smartcard.app.common.IInitializeCredentialApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * The egk v053 initialize credential factory.
 */
public class InitializeCredentialAppFactory extends
		CommonAppFactory<IInitializeCredentialApplication> {

	@Override
	protected IInitializeCredentialApplication basicCreateApplication(
			ICardProduct cardProduct, ICardConnection connection)
			throws CardApplicationException {
		// Only the product, the connection and the PIN infos are passed; no directory selector or
		// restriction value is needed.
		return new InitializeCredentialApp(cardProduct, connection,
				getPinInfos(cardProduct));
	}

	/**
	 * @see ICardApplicationFactory#getCardApplicationType()
	 */
	@Override
	public Class<IInitializeCredentialApplication> getCardApplicationType() {
		// Declares the interface type this factory produces.
		return IInitializeCredentialApplication.class;
	}

}
