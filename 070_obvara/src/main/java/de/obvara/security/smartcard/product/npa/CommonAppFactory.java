package de.obvara.security.smartcard.product.npa;

import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.app.CardApplicationFactoryAdapter;

/**
 * Common base class for shared parts of card application factories
 * 
 * @param <A>
 */
abstract public class CommonAppFactory<A extends ICardApplication> extends
		CardApplicationFactoryAdapter<A> {
}
