/*
 * Creates the PIN state application from the card's PKCS#15 data. The PIN infos go to PinStateApp
 * together with a multi-card flag. That flag is true when the token label contains "multicard" in
 * any letter case; for example, a label "Signature MultiCard" gives true.
 */
package de.obvara.security.smartcard.product.dtrust.g1;

import de.obvara.security.smartcard.app.common.IPinStateApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.os.cardos.PinStateApp;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardInfo;

/**
 * The factory for {@link PinStateApp}.
 * 
 */
public class PinStateAppFactory extends CommonAppFactory<IPinStateApplication> {

	@Override
	protected IPinStateApplication basicCreateApplication(ICardProduct product,
			ICardConnection connection) throws CardApplicationException {
		Pkcs15CardInfo cardInfo = Pkcs15CardInfo
				.getPkcs15(product, connection);
		return new PinStateApp(product, connection, cardInfo.getPinInfos(),
				isMultiCard(cardInfo));
	}

	@Override
	public Class<IPinStateApplication> getCardApplicationType() {
		return IPinStateApplication.class;
	}

}
