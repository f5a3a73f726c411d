/*
 * Generic base for this package's application factories. It adds nothing to
 * CardApplicationFactoryAdapter itself.
 */
package de.obvara.security.smartcard.product.atrust;

import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.app.CardApplicationFactoryAdapter;

public abstract class CommonAppFactory<A extends ICardApplication> extends
		CardApplicationFactoryAdapter<A> {
}
