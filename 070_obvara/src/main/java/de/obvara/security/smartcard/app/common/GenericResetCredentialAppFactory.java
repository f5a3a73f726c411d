/*
 * Factory that creates a GenericResetCredentialApp for any card product, with the PIN infos that
 * getPinInfos returns for that product.
 */
package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardApplicationFactoryAdapter;

/**
 * Factory to create a generic {@link IResetCredentialApplication} from an
 * {@link ICardProduct}
 * 
 */
public class GenericResetCredentialAppFactory extends
		CardApplicationFactoryAdapter<IResetCredentialApplication> {

	@Override
	protected IResetCredentialApplication basicCreateApplication(
			ICardProduct cardProduct, ICardConnection cardConnection)
			throws CardApplicationException {
		// A CardApplicationException from construction reaches the caller; this factory itself
		// never returns null.
		return new GenericResetCredentialApp(cardProduct, cardConnection,
				getPinInfos(cardProduct));
	}

	public Class<IResetCredentialApplication> getCardApplicationType() {
		return IResetCredentialApplication.class;
	}

}
