/*
 * Sets up the two PINs on a multicard: a global PIN and a QSig PIN, each unlocked by its own
 * transport PIN but with one shared transport value. initializeCredential picks one of three
 * paths: new PINs supplied up front, PINs entered on a secure pin pad (SPE), or PINs asked for in
 * dialogs. Each path orders the pair with the same reference test, sets the global PIN before the
 * QSig PIN, and only then increments the QES transport state file through markPinsAsInitialized.
 * The literal and SPE paths do nothing when that state file reports the transport PIN as no longer
 * active.
 */
package de.obvara.security.smartcard.os.cardos;

import de.obvara.security.smartcard.app.filesystem.CardFileNotFoundException;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.common.IPinCodec;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardAuthenticationFailedException;
import de.obvara.security.smartcard.model.app.SpeRequiredException;
import de.obvara.security.smartcard.model.cmd.ICmdChangeReferenceData;
import de.obvara.tools.string.CharacterTools;
import de.obvara.tools.string.StringTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Initialize initial transport PIN on multicard OS.
 * <p>
 * All Qualified signature PINs must be initialized. This is done with explicit
 * operations on the specific PIN modifying an optionally present transport PIN
 * file.
 */
public class InitializeCredentialMulticardApp extends
		CardOsInitializeCredentialApp {

	public InitializeCredentialMulticardApp(ICardProduct cardProduct,
			ICardConnection connection, IPinInfo[] supportedPinInfos)
			throws CardApplicationException {
		super(cardProduct, connection, supportedPinInfos);
	}

	protected void basicInitializeCredentialsGui()
			throws CardApplicationException {
		IPinInfo pinInfo1 = getSupportedPinInfos()[0];
		IPinInfo pinInfo2 = getSupportedPinInfos()[1];
		// 1 is GLOBAL PIN, 2 is QSIG
		if (pinInfo1.getReference() > 0x80) {
			// Only the first entry is tested: with references 0x81 and 0x01 the pair is swapped,
			// so pinInfo1 holds 0x01. A reference of exactly 0x80 stays in place.
			IPinInfo pinInfo = pinInfo1;
			pinInfo1 = pinInfo2;
			pinInfo2 = pinInfo;
		}
		// A transport PIN stored on the card is used as is; the user is asked only when that file
		// is absent.
		char[] pinValueTransport = getTransportPin(null);
		if (pinValueTransport == null) {
			pinValueTransport = queryPin(getMsgPinTransportTitle(false),
					getMsgPinTransportPrompt(false));
		}
		// setPinInfo changes which PIN the following prompt messages describe, so it must come
		// before each pair of queries.
		setPinInfo(pinInfo1);
		char[] newPin1 = queryPin(getMsgPinNewTitle(false),
				getMsgPinNewPrompt(false));
		char[] repeatPin1 = queryPin(getMsgPinRepeatTitle(false),
				getMsgPinRepeatPrompt(false));
		// Arrays.equals also treats two null arrays as equal, so only differing entries stop here,
		// before any command reaches the card.
		if (!Arrays.equals(newPin1, repeatPin1)) {
			throw new CardAuthenticationFailedException(
					getString("AbstractInitializeCredentialApp.error.PinMismatch"));
		}
		setPinInfo(pinInfo2);
		char[] newPin2 = queryPin(getMsgPinNewTitle(false),
				getMsgPinNewPrompt(false));
		char[] repeatPin2 = queryPin(getMsgPinRepeatTitle(false),
				getMsgPinRepeatPrompt(false));
		if (!Arrays.equals(newPin2, repeatPin2)) {
			throw new CardAuthenticationFailedException(
					getString("AbstractInitializeCredentialApp.error.PinMismatch"));
		}
		// The active-state check runs only inside this call, after all prompts, so on an already
		// initialized card the entered PINs are dropped without error.
		basicInitializeCredentialsLiteral(pinValueTransport, new char[][] {
				newPin1, newPin2 });
	}

	protected void basicInitializeCredentialsLiteral(
			char[] pinValueTransportPin, char[][] newPins)
			throws CardApplicationException {
		if (!isQSigTransportPinActive()) {
			// no QSIG functionality, no PIN handling
			return;
		}
		// Covers both null and empty input; the card file is the fallback, and the call fails only
		// if that is empty or absent as well.
		if (StringTools.isEmpty(pinValueTransportPin)) {
			pinValueTransportPin = getTransportPin(null);
			if (StringTools.isEmpty(pinValueTransportPin)) {
				throw new CardApplicationException(
						"No transport PIN provided");
			}
		}
		char[] newPin1 = newPins[0];
		char[] newPin2 = newPins[1];
		IPinInfo pinInfo1 = getSupportedPinInfos()[0];
		IPinInfo pinInfo2 = getSupportedPinInfos()[1];
		// 1 is GLOBAL PIN, 2 is QSIG
		if (pinInfo1.getReference() > 0x80) {
			IPinInfo pinInfo = pinInfo1;
			pinInfo1 = pinInfo2;
			pinInfo2 = pinInfo;
		}
		// Both calls verify with the same transport value. If either throws, markPinsAsInitialized
		// is skipped, the state file still reads as active, and a later call runs the whole
		// sequence again.
		initializeGlobalPin(pinValueTransportPin, newPin1, pinInfo1);
		initializeQSigPin(pinValueTransportPin, newPin2, pinInfo2);
		markPinsAsInitialized();
	}

	protected void basicInitializeCredentialsSpe()
			throws CardApplicationException {
		if (!isQSigTransportPinActive()) {
			// no QSIG functionality, no PIN handling
			return;
		}
		// Unlike the literal path, SPE never asks for the transport PIN, so it must be readable
		// from the card.
		char[] pinValueTransportPin = getTransportPin(null);
		if (StringTools.isEmpty(pinValueTransportPin)) {
			throw new CardApplicationException("No transport PIN provided");
		}
		IPinInfo pinInfo1 = getSupportedPinInfos()[0];
		IPinInfo pinInfo2 = getSupportedPinInfos()[1];
		// 1 is GLOBAL PIN, 2 is QSIG
		if (pinInfo1.getReference() > 0x80) {
			IPinInfo pinInfo = pinInfo1;
			pinInfo1 = pinInfo2;
			pinInfo2 = pinInfo;
		}
		speInitializeGlobalPin(pinInfo1, pinValueTransportPin);
		speInitializeQSigPin(pinInfo2, pinValueTransportPin);
		markPinsAsInitialized();
	}

	public String getMsgInstructions() {
		IPinInfo pinInfo1 = getSupportedPinInfos()[0];
		IPinInfo pinInfo2 = getSupportedPinInfos()[1];
		// 1 is GLOBAL PIN, 2 is QSIG
		if (pinInfo1.getReference() > 0x80) {
			IPinInfo pinInfo = pinInfo1;
			pinInfo1 = pinInfo2;
			pinInfo2 = pinInfo;
		}
		// The minimum length comes from the current getPinInfo(), not from either PIN of the pair,
		// so it is shown once for both labels.
		String minLength = String.valueOf(getPinInfo().getPinCodec()
				.getMinCharacters());
		// The order of the message arguments is global label, QSig label, then minimum length.
		String[] args = { pinInfo1.getLabel(), pinInfo2.getLabel(), minLength };
		return Msg.getString("InitializeCredentialMulticardApp.instructionsPreface",
				(Object[]) args);
	}

	@Override
	protected String[] getMsgInstructionsSpe(IPinInfo pinInfo, boolean direct) {
		List<String> answer = new ArrayList<String>(3);
		String[] args = getCommonInstructionMsgArgs(pinInfo);
		// Direct mode gives one message; indirect mode gives two, one to enter the new PIN and one
		// to repeat it. This class always passes false, so its pin pad calls get two messages.
		if (direct) {
			String msg = Msg.getString(
					"InitializeCredentialMulticardApp.initializePinDirect",
							(Object[]) args);
			answer.add(msg);
		} else {
			String msg1 = Msg
					.getString(
							"InitializeCredentialMulticardApp.initializePinIndirectEnterNewPin",
							(Object[]) args);
			answer.add(msg1);
			String msg2 = Msg
					.getString(
							"InitializeCredentialMulticardApp.initializePinIndirectEnterRepeatNewPin",
							(Object[]) args);
			answer.add(msg2);
		}
		return (String[]) answer.toArray(new String[answer.size()]);
	}

	/**
	 * The pinInfo argument is ignored. The file content is turned into characters; a missing file
	 * gives null, which callers treat as no transport PIN.
	 */
	protected char[] getTransportPin(IPinInfo pinInfo)
			throws CardApplicationException {
		try {
			CardFileSelector fs = getCardProduct().lookupFileSelector(
					"EF.GLOBAL_TRANSPORT_PIN");
			byte[] bytes = getFileSystem().readBinary(fs);
			return CharacterTools.toCharArray(bytes);
		} catch (CardFileNotFoundException e) {
			return null;
		}
	}

	/**
	 * Basic initialization of the credential.
	 * 
	 */
	@Override
	public void initializeCredential() throws CardApplicationException {
		// Supplied new PINs come first and skip all prompting; enforced SPE without pin pad
		// support fails instead of falling back to dialogs.
		if (getNewPins() != null) {
			// This calls the no-argument getTransportPin, a different overload from the
			// one-argument method in this class.
			basicInitializeCredentialsLiteral(getTransportPin(), getNewPins());
		} else if (isSpeSupported()) {
			basicInitializeCredentialsSpe();
		} else if (isEnforceSPE()) {
			throw new SpeRequiredException();
		} else {
			basicInitializeCredentialsGui();
		}
	}

	private void initializeGlobalPin(char[] pinValueTransportPin, char[] newPin,
			IPinInfo pinInfo) throws CardApplicationException {
		IPinInfo transportPinInfo = getCardProduct()
				.lookupPinInfo("PIN.Global.Transport");
		// The transport PIN's directory is selected first so that the verify and the change that
		// follow run in that DF.
		getFileSystem().selectDf(transportPinInfo.getDirectory(), false);
		// Verification is skipped when the card already reports this transport PIN as verified, so
		// no retry counter is used a second time.
		if (!isVerified(transportPinInfo)) {
			cmdVerify(transportPinInfo, pinValueTransportPin);
		}
		cmdChangeCredential(pinInfo, newPin);
	}

	private void initializeQSigPin(char[] pinValueTransportPin, char[] newPin,
			IPinInfo pinInfo) throws CardApplicationException {
		IPinInfo transportPinInfo = getCardProduct()
				.lookupPinInfo("PIN.QES.Transport");
		// Same steps as initializeGlobalPin, but against the QES transport PIN and its directory.
		getFileSystem().selectDf(transportPinInfo.getDirectory(), false);
		if (!isVerified(transportPinInfo)) {
			cmdVerify(transportPinInfo, pinValueTransportPin);
		}
		cmdChangeCredential(pinInfo, newPin);
	}

	/**
	 * Initialize global PIN using SPE.
	 * <p>
	 * In principle we perform the same operation as in
	 * {@link InitializeCredentialSinglecardApp#basicInitializeCredentialSpe()}.
	 * But here we have to use local SPE for activation of the PINs.
	 * 
	 * @param pinInfo
	 *            The PIN instance to be activated.
	 * @param pinValueTransportPin
	 *            The old PIN value to be verified.
	 * 
	 * @throws CardApplicationException
	 *             Error performing (initialization) activation.
	 */
	private void speInitializeGlobalPin(IPinInfo pinInfo,
			char[] pinValueTransportPin) throws CardApplicationException {
		IPinInfo otherPinInfo = getCardProduct().lookupPinInfo(
				"PIN.Global.Transport");
		getFileSystem().selectDf(otherPinInfo.getDirectory(), false);

		if (!isVerified(otherPinInfo)) {
			cmdVerify(otherPinInfo, pinValueTransportPin);
		}
		// Called with direct false, so the pin pad gets two messages, for entering and for
		// repeating the new PIN.
		final String[] msg = getMsgInstructionsSpe(pinInfo, false);
		IPinCodec pinCodec = pinInfo.getPinCodec();
		// The request carries the PIN reference and the codec template; the new PIN itself is
		// entered on the pin pad inside sendModifyRequest.
		RequestAPDU request = getCommand(ICmdChangeReferenceData.class).create(
				pinInfo.getReference(), pinCodec.getTemplate());
		try {
			ResponseAPDU response = getPinEntryApplication()
					.sendModifyRequest(request, pinCodec, false, msg);
			// checkResponse is applied to the card's reply so that a failing status word ends the
			// step as well as a transport error.
			getCardProduct().checkResponse(request, response);
		} catch (CardException e) {
			// A reader or transport CardException is wrapped, so callers only need to handle
			// CardApplicationException.
			throw CardApplicationException.create(e);
		}
	}

	/**
	 * Initialize QSIG pin using SPE.
	 * <p>
	 * In principle we perform the same operation as in
	 * {@link InitializeCredentialSinglecardApp#basicInitializeCredentialSpe()}.
	 * But here we have to use local SPE for activation of the PINs.
	 * 
	 * @param pinInfo
	 *            The PIN instance to be activated.
	 * @param pinValueTransportPin
	 *            The old PIN value to be verified.
	 * 
	 * @throws CardApplicationException
	 *             Error performing (initialization) activation.
	 */
	private void speInitializeQSigPin(IPinInfo pinInfo, char[] pinValueTransportPin)
			throws CardApplicationException {
		IPinInfo otherPinInfo = getCardProduct().lookupPinInfo(
				"PIN.QES.Transport");
		// Same steps as speInitializeGlobalPin, but against the QES transport PIN and its
		// directory.
		getFileSystem().selectDf(otherPinInfo.getDirectory(), false);

		if (!isVerified(otherPinInfo)) {
			cmdVerify(otherPinInfo, pinValueTransportPin);
		}
		final String[] msg = getMsgInstructionsSpe(pinInfo, false);
		IPinCodec pinCodec = pinInfo.getPinCodec();
		RequestAPDU request = getCommand(ICmdChangeReferenceData.class).create(
				pinInfo.getReference(), pinCodec.getTemplate());
		try {
			ResponseAPDU response = getPinEntryApplication()
					.sendModifyRequest(request, pinCodec, false, msg);
			getCardProduct().checkResponse(request, response);
		} catch (CardException e) {
			throw CardApplicationException.create(e);
		}
	}

}
