/*
 * Base for the version 3.0 factories that supplies the qualified-signature restriction. Without a
 * PIN named PIN.QES it is 1; otherwise it is the security status evaluation counter that
 * Starcos34Tools reads for that PIN.
 */
package de.obvara.security.smartcard.product.dtrust.v30;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardApplicationFactoryAdapter;
import de.obvara.security.smartcard.os.starcos.Starcos34Tools;

public abstract class CommonAppFactory<A extends ICardApplication> extends
		CardApplicationFactoryAdapter<A> {

	@Override
	protected int createQSigRestriction(ICardProduct product,
			ICardConnection connection) throws CardApplicationException {
		IPinInfo pinInfo = product.lookupPinInfo("PIN.QES");
		if (pinInfo == null) {
			return 1;
		}
		// Errors from reading the counter propagate to the caller as CardApplicationException.
		return Starcos34Tools.getSecurityStatusEvaluationCounter(product,
				connection, pinInfo);
	}
}
