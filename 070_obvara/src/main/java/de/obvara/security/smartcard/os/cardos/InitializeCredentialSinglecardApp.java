package de.obvara.security.smartcard.os.cardos;

import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.ICommand;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.IResettingPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.cmd.ICmdChangeReferenceData;
import de.obvara.security.smartcard.model.cmd.ICmdResetRetryCounter;
import de.obvara.security.smartcard.model.cmd.ICmdVerify;

import java.util.logging.Level;

/**
 * Initialize a new smart card by setting the QES transport PIN to a user
 * chosen PIN.
 */
public class InitializeCredentialSinglecardApp extends
		CardOsInitializeCredentialApp {

	/**
	 * Construct an InitializeCredentialApp.
	 *
	 * @param cardProduct
	 *            The card product in use
	 * @param cardConnection
	 *            The current smartcard connection
	 * @param supportedPinInfos
	 *            The {@link IPinInfo}s that can be used to initialize credentials.
	 * @throws de.obvara.security.smartcard.model.app.CardApplicationException
	 */
	public InitializeCredentialSinglecardApp(ICardProduct cardProduct,
			ICardConnection cardConnection, IPinInfo[] supportedPinInfos)
			throws CardApplicationException {
		super(cardProduct, cardConnection, supportedPinInfos);
	}

	/**
	 * Verifies the QES transport PIN only if needed, then changes the current PIN and resets the
	 * PUK retry counter.
	 */
	@Override
	protected void basicInitializeCredentialLiteral(char[] transportPin,
			char[] newCredential) throws CardApplicationException {
		IPinInfo transportPinInfo = getCardProduct().lookupPinInfo(
				"PIN.QES.Transport");
		getFileSystem().selectDf(transportPinInfo.getDirectory(), false);
		if (!isVerified(transportPinInfo)) {
			cmdVerify(transportPinInfo, transportPin);
		}
		cmdChangeCredential(getPinInfo(), newCredential);
		// A failed PUK reset is only logged, so the transport state is still marked as
		// initialized.
		try {
			// reset the retry counter of the resetting PIN (PUK)
			resetQSigPuk(getPinInfo());
		} catch (CardApplicationException e) {
			Log.log(Level.SEVERE, "Failed resetting QSig PUK:" + e.getLocalizedMessage(), e);
		}
		// transport pin is not active any more
		markPinsAsInitialized();
	}

	@Override
	protected void basicInitializeCredentialSpe()
			throws CardApplicationException {
		IPinInfo transportPinInfo = getCardProduct().lookupPinInfo(
				"PIN.QES.Transport");
		// A PIN outside the QES transport DF is left untouched, and so is the state file.
		if (!transportPinInfo.getDirectory().equals(getPinInfo().getDirectory())) {
			// different directory -> dont handle this here
			return;
		}

		getFileSystem().selectDf(transportPinInfo.getDirectory(), false);
		// instructions[0] goes to the verify step and the following ones to the modify step. For
		// example, with 3 entries the modify gets entries 1 and 2; with 2 or fewer it gets the
		// whole array.
		String[] instructions = getMsgInstructionsSpe(getPinInfo(), true);

		RequestAPDU request = getCommand(ICmdVerify.class).create(transportPinInfo.getReference(), transportPinInfo.getPinCodec().getTemplate());
		ResponseAPDU response1;
		try {
			response1 = getPinEntryApplication().sendVerifyRequest(request,
					transportPinInfo.getPinCodec(), instructions[0]);
		} catch (CardException e) {
			throw new CardApplicationException(e);
		}
		ICommand changeCredentialCommand = getCommand(ICmdChangeReferenceData.class);
		changeCredentialCommand.checkResponse(response1);

		request = (getCommand(ICmdChangeReferenceData.class)).create(
				getPinInfo().getReference(), getPinInfo().getPinCodec()
						.getTemplate());
		// the modify request takes the instructions following the verify one
		String[] modifyInstructions = new String[2];
		if (instructions.length > 2) {
			System.arraycopy(instructions, 1, modifyInstructions, 0, 2);
		} else {
			modifyInstructions = instructions;
		}
		ResponseAPDU response;
		try {
			response = getPinEntryApplication().sendModifyRequest(request,
					getPinInfo().getPinCodec(), false, modifyInstructions);
		} catch (CardException e) {
			throw new CardApplicationException(e);
		}
		changeCredentialCommand.checkResponse(response);
		try {
			// reset the retry counter of the resetting PIN (PUK)
			resetQSigPuk(getPinInfo());
		} catch (CardApplicationException e) {
			Log.log(Level.SEVERE, "Failed resetting QSig PUK:" + e.getLocalizedMessage(), e);
		}
		// transport pin is not active any more
		markPinsAsInitialized();
	}

	/**
	 * Does nothing when the PIN has no resetting pin info.
	 */
	protected void resetQSigPuk(IPinInfo pinInfo)
			throws CardApplicationException {
		IResettingPinInfo data = pinInfo.getResettingPinInfo();
		if (data != null) {
			int reference = data.getReference();
			ICmdResetRetryCounter resetRetryCounterCommand = getCommand(ICmdResetRetryCounter.class);
			sendRequest(resetRetryCounterCommand,
					resetRetryCounterCommand.create(reference));
		}
	}
}
