/*
 * After the card is accepted, adjusts the PKCS#15 PIN descriptions in place. Every PIN gets
 * transport length 5. A resetting PIN whose reference is 0 gets a reference chosen from the
 * reference of the PIN it resets.
 */
package de.obvara.security.smartcard.product.dtrust.v20;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.cardinfo.CiCard;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.IResettingPinInfo;
import de.obvara.security.smartcard.model.PinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardInfo;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardProduct;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class DTrustCardProduct extends Pkcs15CardProduct {

	@Override
	public void accepted(CiCard card, ICardConnection connection) {
		// Superclass acceptance runs first; if reading the PKCS#15 info then throws
		// CardApplicationException, the catch below leaves the PINs unchanged.
		super.accepted(card, connection);
		try {
			Pkcs15CardInfo ci = Pkcs15CardInfo.getPkcs15(this, connection);
			List<IPinInfo> pins = Arrays.asList(ci.getPinInfos());
			for (Iterator<IPinInfo> i = pins.iterator(); i.hasNext();) {
				// Each entry must be a PinInfo because it is cast before values are set; any other
				// IPinInfo type raises ClassCastException, which the catch does not handle.
				IPinInfo pinInfo = i.next();
				// transport PIN length is 5
				((PinInfo) pinInfo).setTransportLength(5);
				// fix possibly false PUKs
				IResettingPinInfo resettingPinInfo = pinInfo
						.getResettingPinInfo();
				// Only a resetting PIN with reference 0 is rewritten; a non-zero reference is kept
				// as read.
				if (resettingPinInfo != null
						&& resettingPinInfo.getReference() == 0) {
					int pinRef = resettingPinInfo.getResettedPinInfo()
							.getReference();
					// The test is strict: a resetted reference of 0x81 gets 0x8a, while 0x80
					// itself falls to 0x02.
					if (pinRef > 0x80) {
						// local pinRef > 0x80 uses reference 0x8a
						((PinInfo) resettingPinInfo).setReference(0x8a);
					} else {
						// global pinRef uses reference 0x02
						((PinInfo) resettingPinInfo).setReference(0x02);
					}
				}
			}
		} catch (CardApplicationException me) {
			// ignore
		}
	}
}
