/*
 * Creates PinStateApp instances for this card product, handing over the product's PIN infos
 * instead of certificate infos or a restriction, and reports IPinStateApplication as its type.
 */
package de.obvara.security.smartcard.product.hpc.v050sc35;

import de.obvara.security.smartcard.app.common.IPinStateApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * An implementation of PinStateApplicationFactory for German health cards.
 * 
 */
public class PinStateAppFactory extends
		CommonAppFactory<IPinStateApplication> {

	public PinStateAppFactory() {
		super();
	}

	@Override
	protected IPinStateApplication basicCreateApplication(ICardProduct pCard,
			ICardConnection pCardConnection) throws CardApplicationException {
		return new PinStateApp(pCard, pCardConnection, getPinInfos(pCard));
	}

	@Override
	public Class<IPinStateApplication> getCardApplicationType() {
		return IPinStateApplication.class;
	}

}
