/*
 * Builds a PIN state application from the card's PKCS#15 info. The PIN infos come from that info,
 * and the token label decides whether the application treats the card as multi-card.
 */
package de.obvara.security.smartcard.product.tctrust;

import de.obvara.security.smartcard.app.common.IPinStateApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.os.cardos.PinStateApp;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardInfo;

public class PinStateAppFactory extends CommonAppFactory<IPinStateApplication> {

	@Override
	protected IPinStateApplication basicCreateApplication(ICardProduct product,
			ICardConnection connection) throws CardApplicationException {
		// The PKCS#15 info for this product and connection supplies both the PIN infos and the
		// label for the multi-card test.
		Pkcs15CardInfo cardInfo = Pkcs15CardInfo.getPkcs15(product, connection);
		return new PinStateApp(product, connection, cardInfo.getPinInfos(),
				isMultiCard(cardInfo));
	}

	@Override
	public Class<IPinStateApplication> getCardApplicationType() {
		return IPinStateApplication.class;
	}

}
