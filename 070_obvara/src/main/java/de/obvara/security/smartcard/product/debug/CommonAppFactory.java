package de.obvara.security.smartcard.product.debug;

import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.app.CardApplicationFactoryAdapter;

/**
 * A base class for application factories related to the debug card.
 * 
 */
public abstract class CommonAppFactory<A extends ICardApplication> extends
		CardApplicationFactoryAdapter<A> {
}
