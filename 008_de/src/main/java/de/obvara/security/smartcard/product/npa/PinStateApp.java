/*
 * Reports the state of a card PIN. The PIN with id PIN.QSIG gets a fixed state without any card
 * command. The PIN with id PIN.PIN is read from the status word of an MSE:Set AT command for PACE.
 * Every other PIN is judged from the answer to a verify command sent after its directory is
 * selected.
 */
package de.obvara.security.smartcard.product.npa;

import de.obvara.asn1.model.ASN1Tools;
import de.obvara.security.smartcard.app.common.AbstractPinStateApp;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.common.PinState;
import de.obvara.security.smartcard.common.PinStateActive;
import de.obvara.security.smartcard.common.PinStateInactive;
import de.obvara.security.smartcard.common.PinStateLocked;
import de.obvara.security.smartcard.common.PinStateNPAQSig;
import de.obvara.security.smartcard.common.PinStateTransport;
import de.obvara.security.smartcard.common.PinStateUnknown;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tr3110.asn1.CryptographicMechanismReference;
import de.obvara.tr3110.asn1.PACEInfo;
import de.obvara.tr3110.asn1.PublicKeyReference;
import de.obvara.tr3110.common.CommonTools;

import java.io.IOException;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;

public class PinStateApp extends AbstractPinStateApp {

	public PinStateApp(ICardProduct cardProduct, ICardConnection connection,
			IPinInfo[] pinInfos) throws CardApplicationException {
		super(cardProduct, connection, pinInfos);
	}

	@Override
	public PinState getPinState(IPinInfo pinInfo)
			throws CardApplicationException {
		if ("PIN.QSIG".equals(pinInfo.getId())) { //$NON-NLS-1$
			// Returned without any card command, with -1 as its argument.
			return new PinStateNPAQSig(-1);
		}
		if ("PIN.PIN".equals(pinInfo.getId())) { //$NON-NLS-1$
			try {
				// The protocol of the first PACEInfo in the card's security infos is used; if
				// there is no PACEInfo, an exception is thrown.
				List<?> paceInfos = CommonTools.getSecurityInfos(
						getCardProduct(), getCardConnection()).getPACEInfos();
				if (paceInfos.isEmpty()) {
					throw new CardApplicationException("PACE not supported"); //$NON-NLS-1$
				}
				CryptographicMechanismReference cardAccessPace = (CryptographicMechanismReference) CryptographicMechanismReference.FACTORY
						.createNew();
				cardAccessPace.setProtocol(((PACEInfo) paceInfos.get(0))
						.getProtocol());
				PublicKeyReference cardAccessData = (PublicKeyReference) PublicKeyReference.FACTORY
						.createNew();
				cardAccessData.setReference(pinInfo.getReference());
				// ISO 7816-4 MANAGE SECURITY ENVIRONMENT (INS 22, P1P2 C1A4) carrying the PACE
				// protocol and the PIN reference; only the status word is evaluated.
				ResponseAPDU response = transmit(new RequestAPDU(0x00, 0x22,
						0xc1, 0xa4, ASN1Tools.toByteArray(new ASN1Encodable[] {
								cardAccessPace, cardAccessData }), -1));
				int sw1 = response.getSw1();
				int sw2 = response.getSw2();
				// Status 63Cx carries the remaining tries in x: for 63C3, sw2 0xC3 masked with
				// 0xF0 is 0xC0, so retry 3 gives active with 3 tries, while 63C0 gives locked.
				if (sw1 == 0x63 && (sw2 & 0xF0) == 0xC0) {
					int retry = sw2 & 0xF;
					if (retry == 0) {
						return new PinStateLocked();
					} else {
						return new PinStateActive(retry);
					}
				} else {
					// 6283 maps to inactive, 9000 to active with no count (-1), and anything else
					// to unknown.
					if (sw1 == 0x62 && sw2 == 0x83) {
						return new PinStateInactive();
					} else if (sw1 == 0x90 && sw2 == 0x00) {
						// no retry counter output
						return new PinStateActive(-1);
					} else {
						return new PinStateUnknown();
					}
				}
			} catch (IOException e) {
				throw CardApplicationException.create(e);
			}
		} else {
			/*
			 * Derive the state from a verify attempt: report locked or active
			 * from the retry counter, or transport PIN.
			 */
			try {
				// The PIN's directory is selected first so the verify command refers to the PIN
				// within it.
				getFileSystem().selectDf(pinInfo.getDirectory(), false);
				ResponseAPDU response = cmdVerify(pinInfo);
				int sw1 = response.getSw1();
				int sw2 = response.getSw2();
				// Same 63Cx decoding as for PACE; status 6985 is reported as the transport state.
				if (sw1 == 0x63 && (sw2 & 0xF0) == 0xC0) {
					int retry = sw2 & 0xF;
					if (retry == 0) {
						return new PinStateLocked();
					} else {
						return new PinStateActive(retry);
					}
				} else if (sw1 == 0x69 && sw2 == 0x85) {
					return new PinStateTransport();
				}
			} catch (CardApplicationException e) {
				// pass
			}
			// Other status words, and any CardApplicationException from select or verify, end here
			// as unknown.
			return new PinStateUnknown();
		}
	}
}
