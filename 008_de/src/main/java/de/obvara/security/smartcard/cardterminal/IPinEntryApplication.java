package de.obvara.security.smartcard.cardterminal;

import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.common.IPinCodec;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * An application that supports PIN entry (verify and modify).
 */
public interface IPinEntryApplication extends ICardTerminalApplication {

	/**
	 * Send a modification request to the card.
	 *
	 * @param header
	 *            The header data to be transmitted to the card.
	 * @param codec
	 *            The PIN codec used to transform the APDU data
	 * @param isInsertCoded
	 * @param labels
	 * @return the responseAPDU from the card
	 */
	ResponseAPDU sendModifyRequest(RequestAPDU header, IPinCodec codec, boolean isInsertCoded, String[] labels)
			throws CardException, CardApplicationException;

	/**
	 * Send a verify request to the card.
	 *
	 * @param header
	 *            The header data to be transmitted to the card.
	 * @param codec
	 *            The PIN codec used to transform the APDU data
	 * @param prompt
	 * @return the responseAPDU from the card
	 */
	ResponseAPDU sendVerifyRequest(RequestAPDU header, IPinCodec codec, String prompt) throws CardException,
			CardApplicationException;

	/**
	 * Support is decided per codec; Kobil, Omnikey and the generic product always refuse modify
	 * for BCD codecs.
	 */
	boolean supportsPinModify(IPinCodec codec);

	boolean supportsPinModifyDirect(IPinCodec codec);

	boolean supportsPinModifyIndirect(IPinCodec codec);

	/**
	 * Verify support is asked separately from modify, so a reader may verify with a codec it
	 * refuses to modify with.
	 */
	boolean supportsPinVerify(IPinCodec codec);

	boolean supportsPinVerifyDirect(IPinCodec codec);

	boolean supportsPinVerifyIndirect(IPinCodec codec);
}
