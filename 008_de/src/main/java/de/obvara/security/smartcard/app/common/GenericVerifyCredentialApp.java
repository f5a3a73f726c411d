/*
 * Verify-credential application with no behaviour of its own. It hands its arguments to
 * AbstractVerifyCredentialApp, which drops every fixed PIN.
 */
package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public class GenericVerifyCredentialApp extends
		AbstractVerifyCredentialApp {

	public GenericVerifyCredentialApp(ICardProduct product,
			ICardConnection cardConnection, IPinInfo[] pinInfos)
			throws CardApplicationException {
		super(product, cardConnection, pinInfos);
	}

}
