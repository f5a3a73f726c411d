/*
 * Creates AdvSignApp instances for this card product, handing each the shared directory selector
 * and the card's holder certificate infos, and reports IAdvSignApplication as the application type
 * it builds.
 */
package de.obvara.security.smartcard.product.hpc.v050sc35;

import de.obvara.security.smartcard.app.common.IAdvSignApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * An implementation of {@link CommonAppFactory} for German health cards.
 * 
 */
public class AdvSignAppFactory extends CommonAppFactory<IAdvSignApplication> {

	public AdvSignAppFactory() {
		super();
	}

	@Override
	protected IAdvSignApplication basicCreateApplication(ICardProduct pCard,
			ICardConnection pCardConnection) throws CardApplicationException {
		// No restriction is read from the card here; AdvSignApp sets it to -1 itself.
		return new AdvSignApp(pCard, pCardConnection, getDirectory(),
				getCardHolderCertificateInfos(pCard));
	}

	@Override
	public Class<IAdvSignApplication> getCardApplicationType() {
		return IAdvSignApplication.class;
	}

}
