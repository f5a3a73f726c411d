/*
 * Factory that builds a GenericVerifyCredentialApp from the PIN infos the adapter base supplies
 * for the product. The application then works with those PINs minus the fixed ones.
 */
package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardApplicationFactoryAdapter;

public class GenericVerifyCredentialAppFactory extends
		CardApplicationFactoryAdapter<IVerifyCredentialApplication> {

	@Override
	public Class<IVerifyCredentialApplication> getCardApplicationType() {
		return IVerifyCredentialApplication.class;
	}

	@Override
	protected IVerifyCredentialApplication basicCreateApplication(ICardProduct cardProduct,
			ICardConnection cardConnection) throws CardApplicationException {
		// Always returns a new application, never null.
		return new GenericVerifyCredentialApp(cardProduct, cardConnection, getPinInfos(cardProduct));
	}

}
