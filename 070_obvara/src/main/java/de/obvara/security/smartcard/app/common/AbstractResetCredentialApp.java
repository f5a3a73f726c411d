/*
 * Resets a PIN through its resetting PIN using the reset retry counter command, either only
 * unblocking it or also setting a new value, as isResetRetryCounterOnly on the resetting pin info
 * decides. resetCredential starts a transaction, then uses preset PINs, secure PIN entry on the
 * reader (SPE) or GUI dialogs; the GUI path collects the PINs and hands them to the literal path.
 * The configurable flag p2ReferencesResettingPin decides whether the directory and command
 * reference come from the resetting PIN or from the target PIN. filterPinInfos offers only
 * resettable PINs whose resetting PIN is verifiable.
 */
package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.common.IPinCodec;
import de.obvara.security.smartcard.common.PinState;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.IResettingPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardAuthenticationException;
import de.obvara.security.smartcard.model.app.SpeRequiredException;
import de.obvara.security.smartcard.model.cmd.ICmdResetRetryCounter;
import de.obvara.tools.dom.ElementConfigurationException;
import de.obvara.tools.dom.ElementTools;
import de.obvara.tools.message.MessageBundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Element;

public abstract class AbstractResetCredentialApp extends
		AbstractCredentialApp implements IResetCredentialApplication {

	static private final MessageBundle Msg = PACKAGE.Messages;

	private char[] resettingPin;

	private char[] newPin;

	/**
	 * False by default: the directory and reference of the target PIN are used; configure can
	 * switch both to the resetting PIN.
	 */
	private boolean p2ReferencesResettingPin = false;

	public AbstractResetCredentialApp(ICardProduct cardProduct,
			ICardConnection connection, IPinInfo[] supportedPinInfos)
			throws CardApplicationException {
		super(cardProduct, connection, supportedPinInfos);
	}

	protected void basicResetCredentialGui() throws CardApplicationException {
		// The resetting PIN is always asked for; a new PIN is asked for only when the reset also
		// sets a value.
		char[] resettingPin = queryPin(getMsgPinResetTitle(false),
				getMsgPinResetPrompt(false));
		IResettingPinInfo resettingPinInfo = getPinInfo()
				.getResettingPinInfo();
		// Both stay null in retry-counter-only mode, where the literal path never encodes newPin.
		char[] newPin = null;
		char[] repeat = null;
		if (!resettingPinInfo.isResetRetryCounterOnly()) {
			newPin = queryPin(getMsgPinNewTitle(false),
					getMsgPinNewPrompt(false));
			repeat = queryPin(getMsgPinRepeatTitle(false),
					getMsgPinRepeatPrompt(false));
			if (!Arrays.equals(newPin, repeat)) {
				throw new CardAuthenticationException(0, 0, getString(
						"AbstractResetCredentialApp.error.PinMismatch")); //$NON-NLS-1$
			}
		}
		basicResetCredentialLiteral(resettingPin, newPin);
	}

	protected void basicResetCredentialLiteral(char[] resettingPin, char[] newPin)
			throws CardApplicationException {
		IResettingPinInfo resettingPinInfo = getPinInfo()
				.getResettingPinInfo();
		// One choice governs both the directory selected and the reference sent in the command.
		IPinInfo p2Reference = getPinInfo();
		if (isP2ReferencesResettingPin()) {
			p2Reference = resettingPinInfo;
		}
		getFileSystem().selectDf(p2Reference.getDirectory(), false);
		// Retry-counter-only sends just the resetting PIN data; otherwise the new PIN, encoded
		// with the target PIN's codec, follows it.
		if (resettingPinInfo.isResetRetryCounterOnly()) {
			byte[] resettingPinData = resettingPinInfo.getPinCodec().encode(
					resettingPin);
			cmdResetRetryCounter(p2Reference.getReference(), resettingPinData);
		} else {
			byte[] resettingPinData = resettingPinInfo.getPinCodec().encode(
					resettingPin);
			byte[] newPinData = getPinInfo().getPinCodec().encode(
					newPin);
			cmdResetRetryCounter(p2Reference.getReference(), resettingPinData,
					newPinData);
		}
	}

	protected void basicResetCredentialSpe() throws CardApplicationException {
		IResettingPinInfo resettingPinInfo = getPinInfo()
				.getResettingPinInfo();
		IPinInfo p2Reference = getPinInfo();
		if (isP2ReferencesResettingPin()) {
			p2Reference = resettingPinInfo;
		}
		getFileSystem().selectDf(p2Reference.getDirectory(), false);
		ICmdResetRetryCounter cmd = getCommand(ICmdResetRetryCounter.class);
		if (resettingPinInfo.isResetRetryCounterOnly()) {
			// Only one PIN is entered here, so a verify-style reader request is used, and
			// prompts[0] is safe because getMsgInstructionsSpe returns exactly one prompt in this
			// mode.
			RequestAPDU request = cmd.createWithResettingCode(p2Reference
					.getReference(), resettingPinInfo.getPinCodec().getTemplate());
			String[] prompts = getMsgInstructionsSpe();
			try {
				cmd.checkResponse(getPinEntryApplication().sendVerifyRequest(
						request, resettingPinInfo.getPinCodec(), prompts[0]));
			} catch (CardException e) {
				throw new CardApplicationException(e);
			}
		} else {
			// Two templates, resetting PIN then new PIN; the true argument tells the reader a
			// current (resetting) PIN is entered before the new one.
			RequestAPDU request = cmd.create(p2Reference.getReference(),
					resettingPinInfo.getPinCodec().getTemplate(), getPinInfo().getPinCodec()
							.getTemplate());
			String[] prompts = getMsgInstructionsSpe();
			try {
				cmd.checkResponse(getPinEntryApplication().sendModifyRequest(request,
						resettingPinInfo.getPinCodec(), true, prompts));
			} catch (CardException e) {
				throw new CardApplicationException(e);
			}
		}
	}

	public void configure(Element element) throws ElementConfigurationException {
		super.configure(element);
		// The current flag value is passed as the fallback argument when reading
		// "p2ReferencesResettingPin" from the element.
		setP2ReferencesResettingPin(ElementTools.getBoolean(element,
				"p2ReferencesResettingPin", isP2ReferencesResettingPin())); //$NON-NLS-1$
	}

	@Override
	protected IPinInfo[] filterPinInfos(IPinInfo[] pinInfos)
			throws CardApplicationException {
		List visiblePinInfos = new ArrayList();
		// A separate pin-state application is created from the card product to read the state of
		// each PIN and of its resetting PIN.
		IPinStateApplication psa = (IPinStateApplication) getCardProduct()
				.createCardApplication(getCardConnection(),
						IPinStateApplication.class);
		for (int i = 0; i < pinInfos.length; i++) {
			IPinInfo pinInfo = pinInfos[i];
			PinState pinState = psa.getPinState(pinInfo);
			boolean isResettable = pinState.isResettable();
			if (isResettable) {
				IResettingPinInfo resettingPinInfo = pinInfo.getResettingPinInfo();
				// PINs without a resetting pin info are skipped, as are those whose resetting PIN
				// cannot currently be verified.
				if (resettingPinInfo != null) {
					PinState resettingPinState = psa
							.getPinState(resettingPinInfo);
					boolean isVerifyable = resettingPinState.isVerifiable();
					if (isVerifyable) {
						visiblePinInfos.add(pinInfo);
					}
				}
			}
		}
		return (IPinInfo[]) visiblePinInfos.toArray(new IPinInfo[visiblePinInfos
				.size()]);
	}

	@Override
	protected MessageBundle getMessageBundle() {
		return Msg;
	}

	/**
	 * Example: retry-counter-only with indirect verify gives [reset]; with a value and indirect
	 * modify gives [reset, new, repeat]; without indirect support either mode gives one direct
	 * prompt.
	 */
	protected String[] getMsgInstructionsSpe() {
		ArrayList items = new ArrayList(3);
		if (getPinInfo().getResettingPinInfo().isResetRetryCounterOnly()) {
			if (getPinEntryApplication().supportsPinVerifyIndirect(
					getPinInfo().getResettingPinInfo().getPinCodec())) {
				items.add(getMsgPinResetPrompt(true));
			} else {
				items.add(getMsgPinDirectPrompt());
			}
		} else {
			if (getPinEntryApplication().supportsPinModifyIndirect(
					getPinInfo().getResettingPinInfo().getPinCodec())) {
				items.add(getMsgPinResetPrompt(true));
				items.add(getMsgPinNewPrompt(true));
				items.add(getMsgPinRepeatPrompt(true));
			} else {
				items.add(getMsgPinDirectPrompt());
			}
		}
		return (String[]) items.toArray(new String[items.size()]);
	}

	protected String getMsgPinDirectPrompt() {
		String pinReader = getCard().getCardTerminal().getName();
		String pinLabel = getPinInfo().getLabel();
		String pinResettingLabel = getPinInfo().getResettingPinInfo()
				.getLabel();
		if (getPinInfo().getResettingPinInfo().isResetRetryCounterOnly()) {
			return getString(
					"AbstractResetCredentialApp.pinDirectResetRetryCounter.promptSPE", pinReader, pinLabel, pinResettingLabel); //$NON-NLS-1$
		} else {
			// The limits come from the target PIN's codec, because the new value must satisfy the
			// target PIN's rules.
			IPinCodec resetPinCodec = getPinInfo().getPinCodec();
			String resetPinCodecMin = String.valueOf(resetPinCodec
					.getMinCharacters());
			String resetPinCodecMax = String.valueOf(resetPinCodec
					.getMaxCharacters());
			return getString(
					"AbstractResetCredentialApp.pinDirectResetPinValue.promptSPE", pinReader, pinLabel, pinResettingLabel, resetPinCodecMin, resetPinCodecMax); //$NON-NLS-1$
		}
	}

	protected String getMsgPinNewPrompt(boolean isSpe) {
		String pinReader = getCard().getCardTerminal().getName();
		String pinLabel = getPinInfo().getLabel();
		IPinCodec pinCodec = getPinInfo().getPinCodec();
		String pinMin = String.valueOf(pinCodec.getMinCharacters());
		String pinMax = String.valueOf(pinCodec.getMaxCharacters());
		if (isSpe) {
			return getString(
					"AbstractResetCredentialApp.pinNew.promptSPE", pinReader, pinLabel, pinMin, pinMax); //$NON-NLS-1$
		} else {
			return getString(
					"AbstractResetCredentialApp.pinNew.promptGUI", pinReader, pinLabel, pinMin, pinMax); //$NON-NLS-1$
		}
	}

	protected String getMsgPinNewTitle(boolean isSpe) {
		return getString("AbstractResetCredentialApp.pinNew.title"); //$NON-NLS-1$
	}

	protected String getMsgPinRepeatPrompt(boolean isSpe) {
		String pinReader = getCard().getCardTerminal().getName();
		String pinLabel = getPinInfo().getLabel();
		if (isSpe) {
			return getString(
					"AbstractResetCredentialApp.pinRepeat.promptSPE", pinReader, pinLabel); //$NON-NLS-1$
		} else {
			return getString(
					"AbstractResetCredentialApp.pinRepeat.promptGUI", pinReader, pinLabel); //$NON-NLS-1$
		}
	}

	protected String getMsgPinRepeatTitle(boolean isSpe) {
		return getString("AbstractResetCredentialApp.pinRepeat.title"); //$NON-NLS-1$
	}

	protected String getMsgPinResetPrompt(boolean isSpe) {
		String pinReader = getCard().getCardTerminal().getName();
		String pinLabel = getPinInfo().getLabel();
		String pinResettingLabel = getPinInfo().getResettingPinInfo()
				.getLabel();
		if (isSpe) {
			return getString(
					"AbstractResetCredentialApp.pinReset.promptSPE", pinReader, pinLabel, pinResettingLabel); //$NON-NLS-1$
		} else {
			return getString(
					"AbstractResetCredentialApp.pinReset.promptGUI", pinReader, pinLabel, pinResettingLabel); //$NON-NLS-1$
		}
	}

	protected String getMsgPinResetTitle(boolean isSpe) {
		return getString("AbstractResetCredentialApp.pinReset.title"); //$NON-NLS-1$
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
	 * Judged on the resetting PIN's codec, since that PIN is always the one entered on the reader.
	 */
	protected boolean isSpeSupported() {
		return getPinEntryApplication().supportsPinModify(
				getPinInfo().getResettingPinInfo().getPinCodec())
				&& !isDisableSPE();
	}

	/**
	 * The literal path needs both PINs, so in retry-counter-only mode a preset resetting PIN alone
	 * still leads to SPE or the GUI.
	 */
	public void resetCredential() throws CardApplicationException {
		basicBeginTransaction();
		if ((getResettingPin() != null) && (getNewPin() != null)) {
			basicResetCredentialLiteral(getResettingPin(), getNewPin());
		} else if (isSpeSupported()) {
			basicResetCredentialSpe();
		} else if (!isEnforceSPE()) {
			basicResetCredentialGui();
		} else {
			throw new SpeRequiredException();
		}
	}

	public void setNewPin(char[] newPin) {
		this.newPin = newPin;
	}

	protected void setP2ReferencesResettingPin(boolean p2ReferencesResettingPin) {
		this.p2ReferencesResettingPin = p2ReferencesResettingPin;
	}

	public void setResettingPin(char[] resettingPin) {
		this.resettingPin = resettingPin;
	}

}
