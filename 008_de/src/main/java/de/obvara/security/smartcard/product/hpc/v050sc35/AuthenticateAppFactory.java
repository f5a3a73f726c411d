/*
 * Creates AuthenticateApp instances for this card product from the shared directory and the card's
 * holder certificate infos, and reports IAuthenticateApplication as its type.
 */
package de.obvara.security.smartcard.product.hpc.v050sc35;

import de.obvara.security.smartcard.app.common.IAuthenticateApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * An implementation of {@link CommonAppFactory} for German health cards.
 * 
 */
public class AuthenticateAppFactory extends
		CommonAppFactory<IAuthenticateApplication> {

	public AuthenticateAppFactory() {
		super();
	}

	@Override
	protected IAuthenticateApplication basicCreateApplication(
			ICardProduct pCard, ICardConnection pCardConnection)
			throws CardApplicationException {
		// Passes -1 as the restriction rather than reading the QES PIN counter; among these
		// factories, only QSignAppFactory requests a computed value.
		return new AuthenticateApp(pCard, pCardConnection, getDirectory(),
				getCardHolderCertificateInfos(pCard), -1);
	}

	@Override
	public Class<IAuthenticateApplication> getCardApplicationType() {
		return IAuthenticateApplication.class;
	}

}
