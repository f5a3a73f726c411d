/*
 * Builds the credential reset application from the product, the connection and the product's PIN
 * infos. Unlike the other factories here it extends CardApplicationFactoryAdapter directly and
 * never reads a qualified signature restriction.
 */
package de.obvara.security.smartcard.product.renvetro.v10;

import de.obvara.security.smartcard.app.common.IResetCredentialApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardApplicationFactoryAdapter;

public class ResetCredentialAppFactory extends
		CardApplicationFactoryAdapter<IResetCredentialApplication> {

	public ResetCredentialAppFactory() {
		super();
	}

	@Override
	protected IResetCredentialApplication basicCreateApplication(
			ICardProduct cardProduct, ICardConnection cardConnection)
			throws CardApplicationException {
		// The constructor may throw CardApplicationException, which passes straight out of this
		// method.
		return new ResetCredentialApp(cardProduct, cardConnection,
				getPinInfos(cardProduct));
	}

	@Override
	public Class<IResetCredentialApplication> getCardApplicationType() {
		return IResetCredentialApplication.class;
	}

}
