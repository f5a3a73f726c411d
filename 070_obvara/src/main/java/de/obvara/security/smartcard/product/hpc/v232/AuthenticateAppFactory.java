/*
 * Builds the authentication application from the eSign directory and the adapted authentication
 * certificate. It passes -1 as the password reference number.
 */
package de.obvara.security.smartcard.product.hpc.v232;

import de.obvara.security.smartcard.app.common.IAuthenticateApplication;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public class AuthenticateAppFactory extends
		CommonAppFactory<IAuthenticateApplication> {

	@Override
	protected IAuthenticateApplication basicCreateApplication(
			ICardProduct product, ICardConnection connection)
			throws CardApplicationException {
		CardFileSelector directorySelector = getESignDir(product,
				connection);
		// The authentication certificate given here is also the one AdvSignAppFactory uses for
		// advanced signatures.
		return new AuthenticateApp(product, connection, directorySelector,
				getAdaptedAuthCert(product, connection), -1);
	}

	@Override
	public Class<IAuthenticateApplication> getCardApplicationType() {
		return IAuthenticateApplication.class;
	}
}
