/*
 * Creates the credential-initialisation application for this product, passing it the product's PIN
 * infos instead of certificate infos and a directory.
 */
package de.obvara.security.smartcard.product.renvetro.g2;

import de.obvara.security.smartcard.app.common.IInitializeCredentialApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * Implementation of the {@link ICardApplicationFactory} for the RenveTro
 * NetKey3.x product.
 */
public class InitializeCredentialAppFactory extends
		CommonAppFactory<IInitializeCredentialApplication> {

	@Override
	protected IInitializeCredentialApplication basicCreateApplication(
			ICardProduct product, ICardConnection cardConnection)
			throws CardApplicationException {
		// getTransportPinCodec later derives its codec from getPinInfo(), which draws on these PIN
		// infos.
		return new InitializeCredentialApp(product, cardConnection,
				getPinInfos(product));
	}

	@Override
	public Class<IInitializeCredentialApplication> getCardApplicationType() {
		return IInitializeCredentialApplication.class;
	}

}
