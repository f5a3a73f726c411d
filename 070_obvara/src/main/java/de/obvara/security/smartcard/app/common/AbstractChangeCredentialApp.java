package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.common.IPinCodec;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardAuthenticationException;
import de.obvara.security.smartcard.model.app.SpeRequiredException;
import de.obvara.security.smartcard.model.cmd.ICmdChangeReferenceData;
import de.obvara.tools.message.MessageBundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Card application which is abstract in the sense that specific credentials
 * need to be set up before <code>changeCredential()</code> is called.
 * 
 * 
 */
abstract public class AbstractChangeCredentialApp extends
		AbstractCredentialApp implements IChangeCredentialApplication {

	/**
	 * Each app class keeps its own bundle reference, so getString resolves keys against this
	 * package's messages.
	 */
	@SuppressWarnings("hiding")
	final private static MessageBundle Msg = PACKAGE.Messages;

	/**
	 * When true, one old and new PIN pair is applied to every supported PIN in turn. This also
	 * turns SPE off (see isSpeSupported()).
	 */
	private boolean sameValueForAllPins = false;

	/**
	 * Preset PINs from setOldPin/setNewPin. A non-null new PIN makes changeCredential() skip both
	 * SPE and the GUI.
	 */
	private char[] oldPin;

	private char[] newPin;

	/**
	 * Read only on the SPE path. It decides whether the terminal also asks for the current PIN.
	 */
	private boolean enterCurrentPin = true;

	/**
	 * Make some debug messages visible
	 * 
	 */
	@SuppressWarnings("hiding")
	final private static Logger Log = PACKAGE.Log;

	/**
	 * An application that is supposed to handle the credential modify
	 * operations. In many cases, the PinInfo information is determined
	 * statically, so it is set here. For more specific use cases, other
	 * setter/getter methods can be found in the subclasses
	 * 
	 * @param cardModel
	 *            The card product
	 * @param connection
	 *            The connection to the card
	 * @param supportedInfos
	 *            The supported pins
	 * @throws CardApplicationException
	 */
	public AbstractChangeCredentialApp(ICardProduct cardModel,
			ICardConnection connection, IPinInfo[] supportedInfos)
			throws CardApplicationException {
		super(cardModel, connection, supportedInfos);
	}

	/**
	 * Query the old, the new and the repeated PIN via GUI and change the
	 * credential.
	 * 
	 * @throws CardApplicationException
	 */
	protected void basicChangeCredentialGui() throws CardApplicationException {
		// The three prompts are built once from the current PIN info, even when the same values
		// are later applied to every supported PIN.
		char[] oldPin = queryPin(getMsgCredentialOldTitleExpanded(false),
				getMsgCredentialOldPromptExpanded(false));
		char[] newPin = queryPin(getMsgCredentialNewTitleExpanded(false),
				getMsgCredentialNewPromptExpanded(false));
		char[] repeatPin = queryPin(
				getMsgCredentialRepeatTitleExpanded(false),
				getMsgCredentialRepeatPromptExpanded(false));
		// A mismatch is reported before any command reaches the card. Arrays.equals also treats
		// two null arrays as equal.
		if (!Arrays.equals(newPin, repeatPin)) {
			throw new CardAuthenticationException(
					0,
					0,
					getString("AbstractChangeCredentialApp.error.PinMismatch")); //$NON-NLS-1$
		}
		// Leaves the last supported PIN as the current PIN info. An empty supported list changes
		// nothing and raises no error.
		if (isSameValueForAllPins()) {
			for (IPinInfo nextPinInfo : getSupportedPinInfos()) {
				setPinInfo(nextPinInfo);
				Log
						.log(
								Level.INFO,
								"set all pins to same value, changing pin "
										+ getPinInfo().getLabel());
				basicChangeCredentialLiteral(oldPin, newPin);
			}
		} else {
			basicChangeCredentialLiteral(oldPin, newPin);
		}
	}

	/**
	 * Change the credential of the current PIN using the given values.
	 * 
	 * @param oldPin
	 *            The old PIN
	 * @param newPin
	 *            The new PIN
	 * 
	 * @throws CardApplicationException
	 */
	protected void basicChangeCredentialLiteral(char[] oldPin, char[] newPin)
			throws CardApplicationException {
		// The PIN's directory is selected first so that verify and change both run in it.
		getFileSystem().selectDf(getPinInfo().getDirectory(), false);
		// A PIN already verified is not verified again. Otherwise the old PIN is verified before
		// the change command.
		if (!isVerified(getPinInfo())) {
			try {
				cmdVerify(getPinInfo(), oldPin);
			} catch (CardApplicationException e) {
				// Only the three listed status word pairs are swallowed. Any other failure aborts
				// before the change command is sent.
				int check = e.getSw1();
				int warning = e.getSw2();
				// these status words do not prevent the change attempt
				if (!((check == 0x69) & (warning == 0x84))
						&& !((check == 0x69) & (warning == 0x85))
						&& !((check == 0x6A) & (warning == 0x80))) {
					throw e;
				}
			}
		}
		ICmdChangeReferenceData cmdSet = getCommand(ICmdChangeReferenceData.class);
		// In explicit mode only the new PIN goes to the card. Otherwise old and new PIN are both
		// encoded with the PIN's codec and sent together.
		if (cmdSet.isExplicitModeSupported()) {
			cmdChangeCredential(getPinInfo(), newPin);
		} else {
			cmdChangeCredential(getPinInfo(), getPinInfo().getPinCodec(),
					oldPin, newPin);
		}
	}

	/**
	 * Change the credential of the current PIN via the secure pin entry
	 * device.
	 * 
	 * @throws CardApplicationException
	 */
	protected void basicChangeCredentialSpe() throws CardApplicationException {
		getFileSystem().selectDf(getPinInfo().getDirectory(), false);
		IPinCodec codec = getPinInfo().getPinCodec();
		RequestAPDU apdu = null;
		ICmdChangeReferenceData cmdset = getCommand(ICmdChangeReferenceData.class);
		// With the current PIN requested, the command carries two codec templates, one for the old
		// and one for the new PIN, for the pin entry device to fill.
		if (isEnterCurrentPin()) {
			apdu = cmdset.create(getPinInfo().getReference(),
					codec.getTemplate(), codec.getTemplate());
		} else {
			apdu = cmdset.create(getPinInfo().getReference(), codec
					.getTemplate());
		}
		try {
			// CardException is wrapped so callers only handle CardApplicationException.
			// checkResponse evaluates the card's answer to the modify request.
			cmdset.checkResponse(getPinEntryApplication().sendModifyRequest(
					apdu, codec, isEnterCurrentPin(), getSpeInstructions()));
		} catch (CardException ex) {
			throw new CardApplicationException(ex);
		}
	}

	@Override
	public void changeCredential() throws CardApplicationException {
		// The transaction is begun before any branch, so every path below runs inside it.
		basicBeginTransaction();

		// Precedence is a preset new PIN, then SPE, then the GUI. Only the new PIN is tested for
		// null; the old PIN is passed on as it is.
		if (getNewPin() != null) {
			if (isSameValueForAllPins()) {
				for (IPinInfo nextPinInfo : getSupportedPinInfos()) {
					setPinInfo(nextPinInfo);
					Log
							.log(
									Level.INFO,
									"set all pins to same value, changing pin "
											+ getPinInfo().getLabel());
					basicChangeCredentialLiteral(this.getOldPin(),
							this.getNewPin());
				}
			} else {
				basicChangeCredentialLiteral(this.getOldPin(), this.getNewPin());
			}
		} else if (isSpeSupported()) {
			basicChangeCredentialSpe();
		} else {
			// Same-value mode never uses SPE, so it reaches the GUI even when SPE is enforced.
			if (isEnforceSPE() && !isSameValueForAllPins())
				throw new SpeRequiredException();
			basicChangeCredentialGui();
		}
	}

	@Override
	protected IPinInfo[] filterPinInfos(IPinInfo[] pinInfos)
			throws CardApplicationException {
		// This runs from the superclass constructor, before this class's fields are initialized,
		// so it may use only state the superclass has set up. Fixed PINs and PINs whose state is
		// not changeable are dropped. An empty input gives an empty array.
		List answer = new ArrayList();
		IPinStateApplication psa = getCardProduct()
				.createCardApplication(getCardConnection(),
						IPinStateApplication.class);
		for (IPinInfo pinInfo : pinInfos) {
			if (!pinInfo.isFixed()) {
				if (psa.getPinState(pinInfo).isChangeable()) {
					answer.add(pinInfo);
				}
			}
		}
		return (IPinInfo[]) answer.toArray(new IPinInfo[answer.size()]);
	}

	@Override
	protected MessageBundle getMessageBundle() {
		return AbstractChangeCredentialApp.Msg;
	}

	protected String getMsgCredentialDirectPromptExpanded() {
		String terminal = getCard().getCardTerminal().getName();
		String pinName = getPinInfo().getLabel();
		IPinCodec codec = getPinInfo().getPinCodec();
		String charmin = String.valueOf(codec.getMinCharacters());
		String charmax = String.valueOf(codec.getMaxCharacters());
		return getString("AbstractChangeCredentialApp.pinDirect.promptSPE",
				terminal, pinName, charmin, charmax);
	}

	protected String getMsgCredentialNewPromptExpanded(boolean direct) {
		String terminal = getCard().getCardTerminal().getName();
		String pinName = getPinInfo().getLabel();
		IPinCodec codec = getPinInfo().getPinCodec();
		String charmin = String.valueOf(codec.getMinCharacters());
		String charmax = String.valueOf(codec.getMaxCharacters());
		// SPE prompt or GUI prompt
		if (direct) {
			return getString("AbstractChangeCredentialApp.pinNew.promptSPE",
					terminal, pinName, charmin, charmax);
		}
		return getString("AbstractChangeCredentialApp.pinNew.promptGUI",
				terminal, pinName, charmin, charmax);
	}

	protected String getMsgCredentialNewTitleExpanded(boolean direct) {
		return getString("AbstractChangeCredentialApp.pinNew.title"); //$NON-NLS-1$
	}

	protected String getMsgCredentialOldPromptExpanded(boolean direct) {
		String terminal = getCard().getCardTerminal().getName();
		String pinName = getPinInfo().getLabel();
		if (direct) {
			return getString("AbstractChangeCredentialApp.pinOld.promptSPE",
					terminal, pinName);
		}
		return getString("AbstractChangeCredentialApp.pinOld.promptGUI",
				terminal, pinName);
	}

	protected String getMsgCredentialOldTitleExpanded(boolean direct) {
		return getString("AbstractChangeCredentialApp.pinOld.title"); //$NON-NLS-1$
	}

	protected String getMsgCredentialRepeatPromptExpanded(boolean direct) {
		String terminal = getCard().getCardTerminal().getName();
		String pinName = getPinInfo().getLabel();
		if (direct) {
			return getString("AbstractChangeCredentialApp.pinRepeat.promptSPE",
					terminal, pinName);
		}
		return getString("AbstractChangeCredentialApp.pinRepeat.promptGUI",
				terminal, pinName);
	}

	protected String getMsgCredentialRepeatTitleExpanded(boolean direct) {
		return Msg.getString("AbstractChangeCredentialApp.pinRepeat.title"); //$NON-NLS-1$
	}

	/**
	 * @see de.obvara.security.smartcard.app.common.IChangeCredentialApplication#getNewPin()
	 */
	public char[] getNewPin() {
		return newPin;
	}

	/**
	 * @see de.obvara.security.smartcard.app.common.IChangeCredentialApplication#getOldPin()
	 */
	public char[] getOldPin() {
		return oldPin;
	}

	/**
	 * Get the instructions to present to users for SPE operations.
	 * Instructions for entering the "old" PIN are included if
	 * {@link #isEnterCurrentPin()} is <code>true</code>.
	 * 
	 * @return The array of instruction strings.
	 */
	protected String[] getSpeInstructions() {
		// Indirect modify shows one prompt per entry: old (if requested), new and repeat. That
		// gives three strings with enterCurrentPin true and two without. Otherwise the device gets
		// a single prompt.
		ArrayList l = new ArrayList(3);
		if (getPinEntryApplication().supportsPinModifyIndirect(
				getPinInfo().getPinCodec())) {
			if (isEnterCurrentPin()) {
				l.add(getMsgCredentialOldPromptExpanded(true));
			}
			l.add(getMsgCredentialNewPromptExpanded(true));
			l.add(getMsgCredentialRepeatPromptExpanded(true));
		} else {
			if (isEnterCurrentPin()) {
				l.add(getMsgCredentialDirectPromptExpanded());
			} else {
				l.add(getMsgCredentialNewPromptExpanded(true));
			}
		}
		return (String[]) l.toArray(new String[l.size()]);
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
	 * @return <code>true</code> if direct card change is supported.
	 */
	protected boolean isSpeSupported() {
		// All three conditions must hold. Same-value mode is excluded because a single SPE entry
		// changes only the current PIN.
		return (// supported by the card
		getPinEntryApplication().supportsPinModify(getPinInfo().getPinCodec())
		// can be overridden by configuration
		&& !isDisableSPE()
		// not possible when same values are set for all pins
		&& !isSameValueForAllPins());
	}

	/**
	 * @param enterCurrentPin
	 *            Set to <code>true</code> if the current PIN should be checked
	 *            before the new PIN is set. This parameter is only used for
	 *            operations via SPE.
	 */
	public void setEnterCurrentPin(boolean enterCurrentPin) {
		this.enterCurrentPin = enterCurrentPin;
	}

	/**
	 * @see de.obvara.security.smartcard.app.common.IChangeCredentialApplication
	 */
	@Override
	public void setNewPin(char[] newPin) {
		// The array reference is stored as given, so later changes the caller makes to the same
		// array are seen here. The same holds for setOldPin.
		this.newPin = newPin;
	}

	/**
	 * @see de.obvara.security.smartcard.app.common.IChangeCredentialApplication
	 */
	@Override
	public void setOldPin(char[] oldPin) {
		this.oldPin = oldPin;
	}

	/**
	 * @see de.obvara.security.smartcard.app.common.IChangeCredentialApplication
	 */
	@Override
	public void setSameValueForAllPins(boolean sameValueForAllPins) {
		this.sameValueForAllPins = sameValueForAllPins;
	}
}
