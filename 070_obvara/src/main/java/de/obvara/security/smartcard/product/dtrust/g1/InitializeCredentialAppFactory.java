/*
 * Builds the credential-initialisation application as the single-card variant without looking at
 * the token label. It reads the card's PKCS#15 data for the product and connection and hands the
 * PIN infos to InitializeCredentialSinglecardApp. Exceptions from reading that data propagate to
 * the caller of basicCreateApplication.
 */
package de.obvara.security.smartcard.product.dtrust.g1;

import de.obvara.security.smartcard.app.common.IInitializeCredentialApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.os.cardos.InitializeCredentialSinglecardApp;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardInfo;

/**
 * The factory for {@link InitializeCredentialSinglecardApp}.
 */
public class InitializeCredentialAppFactory extends
		CommonAppFactory<IInitializeCredentialApplication> {

	@Override
	protected IInitializeCredentialApplication basicCreateApplication(
			ICardProduct product, ICardConnection connection)
			throws CardApplicationException {
		Pkcs15CardInfo cardInfo = Pkcs15CardInfo
				.getPkcs15(product, connection);
		return new InitializeCredentialSinglecardApp(product, connection,
				cardInfo.getPinInfos());
	}

	@Override
	public Class<IInitializeCredentialApplication> getCardApplicationType() {
		return IInitializeCredentialApplication.class;
	}

}
