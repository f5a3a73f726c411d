/*
 * Builds one GenericChangeCredentialApp over the PIN infos found in the card's PKCS15 data.
 */
package de.obvara.security.smartcard.product.pkcs15;

import de.obvara.security.smartcard.app.common.GenericChangeCredentialApp;
import de.obvara.security.smartcard.app.common.IChangeCredentialApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * The card application factory for {@link IChangeCredentialApplication}.
 * 
 */
public class ChangeCredentialAppFactory extends
		Pkcs15CardApplicationFactory<IChangeCredentialApplication> {

	@Override
	protected IChangeCredentialApplication basicCreateApplication(
			ICardProduct cardProduct, ICardConnection cardConnection)
			throws CardApplicationException {
		// Loading the PKCS15 info can fail with CardApplicationException, which propagates to the
		// caller instead of producing an application.
		Pkcs15CardInfo pkcs15CardInfo = Pkcs15CardInfo.getPkcs15(cardProduct,
				cardConnection);
		// The PIN infos come only from the PKCS15 data, not from Pkcs15CardProduct.getPinInfos,
		// which also merges in the product's base PIN infos.
		return new GenericChangeCredentialApp(cardProduct, cardConnection,
				pkcs15CardInfo.getPinInfos());
	}

	@Override
	public Class<IChangeCredentialApplication> getCardApplicationType() {
		return IChangeCredentialApplication.class;
	}

}
