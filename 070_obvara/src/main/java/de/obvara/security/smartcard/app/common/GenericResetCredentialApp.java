/*
 * Concrete reset credential application with no behaviour of its own. The constructor hands
 * product, connection and PIN infos to AbstractResetCredentialApp and passes on its
 * CardApplicationException.
 */
package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * 
 * The default {@link IResetCredentialApplication} implementation on a card.
 * 
 */
public class GenericResetCredentialApp extends AbstractResetCredentialApp {

	public GenericResetCredentialApp(ICardProduct product,
			ICardConnection card, IPinInfo[] pinInfos)
			throws CardApplicationException {
		super(product, card, pinInfos);
	}

}
