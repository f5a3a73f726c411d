/*
 * After the inherited acceptance step, rewrites the PIN infos read from the card's PKCS#15 data.
 * Every PIN gets a transport length of 5. A resetting PIN whose reference is zero receives a
 * reference chosen from the reference of its resetted PIN info. A CardApplicationException while
 * reading the PKCS#15 data is caught and ignored.
 */
package de.obvara.security.smartcard.product.dtrust.g1;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.cardinfo.CiCard;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.IResettingPinInfo;
import de.obvara.security.smartcard.model.PinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardInfo;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardProduct;

/**
 * A smartcard product based on {@link Pkcs15CardProduct} with 5 digit PINs.
 * 
 */
public class DTrustCardProduct extends Pkcs15CardProduct {

	@Override
	public void accepted(CiCard cardInfo, ICardConnection connection) {
		super.accepted(cardInfo, connection);
		try {
			Pkcs15CardInfo pkcs15CardInfo = Pkcs15CardInfo.getPkcs15(this,
					connection);
			IPinInfo[] pinInfos = pkcs15CardInfo.getPinInfos();
			for (IPinInfo pinInfo : pinInfos) {
				((PinInfo) pinInfo).setTransportLength(5);
				IResettingPinInfo resettingInfo = pinInfo
						.getResettingPinInfo();
				if (resettingInfo != null
						&& resettingInfo.getReference() == 0x0) {
					int pukRef = resettingInfo.getResettedPinInfo()
							.getReference();
					// Example: a reference of 0x81 (129) is above 0x80 and yields 0x8A, while 0x80
					// itself or 0x01 yields 0x02.
					if (pukRef > 0x080) {
						((PinInfo) resettingInfo).setReference(0x08A);
					} else {
						((PinInfo) resettingInfo).setReference(0x02);
					}
				}
			}
		} catch (CardApplicationException e) {
			// be silent
		}
	}
}
