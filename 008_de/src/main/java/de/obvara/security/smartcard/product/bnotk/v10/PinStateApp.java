/*
 * Determines the state of one PIN. It tries three steps in order: select the PIN's directory,
 * check the PIN's EF_KEYD record for a transport marker, then send a VERIFY command and map its
 * status word. A directory that cannot be selected gives "not available". The transport check
 * never aborts the lookup, because every error there falls through to the VERIFY step.
 */
package de.obvara.security.smartcard.product.bnotk.v10;

import de.obvara.security.smartcard.app.common.AbstractPinStateApp;
import de.obvara.security.smartcard.app.filesystem.CardFilePath;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.common.PinState;
import de.obvara.security.smartcard.common.PinStateActive;
import de.obvara.security.smartcard.common.PinStateInactive;
import de.obvara.security.smartcard.common.PinStateLocked;
import de.obvara.security.smartcard.common.PinStateNotAvailable;
import de.obvara.security.smartcard.common.PinStateTransport;
import de.obvara.security.smartcard.common.PinStateUnknown;
import de.obvara.security.smartcard.iso.tlv.Iso7816BerElement;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvTemplate;

public class PinStateApp extends AbstractPinStateApp {

	/**
	 * The path to the KeyD file.
	 */
	public static final CardFilePath EF_KEYD = new CardFilePath("0013");

	@SuppressWarnings("deprecation")
	public PinStateApp(ICardProduct cardProduct, ICardConnection cardConnection,
			IPinInfo[] pinInfos) throws CardApplicationException {
		super(cardProduct, cardConnection, pinInfos);
	}

	@Override
	public PinState getPinState(IPinInfo pinInfo)
			throws CardApplicationException {
		try {
			// Any failure to select the directory, including a null directory, is reported as
			// PinStateNotAvailable rather than thrown.
			getFileSystem().selectDf(pinInfo.getDirectory(), false);
		} catch (Exception e) {
			return new PinStateNotAvailable();
		}

		try {
			String keydIndex = pinInfo
					.lookupProperty("keyd_index");
			// A missing keyd_index makes Integer.parseInt throw. That is caught below, so such a
			// PIN goes straight to VERIFY.
			byte[] keyd = getFileSystem().readRecord(EF_KEYD,
					Integer.parseInt(keydIndex));
			if (keyd != null) {
				TlvTemplate t = Iso7816BerElement.parseTemplate(keyd, 0,
						keyd.length);
				// Looks only at the top level of the record for tag 138 (0x8A). A first content
				// byte of 0x23 marks the PIN as being in transport state.
				TlvElement tag = t
						.getElementTagged(138);
				if (tag != null) {
					byte[] value = tag.getContent();
					if (value != null && value.length > 0 && value[0] == 0x23) {
						return new PinStateTransport();
					}
				}
			}
		} catch (Exception e) {
			// ignore, fall back to PIN verification
		}

		// Unlike the steps above, exceptions from cmdVerify are not caught and reach the caller.
		ResponseAPDU rapdu = cmdVerify(pinInfo);

		int sw1 = rapdu.getSw1();
		int sw2 = rapdu.getSw2();
		// 0x6983 maps to locked and 0x6984 maps to inactive. 0x63Cx carries the remaining tries in
		// x. For example, 0x63C2 gives PinStateActive(2) and 0x63C0 gives locked. Any other status
		// word, including 0x9000, gives PinStateUnknown.
		if (sw1 == 0x69 && sw2 == 0x83) {
			return new PinStateLocked();
		} else if (sw1 == 0x69 && sw2 == 0x84) {
			return new PinStateInactive();
		} else if (sw1 == 0x63 && (sw2 & 0xf0) == 0xc0) {
			int nTries = sw2 & 0x0f;
			if (nTries == 0) {
				return new PinStateLocked();
			} else {
				return new PinStateActive(nTries);
			}
		} else {
			return new PinStateUnknown();
		}
	}
}
