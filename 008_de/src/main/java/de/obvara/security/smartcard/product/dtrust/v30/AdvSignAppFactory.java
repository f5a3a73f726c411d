/*
 * Factory for D-TRUST V3.0 advanced-signature applications. Each call builds one AdvSignApp over
 * the factory's directory and the product's cardholder certificate infos. It passes the global
 * restriction that the base factory supplies.
 */
package de.obvara.security.smartcard.product.dtrust.v30;

import de.obvara.security.smartcard.app.common.IAdvSignApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public class AdvSignAppFactory extends CommonAppFactory<IAdvSignApplication> {

	@Override
	protected IAdvSignApplication basicCreateApplication(final ICardProduct cp,
			final ICardConnection scc) throws CardApplicationException {
		return new AdvSignApp(cp, scc, getDirectory(),
				getCardHolderCertificateInfos(cp),
				getGlobalRestriction(cp, scc));
	}

	@Override
	public Class<IAdvSignApplication> getCardApplicationType() {
		return IAdvSignApplication.class;
	}
}
