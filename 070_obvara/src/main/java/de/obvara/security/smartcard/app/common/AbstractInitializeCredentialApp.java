/*
 * Initializes a card PIN by replacing its transport PIN with a new value. initializeCredential
 * starts a transaction, then picks one of three paths: values preset through the setters, secure
 * PIN entry on the reader (SPE), or GUI dialogs. The GUI path asks for the PIN twice and compares
 * the entries, then hands over to the literal path, which selects the PIN's directory and sends a
 * change command using the transport codec. When the pin info carries a static transport value,
 * that value replaces any supplied transport PIN and the transport prompt is dropped.
 * filterPinInfos offers only non-fixed PINs whose state reports them initializable.
 */
package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.common.CommonPinCodec;
import de.obvara.security.smartcard.common.IPinCodec;
import de.obvara.security.smartcard.common.PinState;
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

public abstract class AbstractInitializeCredentialApp extends
		AbstractCredentialApp implements IInitializeCredentialApplication {

	static private final MessageBundle Msg = PACKAGE.Messages;

	/**
	 * Transport PIN used by the literal path when a new PIN was preset; a static transport value
	 * from the pin info takes precedence over it.
	 */
	private char[] transportPin;

	private char[] newPin;

	private char[][] newPins;

	public AbstractInitializeCredentialApp(ICardProduct cardProduct,
			ICardConnection connection, IPinInfo[] supportedPinInfos)
			throws CardApplicationException {
		super(cardProduct, connection, supportedPinInfos);
	}

	protected void basicInitializeCredentialGui()
			throws CardApplicationException {
		// Stays null when a static transport value exists, because
		// basicInitializeCredentialLiteral substitutes that value anyway.
		char[] newTransportPin = null;
		if (getTransportPinStatic() == null) {
			newTransportPin = queryPin(getMsgPinTransportTitle(false),
					getMsgPinTransportPrompt(false));
		}
		char[] newPin1 = queryPin(getMsgPinNewTitle(false),
				getMsgPinNewPrompt(false));
		char[] newPin2 = queryPin(getMsgPinRepeatTitle(false),
				getMsgPinRepeatPrompt(false));
		// Arrays.equals compares contents, so equal entries held in different arrays pass; a
		// mismatch aborts before any card command is sent.
		if (!Arrays.equals(newPin1, newPin2)) {
			throw new CardAuthenticationException(0, 0, getString(
					"AbstractInitializeCredentialApp.error.PinMismatch")); //$NON-NLS-1$
		}
		basicInitializeCredentialLiteral(newTransportPin, newPin1);
	}

	protected void basicInitializeCredentialLiteral(char[] newTransportPin,
			char[] newPin) throws CardApplicationException {
		// The static value overrides the argument, so a transport PIN given through
		// setTransportPin has no effect for such PINs.
		if (getTransportPinStatic() != null) {
			newTransportPin = getTransportPinStatic();
		}
		// The PIN's directory is selected first so that the PIN reference in the following command
		// is resolved there.
		getFileSystem().selectDf(getPinInfo().getDirectory(), false);
		cmdChangeCredential(getPinInfo(), getTransportPinCodec(),
				newTransportPin, newPin);
	}

	protected void basicInitializeCredentialSpe()
			throws CardApplicationException {
		// The same adjusted codec serves as the template for both the transport PIN and the new
		// PIN, and it is also passed to the reader.
		CommonPinCodec transportPinCodec = getTransportPinCodec();
		ICmdChangeReferenceData cmd = getCommand(ICmdChangeReferenceData.class);
		RequestAPDU request;
		// isEnterCurrentPin is true exactly when no static value exists, so this branch means a
		// static transport value is present: the request carries one template (the new PIN only);
		// otherwise it carries two, transport PIN then new PIN.
		if (!isEnterCurrentPin() && (getTransportPinStatic() != null)) {
			request = cmd.create(getPinInfo().getReference(),
					transportPinCodec.getTemplate());
		} else {
			request = cmd
					.create(getPinInfo().getReference(),
							transportPinCodec.getTemplate(),
							transportPinCodec.getTemplate());
		}
		// With indirect support the reader shows one prompt per entry step; without it, a single
		// combined instruction is shown.
		boolean isIndirect = getPinEntryApplication()
				.supportsPinModifyIndirect(transportPinCodec);
		String[] prompts = getMsgInstructionsSpe(getPinInfo(), isIndirect);
		try {
			getFileSystem().selectDf(getPinInfo().getDirectory(), false);
			cmd.checkResponse(getPinEntryApplication().sendModifyRequest(
					request, transportPinCodec, isEnterCurrentPin(), prompts));
		} catch (CardException e) {
			throw new CardApplicationException(e);
		}
	}

	@Override
	protected IPinInfo[] filterPinInfos(IPinInfo[] pinInfos)
			throws CardApplicationException {
		List visiblePinInfos = new ArrayList();
		// A separate pin-state application is created from the card product to read each PIN's
		// state.
		IPinStateApplication psa = (IPinStateApplication) getCardProduct()
				.createCardApplication(getCardConnection(),
						IPinStateApplication.class);
		for (int i = 0; i < pinInfos.length; i++) {
			IPinInfo pinInfo = pinInfos[i];
			PinState pinState = psa.getPinState(pinInfo);
			// Fixed PINs are excluded even when their state would allow initialization.
			if (pinInfo.isFixed()) {
				continue;
			}
			if (pinState.isInitializable()) {
				visiblePinInfos.add(pinInfo);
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
	 * Example: indirect without a static value gives [transport, new, repeat]; indirect with a
	 * static value gives [new, repeat]; direct gives one combined prompt.
	 */
	protected String[] getMsgInstructionsSpe(IPinInfo pinInfo, boolean isIndirect) {
		ArrayList instructions = new ArrayList(3);
		if (isIndirect) {
			if (getTransportPinStatic() == null) {
				instructions.add(getMsgPinTransportPrompt(true));
			}
			instructions.add(getMsgPinNewPrompt(true));
			instructions.add(getMsgPinRepeatPrompt(true));
		} else {
			instructions.add(getMsgPinDirectPrompt());
		}
		return (String[]) instructions.toArray(new String[instructions.size()]);
	}

	protected String getMsgPinDirectPrompt() {
		String pinReader = getCard().getCardTerminal().getName();
		String pinLabel = getPinInfo().getLabel();
		IPinCodec pinCodec = getPinInfo().getPinCodec();
		String pinCodecMin = String.valueOf(pinCodec.getMinCharacters());
		String pinCodecMax = String.valueOf(pinCodec.getMaxCharacters());
		String pinTransportPinLabel = getPinInfo().getTransportLabel();
		String transportPinLength = String.valueOf(getPinInfo()
				.getTransportLength());
		// The transport label and length appear only when the user has to type the transport PIN
		// on the reader.
		if (getTransportPinStatic() == null) {
			return getString(
					"AbstractInitializeCredentialApp.pinDirectEnterTransport.promptSPE", pinReader, pinLabel, pinCodecMin, pinCodecMax, pinTransportPinLabel, transportPinLength); //$NON-NLS-1$
		} else {
			return getString(
					"AbstractInitializeCredentialApp.pinDirectStaticTransport.promptSPE", pinReader, pinLabel, pinCodecMin, pinCodecMax); //$NON-NLS-1$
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
					"AbstractInitializeCredentialApp.pinNew.promptSPE", pinReader, pinLabel, pinMin, pinMax); //$NON-NLS-1$
		} else {
			return getString(
					"AbstractInitializeCredentialApp.pinNew.promptGUI", pinReader, pinLabel, pinMin, pinMax); //$NON-NLS-1$
		}
	}

	protected String getMsgPinNewTitle(boolean isSpe) {
		return getString("AbstractInitializeCredentialApp.pinNew.title"); //$NON-NLS-1$
	}

	protected String getMsgPinRepeatPrompt(boolean isSpe) {
		String pinReader = getCard().getCardTerminal().getName();
		String pinLabel = getPinInfo().getLabel();
		if (isSpe) {
			return getString(
					"AbstractInitializeCredentialApp.pinRepeat.promptSPE", pinReader, pinLabel); //$NON-NLS-1$
		} else {
			return getString(
					"AbstractInitializeCredentialApp.pinRepeat.promptGUI", pinReader, pinLabel); //$NON-NLS-1$
		}
	}

	protected String getMsgPinRepeatTitle(boolean isSpe) {
		return Msg.getString("AbstractInitializeCredentialApp.pinRepeat.title"); //$NON-NLS-1$
	}

	protected String getMsgPinTransportPrompt(boolean isSpe) {
		String pinReader = getCard().getCardTerminal().getName();
		String pinTransportPinLabel = getPinInfo().getTransportLabel();
		String transportPinLength = String.valueOf(getPinInfo()
				.getTransportLength());
		if (isSpe) {
			return getString(
					"AbstractInitializeCredentialApp.pinTransport.promptSPE", pinReader, pinTransportPinLabel, transportPinLength); //$NON-NLS-1$
		} else {
			return getString(
					"AbstractInitializeCredentialApp.pinTransport.promptGUI", pinReader, pinTransportPinLabel, transportPinLength); //$NON-NLS-1$
		}
	}

	protected String getMsgPinTransportTitle(boolean isSpe) {
		String pinTransportPinLabel = getPinInfo().getTransportLabel();
		String transportPinLength = String.valueOf(getPinInfo()
				.getTransportLength());
		return getString(
				"AbstractInitializeCredentialApp.pinTransport.title", pinTransportPinLabel, transportPinLength); //$NON-NLS-1$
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
	 * The codec is cloned so that the pin info's own codec keeps its limits. Example: a codec with
	 * min 6 and max 8 and a transport length of 5 yields a clone with min 5 and max 8; a transport
	 * length of -1 leaves the clone unchanged.
	 */
	protected CommonPinCodec getTransportPinCodec() {
		CommonPinCodec pinCodec = (CommonPinCodec) getPinInfo().getPinCodec()
				.clone();
		if (getPinInfo().getTransportLength() != -1) {
			// PIN codec defines a number of characters
			pinCodec.setMinCharacters(getPinInfo().getTransportLength());
		}
		return pinCodec;
	}

	/**
	 * Returns null when no PIN is selected yet, which callers treat the same as "transport PIN
	 * must be entered".
	 */
	protected char[] getTransportPinStatic() {
		if (getPinInfo() == null) {
			return null;
		}
		return getPinInfo().getTransportValue();
	}

	/**
	 * Precedence: a preset new PIN wins, then SPE, then the GUI unless SPE is enforced; with SPE
	 * enforced but unavailable, SpeRequiredException is thrown.
	 */
	public void initializeCredential() throws CardApplicationException {
		basicBeginTransaction();
		if (getNewPin() != null) {
			basicInitializeCredentialLiteral(getTransportPin(), getNewPin());
		} else if (isSpeSupported()) {
			basicInitializeCredentialSpe();
		} else if (!isEnforceSPE()) {
			basicInitializeCredentialGui();
		} else {
			throw new SpeRequiredException();
		}
	}

	/**
	 * True exactly when no static transport value exists, meaning the user must supply the
	 * transport PIN.
	 */
	public boolean isEnterCurrentPin() {
		return getTransportPinStatic() == null;
	}

	/**
	 * SPE needs the reader to support PIN modification for this PIN's codec and must not be
	 * disabled by configuration.
	 */
	protected boolean isSpeSupported() {
		return getPinEntryApplication().supportsPinModify(
				getPinInfo().getPinCodec())
				&& !isDisableSPE();
	}

	public void setNewPin(char[] newPin) {
		this.newPin = newPin;
	}

	public void setNewPins(char[][] newPins) {
		this.newPins = newPins;
	}

	public void setTransportPin(char[] transportPin) {
		this.transportPin = transportPin;
	}
}
