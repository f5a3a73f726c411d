/*
 * Determines a PIN's state in three steps. It selects the PIN's directory, checks the PIN's key
 * record in EF_KEYD for the transport marker, and otherwise sends a VERIFY for the PIN and maps
 * the status word to a state. A directory that cannot be selected gives not available. Errors
 * while reading the key record are ignored, so the status word still decides.
 */
package de.obvara.security.smartcard.product.signtrust.g3;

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
	 * The filePath of EF_KEYD.
	 */
	public static final CardFilePath EF_KEYD = new CardFilePath("0013"); //$NON-NLS-1$

	public PinStateApp(ICardProduct cardProduct,
			ICardConnection cardConnection, IPinInfo[] pinInfos)
			throws CardApplicationException {
		super(cardProduct, cardConnection, pinInfos);
	}

	@Override
	public PinState getPinState(IPinInfo pinInfo) throws CardApplicationException {
		try {
			// Any exception here, not only CardApplicationException, gives the not-available
			// state.
			getFileSystem().selectDf(pinInfo.getDirectory(), false);
		} catch (Exception e) {
			return new PinStateNotAvailable();
		}
		try {
			// check transport pin state
			int recordNumber = Integer.parseInt(pinInfo
					.lookupProperty("keyd_index")); //$NON-NLS-1$
			byte[] keyData = getFileSystem().readRecord(EF_KEYD,
					recordNumber);
			if (keyData != null) {
				TlvTemplate ele = Iso7816BerElement.parseTemplate(
						keyData, 0, keyData.length);
				// Only the top-level 0x8A element is examined. Its first content byte marks
				// transport only when it equals 0x23. A missing element, empty content or any
				// other value falls through to VERIFY.
				TlvElement element = ele.getElementTagged(0x8A);
				if (element != null) {
					byte[] content = element.getContent();
					if ((content != null) && (content.length > 0)) {
						if (content[0] == 0x23) {
							return new PinStateTransport();
						}
					}
				}
			} // no data available for this key
		} catch (Exception e) {
			// that's ok
		}
		// This call sits outside any try block, so its exceptions reach the caller.
		ResponseAPDU rspApdu = cmdVerify(pinInfo);
		int sw1 = rspApdu.getSw1();
		int sw2 = rspApdu.getSw2();
		// Status word 69 83 maps to locked, and 69 84 maps to inactive.
		if ((sw1 == 0x69) && (sw2 == 0x83)) {
			return new PinStateLocked();
		} else if ((sw1 == 0x69) && (sw2 == 0x84)) {
			return new PinStateInactive();
		} else if ((sw1 == 0x63) && ((sw2 & 0xf0) == 0xc0)) {
			// For 63 Cx, the low nibble holds the remaining tries. For example, 63 C2 gives active
			// with 2 tries, and 63 C0 gives locked. Any status word not matched above gives
			// unknown.
			int retries = sw2 & 0x0f;
			if (retries == 0) {
				return new PinStateLocked();
			}
			return new PinStateActive(retries);
		} else {
			return new PinStateUnknown();
		}
	}

}
