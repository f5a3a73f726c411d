/*
 * Creates the single-card credential-initialisation application. It reads the PKCS#15 information
 * for the product and connection and hands all of its PIN descriptions to
 * InitializeCredentialSinglecardApp.
 */
package de.obvara.security.smartcard.product.dtrust.v20;

import de.obvara.security.smartcard.app.common.IInitializeCredentialApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.os.cardos.InitializeCredentialSinglecardApp;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardInfo;

import java.util.List;

public class InitializeCredentialAppFactory extends
		CommonAppFactory<IInitializeCredentialApplication> {

	@Override
	protected IInitializeCredentialApplication basicCreateApplication(
			ICardProduct product, ICardConnection connection)
			throws CardApplicationException {
		Pkcs15CardInfo ci = Pkcs15CardInfo.getPkcs15(product, connection);
		IPinInfo[] pins = ci.getPinInfos();
		// The PIN array is neither filtered nor checked; whatever getPinInfos returns, an empty
		// array included, is passed on unchanged.
		return new InitializeCredentialSinglecardApp(product, connection,
				pins);
	}

	@Override
	public Class<IInitializeCredentialApplication> getCardApplicationType() {
		return IInitializeCredentialApplication.class;
	}
}
