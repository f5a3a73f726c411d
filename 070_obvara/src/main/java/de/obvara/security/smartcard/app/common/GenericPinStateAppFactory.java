/*
 * Factory that creates a GenericPinStateApp for any card product, using that product's PIN infos.
 * As a raw CardApplicationFactoryAdapter, it returns ICardApplication and a raw Class for
 * IPinStateApplication.
 */
package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardApplicationFactoryAdapter;

/**
 * Factory to create a generic {@link IPinStateApplication} from an
 * {@link ICardProduct}
 * 
 */
public class GenericPinStateAppFactory extends CardApplicationFactoryAdapter {

	@Override
	protected ICardApplication basicCreateApplication(ICardProduct cardProduct,
			ICardConnection card) throws CardApplicationException {
		// The app built here reports the state of every PIN as unknown.
		return new GenericPinStateApp(cardProduct, card,
				getPinInfos(cardProduct));
	}

	public Class getCardApplicationType() {
		return IPinStateApplication.class;
	}

}
