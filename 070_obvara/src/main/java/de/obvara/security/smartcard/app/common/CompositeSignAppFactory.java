/*
 * Builds one sign application for a card by asking the card product for both an IQSignApplication
 * and an IAdvSignApplication on the same connection, then wrapping whichever could be created in a
 * CompositeSignApp. Each lookup logs and swallows its CardApplicationException and yields null. A
 * card offering only one of the two still gets a composite, with one member.
 */
package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardApplicationFactoryAdapter;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Factory to create {@link ISignApplication} from an {@link ICardProduct}
 * 
 */
public class CompositeSignAppFactory extends
		CardApplicationFactoryAdapter<ISignApplication> {
	private final static Logger Log = PACKAGE.Log;

	@Override
	protected ISignApplication basicCreateApplication(
			ICardProduct cardProduct, ICardConnection cardConnection) {
		IQSignApplication qsa = createQSignApp(cardProduct, cardConnection);
		IAdvSignApplication adv = createAdvSignApp(cardProduct, cardConnection);
		// When neither application is available, no composite is built and the caller gets null.
		if ((qsa == null) && (adv == null)) {
			return null;
		}
		CompositeSignApp app = new CompositeSignApp(cardProduct, cardConnection);
		// Members are added with the IQSignApplication first, so a card offering both ends up with
		// two members in that order.
		if (qsa != null) {
			app.addCardHolderApplication(qsa);
		}
		if (adv != null) {
			app.addCardHolderApplication(adv);
		}
		return app;
	}

	private IAdvSignApplication createAdvSignApp(ICardProduct cardProduct,
			final ICardConnection channel) {
		IAdvSignApplication qsa = null;
		try {
			qsa = cardProduct.createCardApplication(channel,
					IAdvSignApplication.class);
		} catch (CardApplicationException e) {
			Log.log(Level.FINEST, e.getLocalizedMessage(), e); //$NON-NLS-1$
		}
		return qsa;
	}

	private IQSignApplication createQSignApp(ICardProduct cardProduct,
			final ICardConnection channel) {
		IQSignApplication qsa = null;
		try {
			qsa = cardProduct.createCardApplication(channel,
					IQSignApplication.class);
		} catch (CardApplicationException e) {
			Log.log(Level.FINEST, e.getLocalizedMessage(), e); //$NON-NLS-1$
		}
		return qsa;
	}

	public Class<ISignApplication> getCardApplicationType() {
		return ISignApplication.class;
	}

}
