package de.obvara.security.smartcard.os.cardos;

import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.IResettingPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.cmd.ICmdChangeReferenceData;
import de.obvara.security.smartcard.model.cmd.ICmdResetRetryCounter;
import de.obvara.security.smartcard.model.cmd.ICmdVerify;

import java.util.logging.Level;

/**
 * Initialize initial transport PIN on single card OS.
 * <p>
 * We need to initialize the QSig PIN, which is done by using the CMD_CHANGE
 * command overwriting the PIN value AND THEN resetting the retry counter of
 * the PUK.
 */
public class InitializeCredentialSinglecardApp extends
		CardOsInitializeCredentialApp {

	public InitializeCredentialSinglecardApp(ICardProduct cardProduct,
			ICardConnection connection, IPinInfo[] supportedPinInfos)
			throws CardApplicationException {
		super(cardProduct, connection, supportedPinInfos);
	}

	/**
	 * Verifies the QES transport PIN, changes the current PIN, resets the PUK counter, then marks
	 * the state file.
	 */
	@Override
	protected void basicInitializeCredentialLiteral(char[] pinValueTransportPin,
			char[] newPin1) throws CardApplicationException {
		IPinInfo changePinInfo = getCardProduct()
				.lookupPinInfo("PIN.QES.Transport");
		getFileSystem().selectDf(changePinInfo.getDirectory(), false);
		if (!isVerified(changePinInfo)) {
			cmdVerify(changePinInfo, pinValueTransportPin);
		}
		cmdChangeCredential(getPinInfo(), newPin1);
		try {
			resetQSigPuk(getPinInfo());
		} catch (CardApplicationException e) {
			Log.log(Level.SEVERE, "Failed resetting QSig PUK:"
					+ e.getLocalizedMessage(), e);
		}
		markPinsAsInitialized();
	}

	@Override
	protected void basicInitializeCredentialSpe() throws CardApplicationException {
		IPinInfo changePinInfo = getCardProduct()
				.lookupPinInfo("PIN.QES.Transport");
		// Returns without touching the card or the state file when the current PIN is outside the
		// QES transport PIN directory.
		if (!changePinInfo.getDirectory().equals(getPinInfo().getDirectory())) {
			// PIN is not located in the QES transport PIN directory
			return;
		}
		getFileSystem().selectDf(changePinInfo.getDirectory(), false);
		String[] msg = getMsgInstructionsSpe(getPinInfo(), true);
		// verify the transport PIN via SPE
		RequestAPDU verifyRequest = getCommand(ICmdVerify.class).create(
				changePinInfo.getReference(), changePinInfo.getPinCodec().getTemplate());
		ResponseAPDU verifyResponse = null;
		try {
			verifyResponse = getPinEntryApplication().sendVerifyRequest(
					verifyRequest, changePinInfo.getPinCodec(), msg[0]);
		} catch (CardException e) {
			throw CardApplicationException.create(e);
		}
		getCommand(ICmdChangeReferenceData.class);
		// Checked before the modify step, so a wrong transport PIN stops here without changing
		// anything.
		getCardProduct().checkResponse(verifyRequest, verifyResponse);
		//
		// instruction at index 0 is used for verify; if more are present,
		// the following two belong to the modify step.
		//
		RequestAPDU request = getCommand(ICmdChangeReferenceData.class).create(
				getPinInfo().getReference(), getPinInfo().getPinCodec().getTemplate());
		ResponseAPDU response = null;
		String[] msg2 = new String[2];
		// msg[0] went to the verify step. With three or more messages, indices 1 and 2 go to the
		// modify step. With fewer, the whole array is reused, including the verify text.
		if (msg.length > 2) {
			System.arraycopy(msg, 1, msg2, 0, 2);
		} else {
			msg2 = msg;
		}
		try {
			response = getPinEntryApplication().sendModifyRequest(request,
					getPinInfo().getPinCodec(), false, msg2);
		} catch (CardException e) {
			throw CardApplicationException.create(e);
		}
		getCardProduct().checkResponse(request, response);
		// reset the qsig PUK
		try {
			resetQSigPuk(getPinInfo());
		} catch (CardApplicationException e) {
			Log.log(Level.SEVERE, "Failed resetting QSig PUK:"
					+ e.getLocalizedMessage(), e);
		}
		// mark the transport PIN state as initialized
		markPinsAsInitialized();
	}
	
	/**
	 * Reset the retry counter for PUK (PUK2) to its maximum value.
	 * 
	 * @throws CardApplicationException
	 *             Error communicating with device
	 */
	protected void resetQSigPuk(IPinInfo pinInfo) throws CardApplicationException {
		// With no resetting PIN info, no command is sent.
		IResettingPinInfo resettingPinInfo = pinInfo.getResettingPinInfo();
		if (resettingPinInfo != null) {
			int reference = resettingPinInfo.getReference();
			ICmdResetRetryCounter command = getCommand(ICmdResetRetryCounter.class);
			sendRequest(command, command.create(reference));
		}
	}


}
