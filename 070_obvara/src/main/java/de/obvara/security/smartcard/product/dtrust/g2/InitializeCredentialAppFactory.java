/*
 * Chooses the credential-initialisation variant from the token label in the card's PKCS#15 data. A
 * label containing "multicard" in any letter case yields InitializeCredentialMulticardApp, and any
 * other label yields InitializeCredentialSinglecardApp. Both receive the PIN infos from the same
 * data, and read errors propagate as CardApplicationException.
 */
package de.obvara.security.smartcard.product.dtrust.g2;

import de.obvara.security.smartcard.app.common.IInitializeCredentialApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.os.cardos.InitializeCredentialMulticardApp;
import de.obvara.security.smartcard.os.cardos.InitializeCredentialSinglecardApp;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardInfo;

/**
 * The factory for {@link InitializeCredentialSinglecardApp} and
 * {@link InitializeCredentialMulticardApp}.
 */
public class InitializeCredentialAppFactory extends
		CommonAppFactory<IInitializeCredentialApplication> {

	@Override
	protected IInitializeCredentialApplication basicCreateApplication(
			ICardProduct product, ICardConnection connection)
			throws CardApplicationException {
		Pkcs15CardInfo cardInfo = Pkcs15CardInfo
				.getPkcs15(product, connection);
		// For example, a label "MultiCard 2" lowercases to "multicard 2" and selects the
		// multi-card variant, while "Signature Card" does not.
		if (isMultiCard(cardInfo)) {
			return new InitializeCredentialMulticardApp(product, connection,
					cardInfo.getPinInfos());
		}
		return new InitializeCredentialSinglecardApp(product, connection,
				cardInfo.getPinInfos());
	}

	@Override
	public Class<IInitializeCredentialApplication> getCardApplicationType() {
		return IInitializeCredentialApplication.class;
	}

}
