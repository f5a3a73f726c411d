/*
 * Changes a card PIN from its transport value to a new value, using one of three paths that
 * initializeCredential picks after it begins a transaction. The literal path uses PINs set through
 * the setters. The SPE path has the reader collect the PINs. The GUI path queries the user and
 * then hands the values to the literal path. Whenever the PIN info carries a static transport
 * value, that value replaces any transport PIN that was passed in or queried. filterPinInfos
 * offers only PINs that are not fixed and whose card state is initializable. The prompt builders
 * produce text for both the GUI dialogs and the reader display.
 */
package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.common.CommonPinCodec;
import de.obvara.security.smartcard.common.IPinCodec;
import de.obvara.security.smartcard.common.PinState;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardAuthenticationFailedException;
import de.obvara.security.smartcard.model.app.SpeRequiredException;
import de.obvara.security.smartcard.model.cmd.ICmdChangeReferenceData;
import de.obvara.tools.message.MessageBundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

abstract public class AbstractInitializeCredentialApp extends AbstractCredentialApp
		implements IInitializeCredentialApplication {

	private static final MessageBundle Msg = PACKAGE.Messages;

	/**
	 * Current transport PIN set through setTransportPin. initializeCredential only reads it when
	 * newPin is also set, and a static transport value overrides it.
	 */
	private char[] transportPin;

	private char[] newPin;

	private char[][] newPins;

	public AbstractInitializeCredentialApp(ICardProduct cardProduct, ICardConnection cardConnection,
			IPinInfo[] supportedPinInfos) throws CardApplicationException {
		super(cardProduct, cardConnection, supportedPinInfos);
	}

	protected void basicInitializeCredentialGui() throws CardApplicationException {
		// This stays null when a static transport value exists. basicInitializeCredentialLiteral
		// then swaps in the static value, so in that case the user is asked only for the new PIN
		// and its repetition.
		char[] transportPinStatic = null;
		if (getTransportPinStatic() == null) {
			transportPinStatic = queryPin(getMsgPinTransportTitle(false), getMsgPinTransportPrompt(false));
		}
		char[] pinValue = queryPin(getMsgPinNewTitle(false), getMsgPinNewPrompt(false));
		char[] pinValueRepeat = queryPin(getMsgPinRepeatTitle(false), getMsgPinRepeatPrompt(false));
		// Arrays.equals compares the contents. A mismatch throws before the directory is selected
		// or any command reaches the card.
		if (!Arrays.equals(pinValue, pinValueRepeat)) {
			throw new CardAuthenticationFailedException(
					getString("AbstractInitializeCredentialApp.error.PinMismatch"));
		}
		basicInitializeCredentialLiteral(transportPinStatic, pinValue);
	}

	protected void basicInitializeCredentialLiteral(char[] transportPin, char[] pinValue)
			throws CardApplicationException {
		// use static pin if defined
		if (getTransportPinStatic() != null) {
			transportPin = getTransportPinStatic();
		}
		// The PIN's directory is selected before the change command, because the command addresses
		// the PIN by the same PIN info.
		getFileSystem().selectDf(getPinInfo().getDirectory(), false);
		// The transport codec takes the transport length as its minimum length, so a transport PIN
		// shorter than the regular minimum can still be handled.
		cmdChangeCredential(getPinInfo(), getTransportPinCodec(), transportPin, pinValue);
	}

	/**
	 * Builds a change-reference-data request from codec templates and lets the reader collect the
	 * PINs. The card's response is then checked by the card product, and any CardException is
	 * rewrapped as a CardApplicationException.
	 */
	protected void basicInitializeCredentialSpe() throws CardApplicationException {
		CommonPinCodec transportPinCodec = getTransportPinCodec();
		ICmdChangeReferenceData cmdChangeReferenceData = getCommand(ICmdChangeReferenceData.class);
		RequestAPDU request;
		// The two-template request is built only when the current PIN is entered at the reader,
		// matching the entry mode passed to sendModifyRequest.
		if (isEnterCurrentPin()) {
			request = cmdChangeReferenceData.create(getPinInfo().getReference(), transportPinCodec.getTemplate(),
					transportPinCodec.getTemplate());
		} else {
			request = cmdChangeReferenceData.create(getPinInfo().getReference(), transportPinCodec.getTemplate());
		}
		// Indirect modify support selects the instruction set: separate transport, new and repeat
		// prompts, or one combined direct prompt.
		boolean isVerify = getPinEntryApplication().supportsPinModifyIndirect(transportPinCodec);
		String[] userInfo = getMsgInstructionsSpe(getPinInfo(), isVerify);
		try {
			// The directory is selected inside the try block, so a card failure here is also
			// rewrapped.
			getFileSystem().selectDf(getPinInfo().getDirectory(), false);
			ResponseAPDU response = getPinEntryApplication().sendModifyRequest(request, transportPinCodec,
					isEnterCurrentPin(), userInfo);
			// check for error condition
			getCardProduct().checkResponse(request, response);
		} catch (CardException e) {
			throw CardApplicationException.create(e);
		}
	}

	@Override
	protected IPinInfo[] filterPinInfos(IPinInfo[] pinInfo) throws CardApplicationException {
		// The PIN state is read for every entry, fixed ones included. Input order is kept, and
		// empty input gives an empty array.
		List<IPinInfo> result = new ArrayList<IPinInfo>();
		IPinStateApplication pinStateApp = getCardProduct().createCardApplication(getCardConnection(),
				IPinStateApplication.class);
		for (IPinInfo current : pinInfo) {
			PinState state = pinStateApp.getPinState(current);
			if (!current.isFixed()) {
				if (state.isInitializable()) {
					result.add(current);
				}
			}
		}
		return result.toArray(new IPinInfo[result.size()]);
	}

	@Override
	protected MessageBundle getMessageBundle() {
		return Msg;
	}

	protected String[] getMsgInstructionsSpe(IPinInfo pinInfo, boolean isVerify) throws CardApplicationException {
		// The capacity of 3 matches the largest case: transport, new and repeat prompts.
		ArrayList<String> userInfoList = new ArrayList<String>(3);
		// With a static transport value only two prompts are added, because the reader does not
		// ask for the current PIN (see isEnterCurrentPin).
		if (isVerify) {
			if (getTransportPinStatic() == null) {
				userInfoList.add(getMsgPinTransportPrompt(true));
			}
			userInfoList.add(getMsgPinNewPrompt(true));
			userInfoList.add(getMsgPinRepeatPrompt(true));
		} else {
			userInfoList.add(getMsgPinDirectPrompt());
		}
		String[] userInfo = new String[userInfoList.size()];
		return userInfoList.toArray(userInfo);
	}

	/**
	 * One message for a reader that runs the whole dialog itself. The transport label and length
	 * are included only when the user must type the transport PIN.
	 */
	protected String getMsgPinDirectPrompt() throws CardApplicationException {
		String cardTerminalName = getCard().getCardTerminal().getName();
		String pinLabel = getPinInfo().getLabel();
		IPinCodec pinCodec = getPinInfo().getPinCodec();
		String minLength = String.valueOf(pinCodec.getMinCharacters());
		String maxLength = String.valueOf(pinCodec.getMaxCharacters());
		String transportPinLabel = getPinInfo().getTransportLabel();
		String transportPinLength = String.valueOf(getPinInfo().getTransportLength());
		if (getTransportPinStatic() == null) {
			return getString("AbstractInitializeCredentialApp.pinDirectEnterTransport.promptSPE", cardTerminalName,
					pinLabel, minLength, maxLength, transportPinLabel, transportPinLength);
		}
		return getString("AbstractInitializeCredentialApp.pinDirectStaticTransport.promptSPE", cardTerminalName,
				pinLabel, minLength, maxLength);
	}

	protected String getMsgPinNewPrompt(boolean isSpe) {
		String cardTerminalName = getCard().getCardTerminal().getName();
		String pinLabel = getPinInfo().getLabel();
		IPinCodec pinCodec = getPinInfo().getPinCodec();
		String minLength = String.valueOf(pinCodec.getMinCharacters());
		String maxLength = String.valueOf(pinCodec.getMaxCharacters());
		if (isSpe) {
			return getString("AbstractInitializeCredentialApp.pinNew.promptSPE", cardTerminalName, pinLabel, minLength,
					maxLength);
		}
		return getString("AbstractInitializeCredentialApp.pinNew.promptGUI", cardTerminalName, pinLabel, minLength,
				maxLength);

	}

	protected String getMsgPinNewTitle(boolean isSpe) {
		return getString("AbstractInitializeCredentialApp.pinNew.title");
	}

	protected String getMsgPinRepeatPrompt(boolean isSpe) {
		String cardTerminalName = getCard().getCardTerminal().getName();
		String pinLabel = getPinInfo().getLabel();
		if (isSpe) {
			return getString("AbstractInitializeCredentialApp.pinRepeat.promptSPE", cardTerminalName, pinLabel);
		}
		return getString("AbstractInitializeCredentialApp.pinRepeat.promptGUI", cardTerminalName, pinLabel);
	}

	protected String getMsgPinRepeatTitle(boolean isSpe) {
		return Msg.getString("AbstractInitializeCredentialApp.pinRepeat.title");
	}

	protected String getMsgPinTransportPrompt(boolean isSpe) {
		String cardTerminalName = getCard().getCardTerminal().getName();
		String transportPinLabel = getPinInfo().getTransportLabel();
		String transportPinLength = String.valueOf(getPinInfo().getTransportLength());
		if (isSpe) {
			return getString("AbstractInitializeCredentialApp.pinTransport.promptSPE", cardTerminalName,
					transportPinLabel, transportPinLength);
		}
		return getString("AbstractInitializeCredentialApp.pinTransport.promptGUI", cardTerminalName, transportPinLabel,
				transportPinLength);
	}

	/**
	 * The title shows the transport label and length. A PIN info without a transport length
	 * reports -1 here.
	 */
	protected String getMsgPinTransportTitle(boolean isSpe) {
		String transportPinLabel = getPinInfo().getTransportLabel();
		String transportPinLength = String.valueOf(getPinInfo().getTransportLength());
		return getString("AbstractInitializeCredentialApp.pinTransport.title", transportPinLabel, transportPinLength);
	}

	public char[] getNewPin() {
		return newPin;
	}

	public char[][] getNewPins() {
		return newPins;
	}

	public char[] getTransportPin() {
		return transportPin;
	}

	/**
	 * Works on a clone so the minimum change does not touch the codec held by the PIN info. -1
	 * means no transport length, and the codec keeps its own minimum. Example: a codec of 6..8
	 * with transport length 5 yields 5..8.
	 */
	protected CommonPinCodec getTransportPinCodec() throws CardApplicationException {
		CommonPinCodec pinCodec = (CommonPinCodec) getPinInfo().getPinCodec().clone();
		if (getPinInfo().getTransportLength() != -1) {
			pinCodec.setMinCharacters(getPinInfo().getTransportLength());
		}
		return pinCodec;
	}

	/**
	 * Returns null when no PIN info is selected, or when the PIN info carries no static transport
	 * value.
	 */
	protected char[] getTransportPinStatic() throws CardApplicationException {
		if (getPinInfo() == null) {
			return null;
		}
		return getPinInfo().getTransportValue();
	}

	/**
	 * The literal path runs whenever newPin is set, even if transportPin is null; in that case
	 * only a static transport value supplies the current PIN. Otherwise SPE is tried. If SPE is
	 * unavailable but enforced, SpeRequiredException is thrown before any GUI query.
	 */
	@Override
	public void initializeCredential() throws CardApplicationException {
		basicBeginTransaction();
		if (getNewPin() != null) {
			basicInitializeCredentialLiteral(getTransportPin(), getNewPin());
		} else if (isSpeSupported()) {
			basicInitializeCredentialSpe();
		} else {
			if (isEnforceSPE()) {
				throw new SpeRequiredException();
			}
			basicInitializeCredentialGui();
		}
	}

	/**
	 * True exactly when no static transport value exists, so the current PIN must be entered.
	 */
	public boolean isEnterCurrentPin() throws CardApplicationException {
		return getTransportPinStatic() == null;
	}

	/**
	 * Support is checked against the PIN's own codec, not the transport codec, and a disabled SPE
	 * setting always forces the GUI path.
	 */
	protected boolean isSpeSupported() {
		return getPinEntryApplication().supportsPinModify(getPinInfo().getPinCodec()) && !isDisableSPE();
	}

	@Override
	public void setNewPin(char[] newPin) {
		this.newPin = newPin;
	}

	@Override
	public void setNewPins(char[][] newPins) {
		this.newPins = newPins;
	}

	@Override
	public void setTransportPin(char[] transportPin) {
		this.transportPin = transportPin;
	}
}
