/*
 * Creates QSignApp instances for this card product from the shared directory, the card's holder
 * certificate infos and a restriction value, and reports IQSignApplication as its type.
 */
package de.obvara.security.smartcard.product.hpc.v050sc35;

import de.obvara.security.smartcard.app.common.IQSignApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * An implementation of {@link CommonAppFactory} for German health cards.
 * 
 */
public class QSignAppFactory extends CommonAppFactory<IQSignApplication> {

	public QSignAppFactory() {
		super();
	}

	@Override
	protected IQSignApplication basicCreateApplication(ICardProduct pCard,
			ICardConnection pCardConnection) throws CardApplicationException {
		// This is the only factory here that obtains a restriction through the inherited
		// getQSigRestriction instead of passing -1 or none; the value is read before the
		// application is constructed.
		int qSigRestriction = getQSigRestriction(pCard, pCardConnection);
		return new QSignApp(pCard, pCardConnection, getDirectory(),
				getCardHolderCertificateInfos(pCard), qSigRestriction);
	}

	@Override
	public Class<IQSignApplication> getCardApplicationType() {
		return IQSignApplication.class;
	}

}
