/*
 * Obtains an authenticate application for a card by asking the card product to create an
 * IAuthenticateApplication on the given connection. A creation failure is logged and turned into a
 * null result.
 */
package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardApplicationFactoryAdapter;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Factory to create {@link IAuthenticateApplication} from an
 * {@link ICardProduct}
 * 
 * 
 */
public class CompositeAuthenticateAppFactory extends
		CardApplicationFactoryAdapter<IAuthenticateApplication> {
	private final static Logger Log = PACKAGE.Log;

	@Override
	protected IAuthenticateApplication basicCreateApplication(
			ICardProduct cardProduct, ICardConnection cardConnection) {
		return createAuthenticateApp(cardProduct, cardConnection);
	}

	private IAuthenticateApplication createAuthenticateApp(
			ICardProduct cardProduct, final ICardConnection channel) {
		IAuthenticateApplication qsa = null;
		try {
			qsa = cardProduct.createCardApplication(channel, IAuthenticateApplication.class);
		} catch (CardApplicationException e) {
			// The exception is only logged at FINEST and then swallowed. Any
			// CardApplicationException from the product therefore yields null instead of reaching
			// the caller.
			Log.log(Level.FINEST, e.getLocalizedMessage(), e); //$NON-NLS-1$
		}
		return qsa;
	}

	public Class<IAuthenticateApplication> getCardApplicationType() {
		return IAuthenticateApplication.class;
	}

}
