/*
 * Supplies the authentication application, built from the factory's directory and the product's
 * certificate infos with a restriction count of -1.
 */
package de.obvara.security.smartcard.product.signtrust.g3;

import de.obvara.security.smartcard.app.common.IAuthenticateApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * Factory to decorate products with {@link AuthenticateApp} support.
 * 
 */
public class AuthenticateAppFactory extends
		CommonAppFactory<IAuthenticateApplication> {

	@Override
	protected IAuthenticateApplication basicCreateApplication(
			ICardProduct product, ICardConnection connection)
			throws CardApplicationException {
		// Unlike the qualified signature factory, this one fixes the count at -1 instead of
		// reading it from the card.
		return new AuthenticateApp(product, connection, getDirectory(),
				getCardHolderCertificateInfos(product), -1);
	}

	/**
	 * Reports the interface type this factory creates.
	 */
	@Override
	public Class<IAuthenticateApplication> getCardApplicationType() {
		return IAuthenticateApplication.class;
	}

}
