/*
 * Concrete card holder authentication application that adds no behaviour of its own. Its
 * constructor passes the product, connection and PIN infos to AbstractCardHolderAuthenticationApp
 * and lets that constructor's CardApplicationException through.
 */
package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;

/**
 * 
 * The generic {@link ICardHolderAuthenticationApplication} implementation on a
 * card.
 * 
 * 
 */
public class GenericCardHolderAuthenticationApp extends
		AbstractCardHolderAuthenticationApp {

	public GenericCardHolderAuthenticationApp(ICardProduct product,
			ICardConnection card, IPinInfo[] pinInfos) throws CardApplicationException {
		super(product, card, pinInfos);
	}

}
