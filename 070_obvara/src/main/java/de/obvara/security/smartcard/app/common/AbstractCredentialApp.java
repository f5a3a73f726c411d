package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.common.IPinCodec;
import de.obvara.security.smartcard.environment.SmartcardEnvironment;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationAdapter;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.cmd.ICmdChangeReferenceData;
import de.obvara.security.smartcard.model.cmd.ICmdResetRetryCounter;
import de.obvara.tools.message.MessageBundle;

/**
 * Base class for card applications operating on PIN credentials.
 * 
 * 
 */
public abstract class AbstractCredentialApp extends CardApplicationAdapter {

	/**
	 * The unfiltered list as passed to the constructor. supportedPinInfos holds the filtered
	 * subset.
	 */
	private IPinInfo[] allPinInfos;

	@SuppressWarnings("hiding")
	final private static MessageBundle Msg = PACKAGE.Messages;

	/**
	 * The current PIN, null until setPinInfo is called. It is also returned as the authentication
	 * PIN.
	 */
	private IPinInfo pinInfo;

	private IPinInfo[] supportedPinInfos;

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
	 * 
	 */
	public AbstractCredentialApp(ICardProduct cardModel,
			ICardConnection connection, IPinInfo[] supportedInfos)
			throws CardApplicationException {
		super(cardModel, connection);
		allPinInfos = supportedInfos;
		// filterPinInfos is overridable and runs here, before subclass field initializers and
		// constructor bodies. Overrides must not depend on them.
		supportedPinInfos = filterPinInfos(supportedInfos);
	}

	/**
	 * Change the credential in explicit mode, only the new PIN is sent.
	 * 
	 * @param pinInfo
	 *            The qualifier for the PIN to be changed
	 * @param newPin
	 *            The new PIN
	 * 
	 * @throws CardApplicationException
	 */
	protected ResponseAPDU cmdChangeCredential(IPinInfo pinInfo, char[] newPin)
			throws CardApplicationException {
		// Uses the codec of pinInfo itself, unlike the overload below, which takes the codec as an
		// argument.
		byte[] encodedActivationCode = pinInfo.getPinCodec().encode(newPin);
		ICmdChangeReferenceData cmdSet = getCommand(ICmdChangeReferenceData.class);
		RequestAPDU request = cmdSet.create(pinInfo.getReference(),
				encodedActivationCode);
		return sendRequest(cmdSet, request);
	}

	/**
	 * Change the credential, the old and the new PIN are sent.
	 * 
	 * @param pinInfo
	 *            The qualifier for the PIN to be changed
	 * @param pinCodec
	 *            The codec used to encode the PINs
	 * @param oldPin
	 *            The old PIN
	 * @param newPin
	 *            The new PIN
	 * 
	 * @throws CardApplicationException
	 */
	protected ResponseAPDU cmdChangeCredential(IPinInfo pinInfo,
			IPinCodec pinCodec, char[] oldPin, char[] newPin)
			throws CardApplicationException {
		// Both PINs are encoded with the same codec before the command is built.
		byte[] encodedOldPin = pinCodec.encode(oldPin);
		byte[] encodedNewPin = pinCodec.encode(newPin);
		ICmdChangeReferenceData cmdSet = getCommand(ICmdChangeReferenceData.class);
		RequestAPDU request = cmdSet.create(pinInfo.getReference(),
				encodedOldPin, encodedNewPin);
		return sendRequest(cmdSet, request);
	}

	/**
	 * Implementation of the command to reset the retry counter with a known
	 * resetting code.
	 * 
	 * @param keyReference
	 *            Key reference
	 * @param resettingCode
	 *            Known resetting code
	 * @return Response APDU
	 * @throws CardApplicationException
	 */
	protected ResponseAPDU cmdResetRetryCounter(int keyReference,
			byte[] resettingCode) throws CardApplicationException {
		ICmdResetRetryCounter cmdSet = getCommand(ICmdResetRetryCounter.class);
		RequestAPDU request = cmdSet.createWithResettingCode(keyReference,
				resettingCode);
		return sendRequest(cmdSet, request);
	}

	/**
	 * Implementation of the command to reset the retry counter and set a new
	 * PIN.
	 * 
	 * @param keyReference
	 *            Key reference
	 * @param resettingCode
	 *            Known resetting code
	 * @param encodedPin
	 *            New credential
	 * @return Response APDU
	 * @throws CardApplicationException
	 */
	protected ResponseAPDU cmdResetRetryCounter(int keyReference,
			byte[] resettingCode, byte[] encodedPin)
			throws CardApplicationException {
		ICmdResetRetryCounter cmdSet = getCommand(ICmdResetRetryCounter.class);
		RequestAPDU request = cmdSet.create(keyReference, resettingCode,
				encodedPin);
		return sendRequest(cmdSet, request);
	}

	/**
	 * Find the subset of the given PINs that are suitable for the operations
	 * performed by this application.
	 * 
	 * @param pinInfos
	 * @return The suitable PINs
	 * @throws CardApplicationException
	 */
	protected IPinInfo[] filterPinInfos(IPinInfo[] pinInfos)
			throws CardApplicationException {
		// all pins are suitable
		return pinInfos;
	}

	@Override
	public IPinInfo getAuthenticationPinInfo() {
		return this.pinInfo;
	}

	/**
	 * Get the list of common message arguments for text messages.
	 * 
	 * @param pinInfo
	 * @return The label, terminal name, minimum and maximum characters and the
	 *         SPE timeout
	 */
	protected String[] getCommonInstructionMsgArgs(IPinInfo pinInfo) {
		String terminal = getCard().getCardTerminal().getName();
		String charmin = String
				.valueOf(pinInfo.getPinCodec().getMinCharacters());
		// For example, a codec maximum of 8 gives "8", while a maximum of 16 or 20 gives "16".
		String charmax;
		// UI restriction of 16 characters...
		if (pinInfo.getPinCodec().getMaxCharacters() < 16)
			charmax = String.valueOf(pinInfo.getPinCodec().getMaxCharacters());
		else
			charmax = "16"; //$NON-NLS-1$
		// Message templates rely on this order: label, terminal, min, max, SPE timeout. The
		// prompts in AbstractChangeCredentialApp pass the terminal first instead.
		return new String[] { pinInfo.getLabel(), terminal, charmin, charmax,
				String.valueOf(SmartcardEnvironment.get().getSpeTimeout()) };
	}

	@Override
	protected MessageBundle getMessageBundle() {
		return AbstractCredentialApp.Msg;
	}

	/**
	 * @return Returns the pinInfo.
	 */
	public IPinInfo getPinInfo() {
		return pinInfo;
	}

	public IPinInfo[] getSupportedPinInfos() {
		return supportedPinInfos;
	}

	/**
	 * @param pinInfo
	 *            The pinInfo to set.
	 */
	public void setPinInfo(IPinInfo pinInfo) {
		// Sets which PIN later verify and change operations address.
		this.pinInfo = pinInfo;
	}
}
