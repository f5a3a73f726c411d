/*
 * A CommonAppFactory that builds a ChangeCredentialApp for a product and connection, passing the
 * product's full pin info array. It reports IChangeCredentialApplication as the type it creates.
 */
package de.obvara.security.smartcard.product.npa;

import de.obvara.security.smartcard.app.common.IChangeCredentialApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public class ChangeCredentialAppFactory extends
		CommonAppFactory<IChangeCredentialApplication> {
	@Override
	protected IChangeCredentialApplication basicCreateApplication(
			ICardProduct cardProduct, ICardConnection cardConnection)
			throws CardApplicationException {
		// All pin infos are passed here; which one is changed is decided inside the application.
		return new ChangeCredentialApp(cardProduct, cardConnection,
				cardProduct.getPinInfos());
	}

	@Override
	public Class<IChangeCredentialApplication> getCardApplicationType() {
		return IChangeCredentialApplication.class;
	}
}
