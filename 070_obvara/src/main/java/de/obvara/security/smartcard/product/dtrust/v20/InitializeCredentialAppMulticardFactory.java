/*
 * Creates the multicard credential-initialisation application. It reads the PKCS#15 information
 * for the product and connection and hands all of its PIN descriptions to
 * InitializeCredentialMulticardApp.
 */
package de.obvara.security.smartcard.product.dtrust.v20;

import de.obvara.security.smartcard.app.common.IInitializeCredentialApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.os.cardos.InitializeCredentialMulticardApp;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardInfo;

import java.util.List;

public class InitializeCredentialAppMulticardFactory extends
		CommonAppFactory<IInitializeCredentialApplication> {

	@Override
	protected IInitializeCredentialApplication basicCreateApplication(
			ICardProduct product, ICardConnection connection)
			throws CardApplicationException {
		Pkcs15CardInfo ci = Pkcs15CardInfo.getPkcs15(product, connection);
		IPinInfo[] pins = ci.getPinInfos();
		// isMultiCard is not consulted here; this factory builds the multicard variant whatever
		// the token label says.
		return new InitializeCredentialMulticardApp(product, connection,
				pins);
	}

	@Override
	public Class<IInitializeCredentialApplication> getCardApplicationType() {
		return IInitializeCredentialApplication.class;
	}
}
