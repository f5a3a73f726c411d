/*
 * Creates a PinStateApp from the card OS package over all PKCS#15 PIN infos, passing false as its
 * fourth argument, and never returns null.
 */
package de.obvara.security.smartcard.product.quovadis;

import de.obvara.security.smartcard.app.common.IPinStateApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.os.cardos.PinStateApp;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardInfo;

public class PinStateAppFactory extends CommonAppFactory<IPinStateApplication> {

	@Override
	protected IPinStateApplication basicCreateApplication(ICardProduct cardProduct, ICardConnection cardConnection)
			throws CardApplicationException {
		Pkcs15CardInfo pkcs15 = Pkcs15CardInfo.getPkcs15(cardProduct, cardConnection);
		// The same PIN info collection the card info holds is handed to the application.
		return new PinStateApp(cardProduct, cardConnection, pkcs15.getPinInfos(), false);
	}

	@Override
	public Class<IPinStateApplication> getCardApplicationType() {
		return IPinStateApplication.class;
	}

}
