/*
 * Lets the PIN pad verify or change a PIN, choosing per codec between the reader's direct mode,
 * one control call covering the whole entry, and the indirect mode, a start call, key-press
 * polling and a finish call. sendVerifyRequest and sendModifyRequest check support, have the
 * CommonCardTerminalProduct build the PC/SC structure with the stored timeouts, and wrap the reply
 * bytes in a ResponseAPDU. In indirect mode each key press reaches registered listeners as a
 * PinPadEvent.
 */
package de.obvara.security.smartcard.cardterminal;

import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.common.IPinCodec;
import de.obvara.security.smartcard.pcsc.nativec.PIN_MODIFY_STRUCTURE;
import de.obvara.security.smartcard.pcsc.nativec.PIN_VERIFY_STRUCTURE;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.reporter.Reporter;

public class PinEntryApplication extends CardTerminalApplicationAdapter
		implements
			IPinEntryApplication {

	/**
	 * Delivers PinPadEvents to the listeners added through addNotificationListener.
	 */
	private final EventDispatcher eventDispatcher;
	/**
	 * Both timeouts are passed unchanged to the product whenever a verify or modify structure is
	 * built; they stay 0 until set.
	 */
	private int timeoutKeyPress;
	private int timeout;
	/**
	 * When true, both indirect support checks return false, so only direct mode can be used.
	 */
	private boolean lockDirect;

	public PinEntryApplication(CommonCardTerminalProduct product,
			ICardConnection connection) {
		super(product, connection);
		this.eventDispatcher = new EventDispatcher(this);
	}

	public void addNotificationListener(EventType type,
			INotificationListener listener) {
		eventDispatcher.addNotificationListener(type, listener);
	}

	/**
	 * Polls the reader's key-pressed control code every 100 ms and turns each code into an event;
	 * it returns on cancel, timeout, code 64, interrupt or an empty reply, or once numberOfEnter
	 * enters are counted. Codes not listed are ignored and polling goes on.
	 */
	protected void generateKeyEvents(String[] prompts, int pinMaxExtraDigit,
			int numberOfEnter) throws CardException {
		// Digits are counted per entry: backspace lowers pos but not below 0, and clear and enter
		// reset it.
		int pos = 0; // progress bar position (0..pinMaxExtraDigit)
		int entered = 0; // number of enters, for doubles

		// poll the reader for key events
		byte[] data = getCardConnection().control(
				getFeatureList().getGetKeyPressed(), null, 0, 0, 1);
		while (data.length > 0) {
			switch (data[0]) {
				case 8 : // backspace
					if (pos > 0) {
						pos--;
					}
					eventDispatcher.handleEvent(new PinPadEvent(this,
							"backspacePressed"));
					reportProgress(prompts, entered, pos, pinMaxExtraDigit);
					break;
				case 27 : // cancel
					eventDispatcher.handleEvent(new PinPadEvent(this,
							"cancelPressed"));
					return;
				case 10 : // all keys cleared
					pos = 0;
					eventDispatcher.handleEvent(new PinPadEvent(this,
							"allKeysCleared"));
					reportProgress(prompts, entered, pos, pinMaxExtraDigit);
					break;
				case 13 : // enter
					pos = 0;
					entered++;
					eventDispatcher.handleEvent(new PinPadEvent(this,
							"enterPressed"));
					reportProgress(prompts, entered, pos, pinMaxExtraDigit);
					// Example: modifyRequestIndirect with confirmation passes 3, so the first two
					// enters only advance entered and the third returns; verification passes 1 and
					// returns on the first.
					if (entered >= numberOfEnter) {
						return;
					}
					break;
				case 43 : // digit key
					pos++;
					eventDispatcher.handleEvent(new PinPadEvent(this,
							"keyPressed"));
					reportProgress(prompts, entered, pos, pinMaxExtraDigit);
					break;
				case 14 : // timeout
					eventDispatcher.handleEvent(new PinPadEvent(this,
							"finishedByTimeout"));
					return;
				// Code 64 ends polling without raising any event.
				case 64 :
					return;
			}
			// An interrupt ends polling quietly; the finish call after this method still runs.
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				return;
			}
			data = getCardConnection().control(
					getFeatureList().getGetKeyPressed(), null, 0, 0, 1);
		}
	}

	@Override
	public CommonCardTerminalProduct getCardTerminalProduct() {
		// The constructor only accepts a CommonCardTerminalProduct, which this cast relies on.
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

	protected byte[] modifyRequestDirect(PIN_MODIFY_STRUCTURE pinModifyStructure, String[] prompts)
			throws CardException {
		byte[] data;
		// A null prompt array falls back to a fixed English prompt; otherwise only the first entry
		// is shown.
		String myPrompt = (prompts == null) ? "Enter PIN" : prompts[0];
		Reporter.get().reportActivityStart(myPrompt, 3);
		try {
			// Direct mode: one blocking control call sends the whole structure, and the reader's
			// reply is returned as the response bytes.
			data = getCardConnection().control(
					getFeatureList().getModifyPinDirect(),
					pinModifyStructure.getBytes(), 0,
					pinModifyStructure.getByteCount(),
					32);
		} finally {
			Reporter.get().reportActivityEnd();
		}
		return data;
	}

	protected byte[] modifyRequestIndirect(
			PIN_MODIFY_STRUCTURE pinModifyStructure, String[] prompts,
			boolean confirmRequest) throws CardException {
		byte[] data;
		String myPrompt = (prompts == null) ? "Enter PIN" : prompts[0];
		reportProgressStart(myPrompt);
		try {
			// The start call's reply is not read; the result comes only from the finish call after
			// key polling ends.
			getCardConnection().control(getFeatureList().getModifyPinStart(),
					pinModifyStructure.getBytes(), 0,
					pinModifyStructure.getByteCount(),
					32);
			int numberOfEnter;
			if (confirmRequest) {
				numberOfEnter = 3;
			} else {
				numberOfEnter = 2;
			}
			// The mask turns the signed byte into 0..255 for the progress range.
			generateKeyEvents(prompts, pinModifyStructure.getPINMaxExtraDigit()
					& 0xFF, numberOfEnter);
			data = getCardConnection().control(
					getFeatureList().getModifyPinFinish(), null, 0, 0,
					32);
		} finally {
			reportProgressEnd();
		}
		return data;
	}

	public void removeNotificationListener(EventType type,
			INotificationListener listener) {
		eventDispatcher.removeNotificationListener(type, listener);
	}

	@Override
	public ResponseAPDU sendModifyRequest(RequestAPDU requestAPDU,
			IPinCodec pinCodec, boolean confirmRequest, String[] prompts)
			throws CardException {
		byte[] responseData;

		if (!supportsPinModify(pinCodec)) {
			throw new SpeUnsupportedPinCodecException(pinCodec);
		}

		// Missing prompts are taken from the product for this terminal before either modify path
		// runs.
		if (prompts == null) {
			prompts = getCardTerminalProduct()
					.getModifyInstructions(getCardTerminal());
		}

		PIN_MODIFY_STRUCTURE pinModifyStructure = getCardTerminalProduct()
				.createPINModifyStructure(requestAPDU, pinCodec,
						confirmRequest, getTimeout(), getTimeoutKeyPress());

		// Indirect mode is chosen whenever the reader and codec allow it; direct mode is used
		// otherwise.
		if (supportsPinModifyIndirect(pinCodec)) {
			responseData = modifyRequestIndirect(pinModifyStructure, prompts,
					confirmRequest);
		} else {
			responseData = modifyRequestDirect(pinModifyStructure, prompts);
		}
		return new ResponseAPDU(responseData);
	}

	@Override
	public ResponseAPDU sendVerifyRequest(RequestAPDU requestAPDU,
			IPinCodec pinCodec, String prompt) throws CardException {
		byte[] dataBuffer;

		if (!supportsPinVerify(pinCodec)) {
			throw new SpeUnsupportedPinCodecException(pinCodec);
		}

		PIN_VERIFY_STRUCTURE pinVerifyStructure = getCardTerminalProduct()
				.createPINVerifyStructure(requestAPDU, pinCodec, getTimeout(),
						getTimeoutKeyPress());

		if (supportsPinVerifyIndirect(pinCodec)) {
			dataBuffer = verifyPinIndirect(pinVerifyStructure, prompt);
		} else {
			dataBuffer = verifyPinDirect(pinVerifyStructure, prompt);
		}

		return new ResponseAPDU(dataBuffer);
	}

	public void setLockDirect(boolean lockDirect) {
		this.lockDirect = lockDirect;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void setTimeoutKeyPress(int timeout) {
		this.timeoutKeyPress = timeout;
	}

	@Override
	public boolean supportsPinModify(IPinCodec pinCodec) {
		return supportsPinModifyDirect(pinCodec)
				|| supportsPinModifyIndirect(pinCodec);
	}

	@Override
	public boolean supportsPinModifyDirect(IPinCodec pinCodec) {
		// A control code of 0 in the feature list means the reader lacks the function; otherwise
		// the product still has to accept the codec.
		boolean supported = getFeatureList().getModifyPinDirect() == 0 ? false
				: true;
		if (supported) {
			return getCardTerminalProduct().supportsPinModify(pinCodec);
		} else {
			return false;
		}
	}

	@Override
	public boolean supportsPinModifyIndirect(IPinCodec pinCodec) {
		if (isLockDirect()) {
			return false;
		}
		// Indirect mode needs both the start and the finish control code.
		boolean supported = ((getFeatureList().getModifyPinStart() != 0) && (getFeatureList()
				.getModifyPinFinish() != 0));
		if (supported) {
			return getCardTerminalProduct().supportsPinModify(pinCodec);
		} else {
			return false;
		}
	}

	@Override
	public boolean supportsPinVerify(IPinCodec pinCodec) {
		return supportsPinVerifyDirect(pinCodec)
				|| supportsPinVerifyIndirect(pinCodec);
	}

	@Override
	public boolean supportsPinVerifyDirect(IPinCodec pinCodec) {
		boolean supported = getFeatureList().getVerifyPinDirect() == 0 ? false
				: true;
		if (supported) {
			return getCardTerminalProduct().supportsPinVerify(pinCodec);
		} else {
			return false;
		}
	}

	@Override
	public boolean supportsPinVerifyIndirect(IPinCodec pinCodec) {
		if (isLockDirect()) {
			return false;
		}
		boolean supported = ((getFeatureList().getVerifyPinStart() != 0) && (getFeatureList()
				.getVerifyPinFinish() != 0));
		if (supported) {
			return getCardTerminalProduct().supportsPinVerify(pinCodec);
		} else {
			return false;
		}
	}

	protected byte[] verifyPinDirect(PIN_VERIFY_STRUCTURE pinVerifyStructure,
			String prompt) throws CardException {
		byte[] data;
		reportActivityStart(prompt);
		try {
			data = getCardConnection().control(
					getFeatureList().getVerifyPinDirect(),
					pinVerifyStructure.getBytes(), 0,
					pinVerifyStructure.getByteCount(),
					32);
		} finally {
			reportActivityEnd();
		}
		return data;
	}

	protected byte[] verifyPinIndirect(
			PIN_VERIFY_STRUCTURE pinVerifyStructure, String prompt)
			throws CardException {
		byte[] data;
		reportProgressStart(prompt);
		try {
			getCardConnection().control(getFeatureList().getVerifyPinStart(),
					pinVerifyStructure.getBytes(), 0,
					pinVerifyStructure.getByteCount(),
					32);
			int pinMaxExtraDigit = pinVerifyStructure.getPINMaxExtraDigit()
					& 0xFF;
			// Verification takes one enter, and the single prompt is wrapped in an array for
			// progress reporting.
			generateKeyEvents(new String[]{prompt}, pinMaxExtraDigit, 1);
			data = getCardConnection().control(
					getFeatureList().getVerifyPinFinish(), null, 0, 0,
					32);
		} finally {
			reportProgressEnd();
		}
		return data;
	}

}
