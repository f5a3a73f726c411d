/*
 * Changes a card PIN by one of three routes: a literal change using values the caller stored with
 * setOldPin and setNewPin, a change typed on the reader's secure PIN pad, or a change using old,
 * new and repeat values gathered through queryPin. changeCredential begins a transaction and then
 * picks the route, checking first for a stored new PIN and then for secure entry support. When
 * sameValueForAllPins is set, the literal and prompted routes loop over every supported PIN info
 * and call setPinInfo on each, so the active PIN info is shared state that the loop moves forward.
 * Every route first selects the directory of the active PIN. The prompt builders and
 * getSpeInstructions read that active PIN info to fill in the terminal name, PIN label and length
 * bounds.
 */
package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.common.IPinCodec;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardAuthenticationFailedException;
import de.obvara.security.smartcard.model.app.CardStatusCodeException;
import de.obvara.security.smartcard.model.app.SpeRequiredException;
import de.obvara.security.smartcard.model.cmd.ICmdChangeReferenceData;
import de.obvara.tools.message.MessageBundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

abstract public class AbstractChangeCredentialApp extends AbstractCredentialApp
		implements IChangeCredentialApplication {

	private static final MessageBundle Msg = PACKAGE.Messages;

	/**
	 * When true, the literal and prompted routes change every supported PIN to the same value.
	 * isSpeSupported then reports false, so secure entry is never used in this mode.
	 */
	private boolean sameValueForAllPins = false;

	/**
	 * Set by the caller and passed to verification, and to the change command when explicit mode
	 * is unsupported.
	 */
	private char[] oldPin;

	/**
	 * A non-null value makes changeCredential take the literal route instead of secure entry or
	 * prompting.
	 */
	private char[] newPin;

	/**
	 * Defaults to true. It decides whether the secure entry request carries a template for the
	 * current PIN and whether the reader is told to ask for it.
	 */
	private boolean enterCurrentPin = true;

	private static final Logger Log = PACKAGE.Log;

	public AbstractChangeCredentialApp(ICardProduct cardProduct, ICardConnection cardConnection,
			IPinInfo[] supportedPinInfos) throws CardApplicationException {
		super(cardProduct, cardConnection, supportedPinInfos);
	}

	/**
	 * All three prompts are built from the PIN info active at call time. In the same-value case
	 * the user therefore sees only that PIN's label, although every supported PIN is changed.
	 */
	protected void basicChangeCredentialGui() throws CardApplicationException {
		char[] oldPin = queryPin(getMsgCredentialOldTitleExpanded(false), getMsgCredentialOldPromptExpanded(false));
		char[] newPin = queryPin(getMsgCredentialNewTitleExpanded(false), getMsgCredentialNewPromptExpanded(false));
		char[] repeat = queryPin(getMsgCredentialRepeatTitleExpanded(false),
				getMsgCredentialRepeatPromptExpanded(false));
		// The mismatch is detected before any command reaches the card, so the card is left
		// untouched.
		if (!Arrays.equals(newPin, repeat)) {
			throw new CardAuthenticationFailedException(getString("AbstractChangeCredentialApp.error.PinMismatch"));
		}
		if (isSameValueForAllPins()) {
			IPinInfo[] allPinInfos = getSupportedPinInfos();
			for (int i = 0; i < allPinInfos.length; i++) {
				IPinInfo currentPinInfo = allPinInfos[i];
				// The change call below reads getPinInfo, so the active PIN has to be switched
				// before each change.
				setPinInfo(currentPinInfo);
				Log.log(Level.INFO, "set all pins to same value, changing pin " + getPinInfo().getLabel()); //$NON-NLS-1$
				basicChangeCredentialLiteral(oldPin, newPin);
			}
		} else {
			basicChangeCredentialLiteral(oldPin, newPin);
		}
	}

	/**
	 * Verification is skipped when the card already reports the PIN as verified. The change
	 * command then relies on that earlier verification.
	 */
	protected void basicChangeCredentialLiteral(char[] oldPin, char[] newPin) throws CardApplicationException {
		getFileSystem().selectDf(getPinInfo().getDirectory(), false);
		if (!isVerified(getPinInfo())) {
			try {
				cmdVerify(getPinInfo(), oldPin);
			} catch (CardStatusCodeException ex) {
				int sw1 = ex.getSw1();
				int sw2 = ex.getSw2();
				// these status words are tolerated, the change command decides
				if ((sw1 == 0x69) & (sw2 == 0x84)) {
				} else if ((sw1 == 0x69) & (sw2 == 0x85)) {
				} else if ((sw1 == 0x6a) & (sw2 == 0x80)) {
				} else {
					throw ex;
				}
			}
		}
		// In explicit mode only the new value is sent, so it depends on the verification above.
		// Otherwise the old and new values are encoded together with the PIN's codec.
		if (getCommand(ICmdChangeReferenceData.class).isExplicitModeSupported()) {
			// perform a change
			cmdChangeCredential(getPinInfo(), newPin);
		} else {
			// perform a change with old and new value
			cmdChangeCredential(getPinInfo(), getPinInfo().getPinCodec(), oldPin, newPin);
		}
	}

	/**
	 * The codec template stands in for each value the reader collects: there are two templates
	 * when the current PIN must be entered, otherwise one. The reader fills them in from its own
	 * keypad, and the response is passed to the card product for checking. A CardException from
	 * the exchange is rethrown wrapped as a CardApplicationException.
	 */
	protected void basicChangeCredentialSpe() throws CardApplicationException {
		getFileSystem().selectDf(getPinInfo().getDirectory(), false);
		IPinCodec pinCodec = getPinInfo().getPinCodec();
		ICmdChangeReferenceData cmdChange = getCommand(ICmdChangeReferenceData.class);
		RequestAPDU request;
		if (isEnterCurrentPin()) {
			request = cmdChange.create(getPinInfo().getReference(), pinCodec.getTemplate(), pinCodec.getTemplate());
		} else {
			request = cmdChange.create(getPinInfo().getReference(), pinCodec.getTemplate());
		}
		try {
			ResponseAPDU response = getPinEntryApplication().sendModifyRequest(request, pinCodec,
					isEnterCurrentPin(), getSpeInstructions());
			getCardProduct().checkResponse(request, response);
		} catch (CardException e) {
			throw CardApplicationException.create(e);
		}
	}

	@Override
	public void changeCredential() throws CardApplicationException {
		// The transaction is opened before routing, so every route's commands run inside it.
		basicBeginTransaction();
		if (getNewPin() != null) {
			if (isSameValueForAllPins()) {
				IPinInfo[] allPinInfos = getSupportedPinInfos();
				for (int i = 0; i < allPinInfos.length; i++) {
					IPinInfo currentPinInfo = allPinInfos[i];
					setPinInfo(currentPinInfo);
					Log.log(Level.INFO, "set all pins to same value, changing pin " + getPinInfo().getLabel()); //$NON-NLS-1$
					basicChangeCredentialLiteral(getOldPin(), getNewPin());
				}
			} else {
				basicChangeCredentialLiteral(getOldPin(), getNewPin());
			}
		} else {
			// The choice is made in this order. If the reader supports modify, secure entry is not
			// disabled and the same-value mode is off, secure entry is used. Otherwise, if secure
			// entry is enforced and the same-value mode is off, SpeRequiredException is thrown. In
			// every other case the user is prompted. For example, a reader without modify support
			// with enforcement on gives the exception, but with the same-value mode on it falls
			// back to prompting.
			if (isSpeSupported()) {
				basicChangeCredentialSpe();
			} else if (isEnforceSPE() && !isSameValueForAllPins()) {
				throw new SpeRequiredException();
			} else {
				basicChangeCredentialGui();
			}
		}
	}

	/**
	 * Fixed PINs are dropped before their state is queried, so only the others cost a state
	 * lookup. The remaining PINs keep their input order, and an empty input gives an empty array.
	 */
	@Override
	protected IPinInfo[] filterPinInfos(IPinInfo[] pinInfos) throws CardApplicationException {
		List elements = new ArrayList();
		IPinStateApplication pinStateApplication = getCardProduct().createCardApplication(getCardConnection(),
				IPinStateApplication.class);
		for (int i = 0; i < pinInfos.length; i++) {
			IPinInfo pinInfo = pinInfos[i];
			if (pinInfo.isFixed()) {
				continue;
			}
			if (pinStateApplication.getPinState(pinInfo).isChangeable()) {
				elements.add(pinInfo);
			}
		}
		return (IPinInfo[]) elements.toArray(new IPinInfo[elements.size()]);
	}

	@Override
	protected MessageBundle getMessageBundle() {
		return Msg;
	}

	/**
	 * Builds a single combined prompt with the terminal name, PIN label and minimum and maximum
	 * length. getSpeInstructions uses it when the reader cannot modify indirectly but the current
	 * PIN is still needed.
	 */
	protected String getMsgCredentialDirectPromptExpanded() {
		String terminal = getCard().getCardTerminal().getName();
		String pinLabel = getPinInfo().getLabel();
		IPinCodec pinCodec = getPinInfo().getPinCodec();
		String min = String.valueOf(pinCodec.getMinCharacters());
		String max = String.valueOf(pinCodec.getMaxCharacters());
		return getString("AbstractChangeCredentialApp.pinDirect.promptSPE", terminal, pinLabel, min, max);
	}

	/**
	 * Only the new-value prompt carries the codec's length bounds. isSecure chooses between the
	 * secure entry text and the on-screen text.
	 */
	protected String getMsgCredentialNewPromptExpanded(boolean isSecure) {
		String terminal = getCard().getCardTerminal().getName();
		String pinLabel = getPinInfo().getLabel();
		IPinCodec pinCodec = getPinInfo().getPinCodec();
		String min = String.valueOf(pinCodec.getMinCharacters());
		String max = String.valueOf(pinCodec.getMaxCharacters());
		if (isSecure) {
			return getString("AbstractChangeCredentialApp.pinNew.promptSPE", terminal, pinLabel, min, max);
		} else {
			return getString("AbstractChangeCredentialApp.pinNew.promptGUI", terminal, pinLabel, min, max);
		}
	}

	protected String getMsgCredentialNewTitleExpanded(boolean isSecure) {
		return getString("AbstractChangeCredentialApp.pinNew.title");
	}

	protected String getMsgCredentialOldPromptExpanded(boolean isSecure) {
		String terminal = getCard().getCardTerminal().getName();
		String pinLabel = getPinInfo().getLabel();
		if (isSecure) {
			return getString("AbstractChangeCredentialApp.pinOld.promptSPE", terminal, pinLabel);
		} else {
			return getString("AbstractChangeCredentialApp.pinOld.promptGUI", terminal, pinLabel);
		}
	}

	protected String getMsgCredentialOldTitleExpanded(boolean isSecure) {
		return getString("AbstractChangeCredentialApp.pinOld.title");
	}

	protected String getMsgCredentialRepeatPromptExpanded(boolean isSecure) {
		String terminal = getCard().getCardTerminal().getName();
		String pinLabel = getPinInfo().getLabel();
		if (isSecure) {
			return getString("AbstractChangeCredentialApp.pinRepeat.promptSPE", terminal, pinLabel);
		} else {
			return getString("AbstractChangeCredentialApp.pinRepeat.promptGUI", terminal, pinLabel);
		}
	}

	protected String getMsgCredentialRepeatTitleExpanded(boolean isSecure) {
		return Msg.getString("AbstractChangeCredentialApp.pinRepeat.title");
	}

	public char[] getNewPin() {
		return newPin;
	}

	public char[] getOldPin() {
		return oldPin;
	}

	/**
	 * With indirect modify support the list holds the old prompt, but only when enterCurrentPin is
	 * set, followed by the new and repeat prompts. Without it the list holds a single prompt. For
	 * example, indirect support with enterCurrentPin false gives two strings, while no indirect
	 * support with it true gives only the direct prompt.
	 */
	protected String[] getSpeInstructions() {
		ArrayList instructions = new ArrayList(3);
		if (getPinEntryApplication().supportsPinModifyIndirect(getPinInfo().getPinCodec())) {
			if (isEnterCurrentPin()) {
				instructions.add(getMsgCredentialOldPromptExpanded(true));
			}
			instructions.add(getMsgCredentialNewPromptExpanded(true));
			instructions.add(getMsgCredentialRepeatPromptExpanded(true));
		} else {
			if (isEnterCurrentPin()) {
				instructions.add(getMsgCredentialDirectPromptExpanded());
			} else {
				instructions.add(getMsgCredentialNewPromptExpanded(true));
			}
		}
		return (String[]) instructions.toArray(new String[instructions.size()]);
	}

	/**
	 * @return Returns the enterCurrentPin.
	 */
	public boolean isEnterCurrentPin() {
		return enterCurrentPin;
	}

	@Override
	public boolean isSameValueForAllPins() {
		return sameValueForAllPins;
	}

	/**
	 * Return <code>true</code> if this application can use a secure PIN entry to change the active pin. This requires
	 * card reader support, secure PIN entry not being disabled and not changing all pins to the same value.
	 * 
	 * @return <code>True</code> if speModifySupported.
	 */
	protected boolean isSpeSupported() {
		return getPinEntryApplication().supportsPinModify(getPinInfo().getPinCodec()) && !isDisableSPE()
				&& !isSameValueForAllPins();
	}

	/**
	 * @param enterCurrentPin
	 *            The enterCurrentPin to set.
	 */
	public void setEnterCurrentPin(boolean enterCurrentPin) {
		this.enterCurrentPin = enterCurrentPin;
	}

	@Override
	public void setNewPin(char[] newPin) {
		this.newPin = newPin;
	}

	@Override
	public void setOldPin(char[] oldPin) {
		this.oldPin = oldPin;
	}

	@Override
	public void setSameValueForAllPins(boolean sameForAll) {
		this.sameValueForAllPins = sameForAll;
	}

}
