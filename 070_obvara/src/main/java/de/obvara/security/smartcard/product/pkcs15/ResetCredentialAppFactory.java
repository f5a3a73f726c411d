/*
 * Creates a GenericResetCredentialApp over the PIN infos read from the card's PKCS#15 structure.
 * Unlike the signing factories, it does not look at certificates and always builds a new
 * application, unless reading the card info throws.
 */
package de.obvara.security.smartcard.product.pkcs15;

import de.obvara.security.smartcard.app.common.GenericResetCredentialApp;
import de.obvara.security.smartcard.app.common.IResetCredentialApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public class ResetCredentialAppFactory extends
		Pkcs15CardApplicationFactory<IResetCredentialApplication> {

	public ResetCredentialAppFactory() {
		super();
	}

	@Override
	protected IResetCredentialApplication basicCreateApplication(
			ICardProduct cardProduct, ICardConnection cardConnection)
			throws CardApplicationException {
		// A CardApplicationException from reading the PKCS#15 info propagates to the caller
		// unchanged.
		Pkcs15CardInfo pkcs15 = Pkcs15CardInfo.getPkcs15(cardProduct,
				cardConnection);
		return new GenericResetCredentialApp(cardProduct, cardConnection,
				pkcs15.getPinInfos());
	}

	@Override
	public Class<IResetCredentialApplication> getCardApplicationType() {
		return IResetCredentialApplication.class;
	}

}
