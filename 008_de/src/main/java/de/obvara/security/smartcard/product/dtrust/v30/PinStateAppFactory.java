/*
 * Factory for the D-TRUST V3.0 PIN state application. Each call builds one PinStateApp over the
 * PIN infos that the base factory provides for the product.
 */
package de.obvara.security.smartcard.product.dtrust.v30;

import de.obvara.security.smartcard.app.common.IPinStateApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public class PinStateAppFactory extends CommonAppFactory<IPinStateApplication> {

	@Override
	protected IPinStateApplication basicCreateApplication(final ICardProduct cp,
			final ICardConnection scc) throws CardApplicationException {
		return new PinStateApp(cp, scc, getPinInfos(cp));
	}

	@Override
	public Class<IPinStateApplication> getCardApplicationType() {
		return IPinStateApplication.class;
	}
}
