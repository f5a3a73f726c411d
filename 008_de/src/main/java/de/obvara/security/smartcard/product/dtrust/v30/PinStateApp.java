/*
 * Reports a D-TRUST V3.0 PIN's state by selecting the PIN's directory, sending a VERIFY with no
 * data, and mapping the status words to a PinState. A reset PIN is answered without any card
 * access. A directory that cannot be selected gives not available, and no VERIFY is sent.
 */
package de.obvara.security.smartcard.product.dtrust.v30;

import de.obvara.security.smartcard.app.common.AbstractPinStateApp;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.common.PinState;
import de.obvara.security.smartcard.common.PinStateActive;
import de.obvara.security.smartcard.common.PinStateLocked;
import de.obvara.security.smartcard.common.PinStateNotAvailable;
import de.obvara.security.smartcard.common.PinStateTransport;
import de.obvara.security.smartcard.common.PinStateUnknown;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * 
 * The PinState application for the D-TRUST V3.0 cards
 * 
 */
public class PinStateApp extends AbstractPinStateApp {

	public PinStateApp(final ICardProduct cardProduct,
			final ICardConnection scc, final IPinInfo[] pinInfoSet)
			throws CardApplicationException {
		super(cardProduct, scc, pinInfoSet);
	}

	@Override
	public PinState getPinState(final IPinInfo pinInfo)
			throws CardApplicationException {
		
		//if it is a reset pin, just return "(latest) ACTIVE", without checking the directory or verifying the password.
		if(pinInfo.isResetPinInfo()){
			// -1 stands in the retry count here, unlike the counts that come from the card below.
			return new PinStateActive(-1);
		}
		
		try {
			// A selection failure of any kind, not only a missing directory, makes the PIN count
			// as not available.
			getFileSystem().selectDf(pinInfo.getDirectory(), false);
		} catch (final Exception e) {
			return new PinStateNotAvailable();
		}
		
		//query the PIN state by a VERIFY command without data
		final RequestAPDU msesetCommand = new RequestAPDU(
				0x80, 0x20,
				0x00, pinInfo.getReference());
		
		// 62C1 and 6984 mean transport state, while 6300 and 63C0 mean locked. 63Cx means active
		// with x retries left, for example 63C3 gives 3.
		final ResponseAPDU msesetResponse = transmit(msesetCommand);
		
		int sw1 = msesetResponse.getSw1();
		int sw2 = msesetResponse.getSw2();
		// A 62 with any SW2 other than C1 falls through to unknown.
		if(0x62 == sw1 ){
			if (0xC1 == sw2){
				return new PinStateTransport();
			}
		} else if((0x69 == sw1)&& (0x84 == sw2)){
			return new PinStateTransport();
		} else if(sw1==0x63){
			if(sw2==0x00){
				return new PinStateLocked();
			}
			else if((sw2 & 0xF0) == 0xC0) {
				// The low nibble is the number of retries left, from 0 to 15.
				int retries=(sw2 & 0x0F);
				if (0 == retries) {
					return new PinStateLocked();
				}	 
				return new PinStateActive(retries);
			}
		}
		// Any status not matched above, including success codes, is reported as unknown.
		return new PinStateUnknown();
	}
}
