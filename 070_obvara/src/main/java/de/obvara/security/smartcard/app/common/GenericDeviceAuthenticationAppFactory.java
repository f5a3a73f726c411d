/*
 * Factory that creates a GenericDeviceAuthenticationApp for any card product and reports
 * IDeviceAuthenticationApplication as its type. It extends CardApplicationFactoryAdapter as a raw
 * type, so its methods use ICardApplication and a raw Class rather than a type argument.
 */
package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardApplicationFactoryAdapter;

/**
 * Factory to create a generic {@link IDeviceAuthenticationApplication} from an
 * {@link ICardProduct}
 * 
 */
public class GenericDeviceAuthenticationAppFactory extends
		CardApplicationFactoryAdapter {

	@Override
	protected ICardApplication basicCreateApplication(
			ICardProduct cardProduct, ICardConnection cardConnection)
			throws CardApplicationException {
		return new GenericDeviceAuthenticationApp(cardProduct, cardConnection);
	}

	public Class getCardApplicationType() {
		return IDeviceAuthenticationApplication.class;
	}

}
