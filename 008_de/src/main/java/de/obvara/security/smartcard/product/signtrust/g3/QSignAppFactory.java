/*
 * Supplies the qualified signature application. Of the signing factories here, it is the only one
 * that passes the restriction count obtained for the card rather than -1.
 */
package de.obvara.security.smartcard.product.signtrust.g3;

import de.obvara.security.smartcard.app.common.IQSignApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * Factory to decorate products with card application objects for
 * signing documents with a <i>Qualified Electronic Signature</i>.
 * 
 */
public class QSignAppFactory extends
		CommonAppFactory<IQSignApplication> {

	@Override
	protected IQSignApplication basicCreateApplication(ICardProduct product,
			ICardConnection connection) throws CardApplicationException {
		// getQSigRestriction receives the connection, so the count can depend on the card in use.
		// When createQSigRestriction fails, its result is -1.
		return new QSignApp(product, connection, getDirectory(),
				getCardHolderCertificateInfos(product),
				getQSigRestriction(product, connection));
	}

	/**
	 * Reports the interface type this factory creates.
	 */
	@Override
	public Class<IQSignApplication> getCardApplicationType() {
		return IQSignApplication.class;
	}

}
