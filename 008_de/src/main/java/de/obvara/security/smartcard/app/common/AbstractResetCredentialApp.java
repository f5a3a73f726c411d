/*
 * Resets a card PIN with the help of its resetting PIN. Depending on the resetting PIN info, it
 * either resets the retry counter only or also sets a new value. resetCredential begins a
 * transaction and picks one of three paths: a literal path for PINs set through the setters, an
 * SPE path where the reader collects the PINs, or a GUI path that queries the user and feeds the
 * literal path. The configured flag p2ReferencesResettingPin decides whether the target PIN or the
 * resetting PIN supplies the directory and reference the command uses. filterPinInfos offers only
 * PINs that are resettable, have a resetting PIN info, and whose resetting PIN is verifiable.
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
import de.obvara.security.smartcard.model.IResettingPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardAuthenticationFailedException;
import de.obvara.security.smartcard.model.app.SpeRequiredException;
import de.obvara.security.smartcard.model.cmd.ICmdResetRetryCounter;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.message.MessageBundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

abstract public class AbstractResetCredentialApp extends AbstractCredentialApp
		implements IResetCredentialApplication {

	private static final MessageBundle Msg = PACKAGE.Messages;

	/**
	 * Resetting PIN set through setResettingPin. It is used only when newPin is also set.
	 */
	private char[] resettingPin;

	private char[] newPin;

	/**
	 * Defaults to false, so the command references the target PIN unless configure sets the flag.
	 */
	private boolean p2ReferencesResettingPin = false;

	public AbstractResetCredentialApp(ICardProduct cardProduct, ICardConnection cardConnection,
			IPinInfo[] supportedPinInfos) throws CardApplicationException {
		super(cardProduct, cardConnection, supportedPinInfos);
	}

	protected void basicResetCredentialGui() throws CardApplicationException {
		// Unlike initialization there is no static value here, so the resetting PIN is always
		// queried.
		char[] resettingPinStatic = queryPin(getMsgPinResetTitle(false), getMsgPinResetPrompt(false));
		IResettingPinInfo resettingPinInfo = getPinInfo().getResettingPinInfo();
		// Both stay null when only the retry counter is reset. The literal path then never encodes
		// pinValue.
		char[] pinValue = null;
		char[] pinValueRepeat = null;
		if (!resettingPinInfo.isResetRetryCounterOnly()) {
			pinValue = queryPin(getMsgPinNewTitle(false), getMsgPinNewPrompt(false));
			pinValueRepeat = queryPin(getMsgPinRepeatTitle(false), getMsgPinRepeatPrompt(false));
			if (!Arrays.equals(pinValue, pinValueRepeat)) {
				throw new CardAuthenticationFailedException(getString("AbstractResetCredentialApp.error.PinMismatch"));
			}
		}
		basicResetCredentialLiteral(resettingPinStatic, pinValue);
	}

	protected void basicResetCredentialLiteral(char[] resettingPin, char[] pinValue) throws CardApplicationException {
		IResettingPinInfo resettingPinInfo = getPinInfo().getResettingPinInfo();
		IPinInfo appPinInfo = getPinInfo();
		// P2 is either RPC or App
		if (isP2ReferencesResettingPin()) {
			appPinInfo = resettingPinInfo;
		}
		// The directory and the reference both come from the same PIN info, so the selected
		// directory matches the reference that is sent.
		getFileSystem().selectDf(appPinInfo.getDirectory(), false);
		// The resetting value is always encoded with the resetting PIN's codec, and a new value
		// with the target PIN's codec.
		if (resettingPinInfo.isResetRetryCounterOnly()) {
			byte[] rawPuk = resettingPinInfo.getPinCodec().encode(resettingPin);
			cmdResetRetryCounter(appPinInfo.getReference(), rawPuk);
		} else {
			byte[] rawPuk = resettingPinInfo.getPinCodec().encode(resettingPin);
			byte[] rawPin = getPinInfo().getPinCodec().encode(pinValue);
			cmdResetRetryCounter(appPinInfo.getReference(), rawPuk, rawPin);
		}
	}

	/**
	 * In retry-counter-only mode the reader performs a verify-style entry of the resetting PIN
	 * alone. Otherwise it performs a modify-style entry of the resetting PIN plus the new PIN. In
	 * both cases the response is checked, and a CardException is rewrapped.
	 */
	@SuppressWarnings("null")
	protected void basicResetCredentialSpe() throws CardApplicationException {
		IResettingPinInfo resettingPinInfo = getPinInfo().getResettingPinInfo();
		IPinInfo appPinInfo = getPinInfo();
		// P2 is either RPC or App
		if (isP2ReferencesResettingPin()) {
			appPinInfo = resettingPinInfo;
		}
		getFileSystem().selectDf(appPinInfo.getDirectory(), false);
		ICmdResetRetryCounter cmdResetRetryCounter = getCommand(ICmdResetRetryCounter.class);
		RequestAPDU request;
		String[] instructions;
		if (resettingPinInfo.isResetRetryCounterOnly()) {
			request = cmdResetRetryCounter.createWithResettingCode(appPinInfo.getReference(),
					resettingPinInfo.getPinCodec().getTemplate());
			// In retry-counter-only mode getMsgInstructionsSpe returns exactly one entry, so index
			// 0 is always present.
			instructions = getMsgInstructionsSpe();
			try {
				ResponseAPDU response = getPinEntryApplication().sendVerifyRequest(request,
						resettingPinInfo.getPinCodec(), instructions[0]);
				// check for error condition
				getCardProduct().checkResponse(request, response);
			} catch (CardException e) {
				throw CardApplicationException.create(e);
			}
		} else {
			// The resetting PIN's template comes from its codec, the new PIN's from the target PIN's codec.
			request = cmdResetRetryCounter.create(appPinInfo.getReference(),
					resettingPinInfo.getPinCodec().getTemplate(), getPinInfo().getPinCodec().getTemplate());
			// This gives three prompts with indirect modify support, or one combined prompt
			// without it.
			instructions = getMsgInstructionsSpe();
			try {
				// use a mingled pin codec to make the maximum flexibility
				CommonPinCodec pinCodec = (CommonPinCodec) getPinInfo().getPinCodec().clone();
				// The new PIN follows the resetting PIN's template in the request data.
				pinCodec.setInsertionOffsetNew(resettingPinInfo.getPinCodec().getTemplate().length);
				// With a target codec of 6..8 and a resetting codec of 8..12 the reader gets
				// 6..12, the widest range covering both entries. The base is the codec of
				// the PIN being reset.
				if (resettingPinInfo.getPinCodec().getMinCharacters() < pinCodec.getMinCharacters()) {
					pinCodec.setMinCharacters(resettingPinInfo.getPinCodec().getMinCharacters());
				}
				if (resettingPinInfo.getPinCodec().getMaxCharacters() > pinCodec.getMaxCharacters()) {
					pinCodec.setMaxCharacters(resettingPinInfo.getPinCodec().getMaxCharacters());
				}
				// Passing true makes the reader collect the resetting PIN as the current value
				// before the new PIN.
				ResponseAPDU response = getPinEntryApplication().sendModifyRequest(request, pinCodec, true,
						instructions);
				// check for error condition
				getCardProduct().checkResponse(request, response);
			} catch (CardException e) {
				throw CardApplicationException.create(e);
			}
		}
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		super.configure(element);
		setP2ReferencesResettingPin(
				ElementTools.getBoolean(element, "p2ReferencesResettingPin", isP2ReferencesResettingPin()));
	}

	@Override
	protected IPinInfo[] filterPinInfos(IPinInfo[] pinInfo) throws CardApplicationException {
		// The checks run in order, and the resetting PIN's state is read only for resettable
		// entries that have a resetting PIN info. Input order is kept.
		List<IPinInfo> result = new ArrayList<IPinInfo>();
		IPinStateApplication pinStateApp = getCardProduct().createCardApplication(getCardConnection(),
				IPinStateApplication.class);
		for (IPinInfo current : pinInfo) {
			PinState state = pinStateApp.getPinState(current);
			if (!state.isResettable()) {
				continue;
			}
			IResettingPinInfo resettingPinInfo = current.getResettingPinInfo();
			if (resettingPinInfo == null) {
				continue;
			}
			PinState resettingPinState = pinStateApp.getPinState(resettingPinInfo);
			if (!resettingPinState.isVerifiable()) {
				continue;
			}
			result.add(current);
		}
		return result.toArray(new IPinInfo[result.size()]);
	}

	@Override
	protected MessageBundle getMessageBundle() {
		return Msg;
	}

	/**
	 * This yields one prompt in retry-counter-only mode. Otherwise it yields three prompts (reset,
	 * new, repeat) when indirect modify is supported, or a single direct prompt when it is not.
	 */
	protected String[] getMsgInstructionsSpe() {
		ArrayList<String> userInfoList = new ArrayList<String>(3);
		if (getPinInfo().getResettingPinInfo().isResetRetryCounterOnly()) {
			if (getPinEntryApplication()
					.supportsPinVerifyIndirect(getPinInfo().getResettingPinInfo().getPinCodec())) {
				userInfoList.add(getMsgPinResetPrompt(true));
			} else {
				userInfoList.add(getMsgPinDirectPrompt());
			}
		} else {
			if (getPinEntryApplication()
					.supportsPinModifyIndirect(getPinInfo().getResettingPinInfo().getPinCodec())) {
				userInfoList.add(getMsgPinResetPrompt(true));
				userInfoList.add(getMsgPinNewPrompt(true));
				userInfoList.add(getMsgPinRepeatPrompt(true));
			} else {
				userInfoList.add(getMsgPinDirectPrompt());
			}
		}
		String[] userInfo = new String[userInfoList.size()];
		return userInfoList.toArray(userInfo);
	}

	/**
	 * Length limits come from the target PIN's codec and appear only when a new value is set.
	 * Retry-counter-only mode names just the two PIN labels.
	 */
	protected String getMsgPinDirectPrompt() {
		String cardTerminalName = getCard().getCardTerminal().getName();
		String pinLabel = getPinInfo().getLabel();
		String resettingPinLabel = getPinInfo().getResettingPinInfo().getLabel();
		if (getPinInfo().getResettingPinInfo().isResetRetryCounterOnly()) {
			return getString("AbstractResetCredentialApp.pinDirectResetRetryCounter.promptSPE", cardTerminalName,
					pinLabel, resettingPinLabel);
		}
		IPinCodec pinCodec = getPinInfo().getPinCodec();
		String minLength = String.valueOf(pinCodec.getMinCharacters());
		String maxLength = String.valueOf(pinCodec.getMaxCharacters());
		return getString("AbstractResetCredentialApp.pinDirectResetPinValue.promptSPE", cardTerminalName, pinLabel,
				resettingPinLabel, minLength, maxLength);
	}

	/**
	 * The limits shown are those of the target PIN's codec, not the resetting PIN's.
	 */
	protected String getMsgPinNewPrompt(boolean isSpe) {
		String cardTerminalName = getCard().getCardTerminal().getName();
		String pinLabel = getPinInfo().getLabel();
		IPinCodec pinCodec = getPinInfo().getPinCodec();
		String minLength = String.valueOf(pinCodec.getMinCharacters());
		String maxLength = String.valueOf(pinCodec.getMaxCharacters());
		if (isSpe) {
			return getString("AbstractResetCredentialApp.pinNew.promptSPE", cardTerminalName, pinLabel, minLength,
					maxLength);
		}
		return getString("AbstractResetCredentialApp.pinNew.promptGUI", cardTerminalName, pinLabel, minLength,
				maxLength);
	}

	protected String getMsgPinNewTitle(boolean isSpe) {
		return getString("AbstractResetCredentialApp.pinNew.title");
	}

	protected String getMsgPinRepeatPrompt(boolean isSpe) {
		String cardTerminalName = getCard().getCardTerminal().getName();
		String pinLabel = getPinInfo().getLabel();
		if (isSpe) {
			return getString("AbstractResetCredentialApp.pinRepeat.promptSPE", cardTerminalName, pinLabel);
		}
		return getString("AbstractResetCredentialApp.pinRepeat.promptGUI", cardTerminalName, pinLabel);
	}

	protected String getMsgPinRepeatTitle(boolean isSpe) {
		return getString("AbstractResetCredentialApp.pinRepeat.title");
	}

	/**
	 * The reset prompt names both the PIN being reset and the resetting PIN, so the user knows
	 * which value to type.
	 */
	protected String getMsgPinResetPrompt(boolean isSpe) {
		String cardTerminalName = getCard().getCardTerminal().getName();
		String pinLabel = getPinInfo().getLabel();
		String resettingPinLabel = getPinInfo().getResettingPinInfo().getLabel();
		if (isSpe) {
			return getString("AbstractResetCredentialApp.pinReset.promptSPE", cardTerminalName, pinLabel,
					resettingPinLabel);
		}
		return getString("AbstractResetCredentialApp.pinReset.promptGUI", cardTerminalName, pinLabel,
				resettingPinLabel);
	}

	protected String getMsgPinResetTitle(boolean isSpe) {
		return getString("AbstractResetCredentialApp.pinReset.title");
	}

	public char[] getNewPin() {
		return newPin;
	}

	public char[] getResettingPin() {
		return resettingPin;
	}

	protected boolean isP2ReferencesResettingPin() {
		return p2ReferencesResettingPin;
	}

	/**
	 * Modify support is checked against the resetting PIN's codec for both modes, including
	 * retry-counter-only mode.
	 */
	protected boolean isSpeSupported() {
		return getPinEntryApplication().supportsPinModify(getPinInfo().getResettingPinInfo().getPinCodec())
				&& !isDisableSPE();
	}

	/**
	 * The literal path requires both values to be set, even when only the retry counter is reset.
	 * If only one is set, it is ignored and SPE or the GUI asks again.
	 */
	@Override
	public void resetCredential() throws CardApplicationException {
		basicBeginTransaction();
		// allow programmatic access to pin
		if (getResettingPin() != null && getNewPin() != null) {
			basicResetCredentialLiteral(getResettingPin(), getNewPin());
		} else if (isSpeSupported()) {
			basicResetCredentialSpe();
		} else {
			// If SPE is enforced but unavailable, SpeRequiredException is thrown before any GUI
			// query.
			if (isEnforceSPE()) {
				throw new SpeRequiredException();
			}
			basicResetCredentialGui();
		}
	}

	@Override
	public void setNewPin(char[] newPin) {
		this.newPin = newPin;
	}

	/**
	 * Normally driven by configure, which reads the attribute of the same name.
	 */
	protected void setP2ReferencesResettingPin(boolean p2ReferencesResettingPin) {
		this.p2ReferencesResettingPin = p2ReferencesResettingPin;
	}

	@Override
	public void setResettingPin(char[] resettingPin) {
		this.resettingPin = resettingPin;
	}
}
