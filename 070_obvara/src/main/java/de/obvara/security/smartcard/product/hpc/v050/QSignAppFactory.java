/*
 * Builds the qualified signature application. It reads the qualified signature restriction, the
 * QES directory and the adapted QES certificate through inherited helpers, all from the same
 * product and connection. The restriction becomes the password reference number of the new
 * application.
 */
package de.obvara.security.smartcard.product.hpc.v050;

import de.obvara.security.smartcard.app.common.IQSignApplication;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * The factory for creating Smartcard signature AppLink instances.
 * 
 */
public class QSignAppFactory extends
		CommonAppFactory<IQSignApplication> {

	@Override
	protected IQSignApplication basicCreateApplication(
			ICardProduct product, ICardConnection connection) throws CardApplicationException {
        // The restriction is read before the directory and is passed on as the password reference
        // number.
        int qSigRestriction = getQSigRestriction(product, connection);
		CardFileSelector directorySelector = getQesDir(product,
                connection);
		return new QSignApp(product, connection, directorySelector,
				getAdaptedQesCert(product, connection), qSigRestriction);
	}

	@Override
	public Class<IQSignApplication> getCardApplicationType() {
		return IQSignApplication.class;
	}
}
