/*
 * Creates the NPA ResetCredentialApp, passing it the card product's PIN infos. Its
 * getCardApplicationType result is the key under which this factory offers
 * IResetCredentialApplication.
 */
package de.obvara.security.smartcard.product.npa;

import de.obvara.security.smartcard.app.common.IResetCredentialApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardApplicationFactoryAdapter;

/**
 * The factory to instantiate a special IResetCredentialApp for npa.
 * 
 */
public class ResetCredentialAppFactory extends
		CardApplicationFactoryAdapter<IResetCredentialApplication> {

	@Override
	protected IResetCredentialApplication basicCreateApplication(
			ICardProduct cardProduct, ICardConnection cardConnection)
			throws CardApplicationException {
		// The constructor may throw CardApplicationException, which this method passes on to its
		// caller unchanged.
		return new ResetCredentialApp(cardProduct, cardConnection,
				getPinInfos(cardProduct));
	}

	@Override
	public Class<IResetCredentialApplication> getCardApplicationType() {
		return IResetCredentialApplication.class;
	}

}
