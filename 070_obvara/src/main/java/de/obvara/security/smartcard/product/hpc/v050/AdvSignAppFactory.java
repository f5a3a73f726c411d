/*
 * Creates the advanced signature application on the authentication certificate relocated into the
 * eSign directory. getESignDir is called first, so a missing directory fails here. The second
 * lookup inside getAdaptedAuthCert can then be served from the value stored on the card.
 */
package de.obvara.security.smartcard.product.hpc.v050;

import de.obvara.security.smartcard.app.common.IAdvSignApplication;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * The factory for the advanced signature application of a health professional
 * card.
 */
public class AdvSignAppFactory extends CommonAppFactory<IAdvSignApplication> {

	public AdvSignAppFactory() {
		super();
	}

	@Override
	protected IAdvSignApplication basicCreateApplication(ICardProduct cardProduct, ICardConnection cardConnection)
			throws CardApplicationException {
		CardFileSelector dir = getESignDir(cardProduct, cardConnection);
		return new AdvSignApp(cardProduct, cardConnection, dir, getAdaptedAuthCert(cardProduct, cardConnection));
	}

	@Override
	public Class<IAdvSignApplication> getCardApplicationType() {
		return IAdvSignApplication.class;
	}

}
