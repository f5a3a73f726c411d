/*
 * Creates the PIN state application. It reads the PKCS#15 information, passes all of its PIN
 * descriptions to PinStateApp, and tells it whether the token label marks a multicard.
 */
package de.obvara.security.smartcard.product.dtrust.v20;

import de.obvara.security.smartcard.app.common.IPinStateApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.os.cardos.PinStateApp;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardInfo;

import java.util.List;

public class PinStateAppFactory extends CommonAppFactory<IPinStateApplication> {

	@Override
	protected IPinStateApplication basicCreateApplication(ICardProduct product,
			ICardConnection connection) throws CardApplicationException {
		Pkcs15CardInfo ci = Pkcs15CardInfo.getPkcs15(product, connection);
		IPinInfo[] pins = ci.getPinInfos();
		// The multicard flag is derived from the same card info object ci that was read above.
		return new PinStateApp(product, connection, pins, isMultiCard(ci));
	}

	@Override
	public Class<IPinStateApplication> getCardApplicationType() {
		return IPinStateApplication.class;
	}
}
