/*
 * Thrown by PinEntryApplication when the reader cannot verify or modify with a codec; the message
 * adds " not supported" to the codec's text.
 */
package de.obvara.security.smartcard.cardterminal;

import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.common.IPinCodec;

public class SpeUnsupportedPinCodecException extends CardException {

	public SpeUnsupportedPinCodecException(IPinCodec pinCodec) {
		super(pinCodec.toString() + " not supported");
	}
	
	public SpeUnsupportedPinCodecException(String msg) {
		super(msg);
	}

}
