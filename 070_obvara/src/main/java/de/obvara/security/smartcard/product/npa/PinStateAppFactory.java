/*
 * Creates PinStateApp instances for an NPA card product, giving each one the product's PIN infos
 * taken from getPinInfos.
 */
package de.obvara.security.smartcard.product.npa;

import de.obvara.security.smartcard.app.common.IPinStateApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;

/**
 * A factory for {@link IPinStateApplication} implementations specific to a
 * {@link NPACardProductFactory}.
 * 
 */
public class PinStateAppFactory extends CommonAppFactory<IPinStateApplication> {

	public PinStateAppFactory() {
		super();
	}

	@Override
	protected IPinStateApplication basicCreateApplication(
			ICardProduct cardProduct, ICardConnection connection) {
		// The PIN infos are fetched from the card product on every creation.
		return new PinStateApp(cardProduct, connection, getPinInfos(cardProduct));
	}

	@Override
	public Class<IPinStateApplication> getCardApplicationType() {
		return IPinStateApplication.class;
	}

}
