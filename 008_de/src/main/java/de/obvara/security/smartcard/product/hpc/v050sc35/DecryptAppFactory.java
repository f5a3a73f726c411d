/*
 * Creates DecryptApp instances for this card product from the shared directory and the card's
 * holder certificate infos, and reports IDecryptApplication as its type.
 */
package de.obvara.security.smartcard.product.hpc.v050sc35;

import de.obvara.security.smartcard.app.common.IDecryptApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * An implementation of {@link CommonAppFactory} for German Health Cards.
 * 
 */
public class DecryptAppFactory extends CommonAppFactory<IDecryptApplication> {

	public DecryptAppFactory() {
		super();
	}

	@Override
	protected IDecryptApplication basicCreateApplication(ICardProduct pCard,
			ICardConnection pCardConnection) throws CardApplicationException {
		// The restriction is fixed at -1; only QSignAppFactory asks for a computed value.
		return new DecryptApp(pCard, pCardConnection, getDirectory(),
				getCardHolderCertificateInfos(pCard), -1);
	}

	@Override
	public Class<IDecryptApplication> getCardApplicationType() {
		return IDecryptApplication.class;
	}

}
