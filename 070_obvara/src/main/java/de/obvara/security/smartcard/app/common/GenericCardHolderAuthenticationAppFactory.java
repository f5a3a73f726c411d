/*
 * Factory that creates a GenericCardHolderAuthenticationApp for any card product, supplying the
 * PIN infos that getPinInfos returns for that product.
 */
package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardApplicationFactoryAdapter;

/**
 * Factory to create a generic {@link ICardHolderAuthenticationApplication} from
 * an {@link ICardProduct}.
 * 
 */
public class GenericCardHolderAuthenticationAppFactory extends
		CardApplicationFactoryAdapter<ICardHolderAuthenticationApplication> {

	@Override
	protected ICardHolderAuthenticationApplication basicCreateApplication(
			ICardProduct cardProduct, ICardConnection cardConnection)
			throws CardApplicationException {
		// Unlike the composite factories, this one does not catch a CardApplicationException, so
		// it reaches the caller instead of becoming null.
		return new GenericCardHolderAuthenticationApp(cardProduct,
				cardConnection, getPinInfos(cardProduct));
	}

	public Class<ICardHolderAuthenticationApplication> getCardApplicationType() {
		return ICardHolderAuthenticationApplication.class;
	}

}
