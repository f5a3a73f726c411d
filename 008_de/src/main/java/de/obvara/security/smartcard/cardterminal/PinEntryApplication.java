package de.obvara.security.smartcard.cardterminal;

import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.common.IPinCodec;
import de.obvara.security.smartcard.model.CardResponseHandler;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardAuthenticationCanceledException;
import de.obvara.security.smartcard.model.app.CardAuthenticationFailedException;
import de.obvara.security.smartcard.model.app.CardAuthenticationTimeout;
import de.obvara.security.smartcard.model.app.CardStatusCodeException;
import de.obvara.security.smartcard.pcsc.nativec.PIN_MODIFY_STRUCTURE;
import de.obvara.security.smartcard.pcsc.nativec.PIN_VERIFY_STRUCTURE;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.reporter.Reporter;

/**
 * PIN entry on a Pin-Pad card terminal.
 */
public class PinEntryApplication extends CardTerminalApplicationAdapter
		implements
			IPinEntryApplication {

	/**
	 * Listeners added here receive a PinPadEvent for each key reported during indirect PIN entry.
	 */
	private final EventDispatcher eventDispatcher = new EventDispatcher(this);

	/**
	 * Static, so the response mapping below is shared by every instance.
	 */
	private static CardResponseHandler cardResponseHandler = new CardResponseHandler();

	private int timeout = 0; // (in secs)

	private int timeoutKeyPress = 0; // (in secs)

	private boolean lockDirect = false;

	static {
		// fallback for all responses not handled by other handlers
		cardResponseHandler.addResponseMap("*", "*", "*", null, null);
		// timeout occurred
		cardResponseHandler.addResponseMap("*", "64", "0",
				CardAuthenticationTimeout.class, null);
		// cancel
		cardResponseHandler.addResponseMap("*", "64", "1",
				CardAuthenticationCanceledException.class, null);
		// invalid PIN
		cardResponseHandler.addResponseMap("*", "64", "2",
				CardAuthenticationFailedException.class, null);
		// invalid PIN
		cardResponseHandler.addResponseMap("*", "64", "3",
				CardAuthenticationFailedException.class, null);
		// invalid Parameter Buffer (pin_verify_structure not valid)
		cardResponseHandler.addResponseMap("*", "6b", "80", CardStatusCodeException.class, "invalid parameter in structure");
	}

	/**
	 * Create a PinEntryApplication for {@link CommonCardTerminalProduct} and
	 * {@link ICardConnection}.
	 *
	 * @param cardTerminalProduct
	 *            A common card terminal product.
	 * @param cardConnection
	 *            A card connection
	 */
	public PinEntryApplication(
			CommonCardTerminalProduct cardTerminalProduct,
			ICardConnection cardConnection) {
		super(cardTerminalProduct, cardConnection);
	}

	public void addNotificationListener(EventType eventType,
			INotificationListener listener) {
		eventDispatcher.addNotificationListener(eventType, listener);
	}

	/**
	 * Polls the reader for key presses until enter has been pressed maxEnterKeys times, until
	 * cancel, a timeout or an empty reply ends the loop, or until the thread is interrupted.
	 * maxDigits is only passed on to progress reporting; it is never enforced here.
	 */
	protected void generateKeyEvents(String[] messages, int maxDigits,
			int maxEnterKeys) throws CardException {
		int digits = 0;
		int enterKeyNb = 0;
		// The reply has at most 1 byte, the code of the key pressed.
		byte[] result = getCardConnection().control(
				getFeatureList().getGetKeyPressed(), null, 0, 0, 1);
		// An empty reply ends polling without any event.
		while (result.length > 0) {
			switch (result[0]) {
				case 0x2B : // numeric digit was pressed
					digits++;
					eventDispatcher.handleEvent(new PinPadEvent(this, "keyPressed"));
					reportProgress(messages, enterKeyNb, digits, maxDigits);
					break;
				case 0x08 : // backspace was pressed
					if (digits > 0) {
						digits--;
					}
					eventDispatcher.handleEvent(new PinPadEvent(this, "backspacePressed"));
					reportProgress(messages, enterKeyNb, digits, maxDigits);
					break;
				case 0x0A : // clear was pressed
					digits = 0;
					eventDispatcher.handleEvent(new PinPadEvent(this, "allKeysCleared"));
					reportProgress(messages, enterKeyNb, digits, maxDigits);
					break;
				case 0x0D : // enter was pressed
					// Each enter starts a new PIN entry, so the digit count begins again at 0.
					digits = 0;
					enterKeyNb++;
					eventDispatcher.handleEvent(new PinPadEvent(this, "enterPressed"));
					reportProgress(messages, enterKeyNb, digits, maxDigits);
					// Returns only after the last expected enter; earlier enters let the next PIN
					// be typed.
					if (enterKeyNb >= maxEnterKeys) {
						return;
					}
					break;
				case 0x1B : // cancel was pressed
					eventDispatcher.handleEvent(new PinPadEvent(this, "cancelPressed"));
					return;
				case 0x0E : // timeout event
					eventDispatcher.handleEvent(new PinPadEvent(this, "finishedByTimeout"));
					return;
				case 0x40 : // timeout of the getKeyPressed function
					return;
				// Unknown codes still lead to the pause and the next poll.
				default :
					// unknown reply, ignored
					break;
			}
			try {
				// Polls every 100 ms.
				Thread.sleep(1000 / 10);
			} catch (InterruptedException e) {
				return;
			}
			result = getCardConnection().control(
					getFeatureList().getGetKeyPressed(), null, 0, 0, 1);
		}
	}

	@Override
	public CommonCardTerminalProduct getCardTerminalProduct() {
		// The constructor accepts only a CommonCardTerminalProduct, so this cast holds for what
		// was passed in.
		return (CommonCardTerminalProduct) super.getCardTerminalProduct();
	}

	public int getTimeout() {
		return timeout;
	}

	public int getTimeoutKeyPress() {
		return timeoutKeyPress;
	}

	public boolean isLockDirect() {
		return lockDirect;
	}

	protected byte[] modifyRequestDirect(PIN_MODIFY_STRUCTURE pinVerifyStructure,
			String[] messages) throws CardException {
		// When not null, messages must hold at least one element.
		String msg = (messages == null) ? "Enter PIN" : messages[0];
		// Goes through the Reporter directly, with 3 as its second argument.
		Reporter.get().reportActivityStart(msg, 3);
		try {
			return getCardConnection().control(
					getFeatureList().getModifyPinDirect(),
					pinVerifyStructure.getBytes(), 0,
					pinVerifyStructure.getByteCount(), 32);
		} finally {
			Reporter.get().reportActivityEnd();
		}
	}

	protected byte[] modifyRequestIndirect(PIN_MODIFY_STRUCTURE pinModifyStructure,
			String[] messages, boolean confirmPin) throws CardException {
		String msg = (messages == null) ? "Enter PIN" : messages[0];
		reportProgressStart(msg);
		try {
			// The reply to the start call is ignored. Only the finish call's reply is parsed as
			// the card response.
			getCardConnection().control(getFeatureList().getModifyPinStart(),
					pinModifyStructure.getBytes(), 0,
					pinModifyStructure.getByteCount(), 32);
			// One enter for the old PIN and one for the new PIN, plus one more when the new PIN
			// must be confirmed.
			int enterExpected = (confirmPin) ? 3 : 2;
			// & 0xff keeps only the low 8 bits, read as unsigned.
			generateKeyEvents(messages, pinModifyStructure.getPINMaxExtraDigit()
					& 0xff, enterExpected);
			return getCardConnection().control(
					getFeatureList().getModifyPinFinish(), null, 0, 0, 32);
		} finally {
			reportProgressEnd();
		}
	}

	public void removeNotificationListener(EventType eventType,
			INotificationListener listener) {
		eventDispatcher.removeNotificationListener(eventType, listener);
	}

	/**
	 * Send a change-password command with a {@link PIN_MODIFY_STRUCTURE} to a
	 * Pin-Pad reader.
	 *
	 * This method creates the native {@link PIN_MODIFY_STRUCTURE} for a given
	 * {@link IPinCodec} and sends it to the card.
	 *
	 * @param requestAPDU
	 *            the card request - usually the change password command.
	 * @param ipinCodec
	 *            the pin codec - the encoding used on the card.
	 *
	 * @param confirmPin
	 *            if true the user has to enter the new password twice (has to
	 *            be supported by the card reader)
	 * @param messages
	 *            messages to be displayed by supporting readers
	 * @return The card responce APDU, normally 9000
	 *
	 * @throws CardException
	 *             Error from card reader
	 * @throws CardApplicationException
	 *             Error on application level
	 */
	@Override
	public ResponseAPDU sendModifyRequest(RequestAPDU requestAPDU,
			IPinCodec ipinCodec, boolean confirmPin, String[] messages)
			throws CardException, CardApplicationException {

		// Rejected before any structure is built or anything is sent to the reader.
		if (!supportsPinModify(ipinCodec)) {
			throw new CardApplicationException(ipinCodec.toString()
					+ " not supported");
		}

		// default message
		if (messages == null) {
			// If the caller passes no messages, the product's default modify instructions are
			// used.
			messages = getCardTerminalProduct().getModifyInstructions(
					getCardTerminal());
		}

		PIN_MODIFY_STRUCTURE pinModifyStructure = getCardTerminalProduct()
				.createPINModifyStructure(requestAPDU, ipinCodec, confirmPin,
						getTimeout(), getTimeoutKeyPress());
		byte[] rawResponseAPDU = null;
		// Indirect entry is preferred whenever it is available. Setting lockDirect forces the
		// direct path.
		if (supportsPinModifyIndirect(ipinCodec)) {
			rawResponseAPDU = modifyRequestIndirect(pinModifyStructure,
					messages, confirmPin);
		} else {
			rawResponseAPDU = modifyRequestDirect(pinModifyStructure, messages);
		}
		ResponseAPDU responseAPDU = new ResponseAPDU(rawResponseAPDU);
		// Throws the exception mapped in the static table for the status word in the response.
		cardResponseHandler.checkResponse(requestAPDU, responseAPDU);
		return responseAPDU;
	}

	/**
	 * Send a verify-password command with a {@link PIN_VERIFY_STRUCTURE} to a
	 * Pin-Pad reader.
	 *
	 * This method creates the native {@link PIN_VERIFY_STRUCTURE} for a given
	 * {@link IPinCodec} and sends it to the card.
	 *
	 * @param requestAPDU
	 *            the card request - usually the verify password command.
	 * @param ipinCodec
	 *            the pin codec - the encoding used on the card.
	 *
	 * @param message
	 *            message to be displayed by supporting readers
	 * @return The card responce APDU, normally 9000
	 *
	 * @throws CardException
	 *             Error from card reader
	 * @throws CardApplicationException
	 *             Error on application level
	 */
	@Override
	public ResponseAPDU sendVerifyRequest(RequestAPDU requestAPDU,
			IPinCodec ipinCodec, String message) throws CardException,
			CardApplicationException {
		if (!supportsPinVerify(ipinCodec)) {
			throw new CardApplicationException(ipinCodec.toString()
					+ " not supported");
		}
		PIN_VERIFY_STRUCTURE pinVerifyStructure = getCardTerminalProduct()
				.createPINVerifyStructure(requestAPDU, ipinCodec, getTimeout(),
						getTimeoutKeyPress());

		byte[] rawResponseAPDU = null;
		// Same choice as for modify: indirect if available, otherwise direct.
		if (supportsPinVerifyIndirect(ipinCodec)) {
			rawResponseAPDU = verifyPinIndirect(pinVerifyStructure, message);
		} else {
			rawResponseAPDU = verifyPinDirect(pinVerifyStructure, message);
		}
		ResponseAPDU responseAPDU = new ResponseAPDU(rawResponseAPDU);
		cardResponseHandler.checkResponse(requestAPDU, responseAPDU);
		return responseAPDU;
	}

	public void setLockDirect(boolean lockDirect) {
		this.lockDirect = lockDirect;
	}

	/**
	 * Set a timeout in seconds.
	 *
	 * @param timeout
	 *            The timeout in secs.
	 */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	/**
	 * Set a timeout in seconds. This is the timeout between the keystrokes.
	 *
	 * @param timeoutKeyPress
	 *            The timeout in secs.
	 */
	public void setTimeoutKeyPress(int timeoutKeyPress) {
		this.timeoutKeyPress = timeoutKeyPress;
	}

	@Override
	public boolean supportsPinModify(IPinCodec pinEncoder) {
		return supportsPinModifyDirect(pinEncoder)
				|| supportsPinModifyIndirect(pinEncoder);
	}

	@Override
	public boolean supportsPinModifyDirect(IPinCodec pinEncoder) {
		// A control code of 0 means the reader does not offer this feature.
		if (getFeatureList().getModifyPinDirect() != 0) {
			return getCardTerminalProduct().supportsPinModify(pinEncoder);
		}
		return false;
	}

	@Override
	public boolean supportsPinModifyIndirect(IPinCodec pinEncoder) {
		// lockDirect disables indirect entry even if the reader offers it.
		if (isLockDirect()) {
			return false;
		}
		// Indirect entry needs both the start and the finish control codes.
		if ((getFeatureList().getModifyPinStart() != 0)
				&& (getFeatureList().getModifyPinFinish() != 0)) {
			return getCardTerminalProduct().supportsPinModify(pinEncoder);
		}
		return false;
	}

	@Override
	public boolean supportsPinVerify(IPinCodec ipinCodec) {
		return supportsPinVerifyDirect(ipinCodec)
				|| supportsPinVerifyIndirect(ipinCodec);
	}

	@Override
	public boolean supportsPinVerifyDirect(IPinCodec pinEncoder) {
		if (getFeatureList().getVerifyPinDirect() != 0) {
			return getCardTerminalProduct().supportsPinVerify(pinEncoder);
		}
		return false;
	}

	@Override
	public boolean supportsPinVerifyIndirect(IPinCodec pinEncoder) {
		if (isLockDirect()) {
			return false;
		}
		if ((getFeatureList().getVerifyPinStart() != 0)
				&& (getFeatureList().getVerifyPinFinish() != 0)) {
			return getCardTerminalProduct().supportsPinVerify(pinEncoder);
		}
		return false;
	}

	protected byte[] verifyPinDirect(PIN_VERIFY_STRUCTURE pinVerifyStructure,
			String message) throws CardException {
		reportActivityStart(message);
		try {
			return getCardConnection().control(
					getFeatureList().getVerifyPinDirect(),
					pinVerifyStructure.getBytes(), 0,
					pinVerifyStructure.getByteCount(), 32);
		} finally {
			reportActivityEnd();
		}
	}

	protected byte[] verifyPinIndirect(PIN_VERIFY_STRUCTURE pinVerifyStructure,
			String message) throws CardException {
		reportProgressStart(message);
		try {
			getCardConnection().control(getFeatureList().getVerifyPinStart(),
					pinVerifyStructure.getBytes(), 0,
					pinVerifyStructure.getByteCount(), 32);
			// & 0xff reads the low byte unsigned, for example 0xFF gives 255 rather than -1.
			int maxDigits = pinVerifyStructure.getPINMaxExtraDigit() & 0xff;
			// Verify expects exactly one enter press.
			generateKeyEvents(new String[]{message}, maxDigits, 1);
			return getCardConnection().control(
					getFeatureList().getVerifyPinFinish(), null, 0, 0, 32);
		} finally {
			reportProgressEnd();
		}
	}

}
