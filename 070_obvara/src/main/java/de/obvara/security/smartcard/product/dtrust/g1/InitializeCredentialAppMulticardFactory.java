/*
 * Builds the credential-initialisation application as the multi-card variant without inspecting
 * the token label. It passes the PIN infos from the card's PKCS#15 data to
 * InitializeCredentialMulticardApp. It reports the same application type as the single-card
 * factory in this package, so the two differ only in the class they construct.
 */
package de.obvara.security.smartcard.product.dtrust.g1;

import de.obvara.security.smartcard.app.common.IInitializeCredentialApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.os.cardos.InitializeCredentialMulticardApp;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardInfo;

/**
 * The factory for {@link InitializeCredentialMulticardApp}.
 * 
 */
public class InitializeCredentialAppMulticardFactory extends
		CommonAppFactory<IInitializeCredentialApplication> {

	@Override
	protected IInitializeCredentialApplication basicCreateApplication(
			ICardProduct product, ICardConnection connection)
			throws CardApplicationException {
		Pkcs15CardInfo cardInfo = Pkcs15CardInfo
				.getPkcs15(product, connection);
		return new InitializeCredentialMulticardApp(product, connection,
				cardInfo.getPinInfos());
	}

	@Override
	public Class<IInitializeCredentialApplication> getCardApplicationType() {
		return IInitializeCredentialApplication.class;
	}

}
