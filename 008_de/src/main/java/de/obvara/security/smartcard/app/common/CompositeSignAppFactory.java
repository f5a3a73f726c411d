/*
 * Builds the sign application for a card product. It asks the product for an IQSignApplication and
 * an IAdvSignApplication and wraps whichever exist in a CompositeSignApp, returning null when
 * neither can be created. Authentication failures from either lookup propagate. Other card
 * application failures are logged at FINEST and treated as absent. Certificate support is decided
 * by asking the product's factories for the two member types.
 */
package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.CardInfoCardProduct;
import de.obvara.security.smartcard.model.ICardHolderCertificate;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardApplicationFactoryAdapter;
import de.obvara.security.smartcard.model.app.CardApplicationNotSupported;
import de.obvara.security.smartcard.model.app.CardAuthenticationException;
import de.obvara.security.smartcard.model.app.ICardApplicationFactory;

import java.util.logging.Level;
import java.util.logging.Logger;

public class CompositeSignAppFactory extends
		CardApplicationFactoryAdapter<ISignApplication> {

	private static final Logger Log = PACKAGE.Log;

	@Override
	public Class<ISignApplication> getCardApplicationType() {
		return ISignApplication.class;
	}

	@Override
	protected ISignApplication basicCreateApplication(ICardProduct cardProduct,
			ICardConnection cardConnection) throws CardApplicationException {
		// The IQSignApplication lookup runs first. An authentication failure there ends the build
		// before the IAdvSignApplication lookup is tried.
		IQSignApplication qApp = createQSignApp(cardProduct, cardConnection);
		IAdvSignApplication aApp = createAdvSignApp(cardProduct, cardConnection);
		// Null, not an empty composite, signals that the card offers neither member.
		if (qApp == null && aApp == null) {
			return null;
		}
		CompositeSignApp app = new CompositeSignApp(cardProduct, cardConnection);
		// Only members that exist are added, so the composite holds one or two.
		if (qApp != null) {
			app.addCardHolderApplication(qApp);
		}
		if (aApp != null) {
			app.addCardHolderApplication(aApp);
		}
		return app;
	}

	/**
	 * CardApplicationNotSupported is dropped without logging and CardAuthenticationException is
	 * rethrown. Any other CardApplicationException is logged at FINEST. Every case except the
	 * rethrow ends in null.
	 */
	private IAdvSignApplication createAdvSignApp(ICardProduct cardProduct,
			ICardConnection cardConnection) throws CardAuthenticationException {
		try {
			return cardProduct.createCardApplication(cardConnection,
					IAdvSignApplication.class);
		} catch (CardApplicationNotSupported e) {
			// ignore
		} catch (CardAuthenticationException e) {
			// authentication failures are passed on
			throw e;
		} catch (CardApplicationException e) {
			Log.log(Level.FINEST, e.getLocalizedMessage(), e);
		}
		return null;
	}

	/**
	 * There is no separate CardApplicationNotSupported case here. Every CardApplicationException
	 * other than an authentication failure is logged at FINEST and gives null.
	 */
	private IQSignApplication createQSignApp(ICardProduct cardProduct,
			ICardConnection cardConnection) throws CardAuthenticationException {
		try {
			return cardProduct.createCardApplication(cardConnection,
					IQSignApplication.class);
		} catch (CardAuthenticationException e) {
			// authentication failures are passed on
			throw e;
		} catch (CardApplicationException e) {
			Log.log(Level.FINEST, e.getLocalizedMessage(), e);
			return null;
		}
	}

	/**
	 * Returns true as soon as either member factory accepts the certificate, with the
	 * IAdvSignApplication factory checked first. A missing factory, or one that is not a
	 * CardApplicationFactoryAdapter, counts as not supporting it, since instanceof is false for
	 * null.
	 */
	@Override
	public boolean supportsCardHolderCertificate(CardInfoCardProduct cardProduct,
			ICardHolderCertificate cardHolderCertificate) {
		{
			// we delegate
			ICardApplicationFactory factory = cardProduct
					.lookupCardApplicationFactory(IAdvSignApplication.class);
			if (factory instanceof CardApplicationFactoryAdapter) {
				if (((CardApplicationFactoryAdapter) factory)
						.supportsCardHolderCertificate(cardProduct,
								cardHolderCertificate)) {
					return true;
				}
			}
		}
		{
			// we delegate
			ICardApplicationFactory factory = cardProduct
					.lookupCardApplicationFactory(IQSignApplication.class);
			if (factory instanceof CardApplicationFactoryAdapter) {
				if (((CardApplicationFactoryAdapter) factory)
						.supportsCardHolderCertificate(cardProduct,
								cardHolderCertificate)) {
					return true;
				}
			}
		}
		return false;
	}

}
