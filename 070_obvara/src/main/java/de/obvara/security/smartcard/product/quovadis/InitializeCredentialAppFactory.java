/*
 * Creates a credential initialization application for this card family. It uses
 * InitializeCredentialSinglecardApp from the card OS package, built over every PIN info from the
 * PKCS#15 structure, and never selects PINs by certificate.
 */
package de.obvara.security.smartcard.product.quovadis;

import de.obvara.security.smartcard.app.common.IInitializeCredentialApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.os.cardos.InitializeCredentialSinglecardApp;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardInfo;

public class InitializeCredentialAppFactory
		extends CommonAppFactory<IInitializeCredentialApplication> {

	public InitializeCredentialAppFactory() {
		super();
	}

	@Override
	protected IInitializeCredentialApplication basicCreateApplication(
			ICardProduct cardProduct, ICardConnection cardConnection)
			throws CardApplicationException {
		// Reading the PKCS#15 info may throw CardApplicationException, which propagates; no
		// application is created in that case.
		Pkcs15CardInfo pkcs15 = Pkcs15CardInfo.getPkcs15(cardProduct, cardConnection);
		return new InitializeCredentialSinglecardApp(cardProduct, cardConnection, pkcs15.getPinInfos());
	}

	@Override
	public Class<IInitializeCredentialApplication> getCardApplicationType() {
		return IInitializeCredentialApplication.class;
	}

}
