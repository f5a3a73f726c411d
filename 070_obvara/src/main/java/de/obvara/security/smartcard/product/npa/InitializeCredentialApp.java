/*
 * Sets a new QSig or eID PIN without entering the current one. initializeCredential first requires
 * SPE support. It then runs basicBeginTransaction, which always opens PACE with the eID PIN info,
 * preceded by a CAN run when that PIN is suspended. For the eID PIN it sends reset-retry-counter
 * with new reference data and prompts for a new PIN and its repetition. For QSig it terminates the
 * PIN and a key, then hands off to the superclass SPE initialization.
 */
package de.obvara.security.smartcard.product.npa;

import de.obvara.security.smartcard.app.common.AbstractInitializeCredentialApp;
import de.obvara.security.smartcard.app.common.IPinStateApplication;
import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.common.IPinCodec;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.SpeRequiredException;
import de.obvara.security.smartcard.model.cmd.ICmdResetRetryCounter;
import de.obvara.security.smartcard.model.cmd.ICmdTerminate;
import de.obvara.security.smartcard.os.npa.CmdTerminate;

public class InitializeCredentialApp extends AbstractInitializeCredentialApp {
	/**
	 * @param cardProduct
	 *            The cardProduct this interface is being executed for.
	 * @param cardConnection
	 *            The cardConnection this interface lives in.
	 * @param pinInfos
	 *            The available IPinInfo objects for this card.
	 * 
	 * @throws CardApplicationException
	 */
	public InitializeCredentialApp(ICardProduct cardProduct,
			ICardConnection cardConnection, IPinInfo[] pinInfos)
			throws CardApplicationException {
		super(cardProduct, cardConnection, pinInfos);
	}

	@Override
	protected void basicBeginTransaction() throws CardApplicationException {
		try {
			int passwordType;
			// The password type depends on the target PIN, but the channel below always uses the
			// eID PIN info. This differs from ChangeCredentialApp, which uses the CAN for QSig.
			if (NPACardProduct.PIN_QSIG.equals(getPinInfo().getId())) {
				passwordType = 1;
			} else if (NPACardProduct.PIN_PIN.equals(getPinInfo().getId())) {
				passwordType = 0;
			} else {
				// Other ids, such as the PUK, are rejected before any channel is opened.
				throw new CardApplicationException(
						"only QSig or eID PINs supported");
			}
			// The suspension check looks at the eID PIN's state, whichever PIN is being
			// initialized.
			IPinInfo pin1Info = ((NPACardProduct) getCardProduct())
					.getPinPinInfo();
			// a suspended PIN needs a preceding PACE run with the CAN
			if (isPinSuspended(pin1Info)) {
				IPinInfo cpinInfo = ((NPACardProduct) getCardProduct())
						.getCanPinInfo();
				// The CAN run always uses password type 0, regardless of the target PIN.
				NPATools.openPaceChannel(getCardConnection(), cpinInfo, 0);
			}
			NPATools.openPaceChannel(getCardConnection(), pin1Info,
					passwordType);
		} catch (CardException e) {
			// A failed channel setup is wrapped, and the superclass begin below is then skipped.
			throw new CardApplicationException(e.getLocalizedMessage(), e);
		}
		// The superclass transaction begins only after PACE setup has succeeded.
		super.basicBeginTransaction();
	}

	@Override
	public void initializeCredential() throws CardApplicationException {
		// The SPE check happens before any card traffic.
		if (!isSpeSupported()) {
			throw new SpeRequiredException();
		}
		basicBeginTransaction();
		// Any non-QSig id reaching this point is the eID PIN, because basicBeginTransaction has
		// already rejected every other id.
		if (NPACardProduct.PIN_QSIG.equals(getPinInfo().getId())) {
			basicInitializeCredentialQSig();
		} else {
			basicInitializeCredentialPin();
		}
	}

	@Override
	public boolean isEnterCurrentPin() {
		// the current PIN is never entered here
		return false;
	}

	/**
	 * Builds a fresh pin state application on each call. Exactly 1 remaining retry counts as
	 * suspended.
	 */
	private boolean isPinSuspended(IPinInfo pinInfo)
			throws CardApplicationException {
		IPinStateApplication api = getCardProduct().createCardApplication(
				getCardConnection(), IPinStateApplication.class);
		return api.getPinState(pinInfo).getRetries() == 1;
	}

	private void basicInitializeCredentialPin() throws CardApplicationException {
		// make sure we've selected the correct DF
		getFileSystem().selectDf(getPinInfo().getDirectory(), false);

		IPinCodec pinCodec = getPinInfo().getPinCodec();
		ICmdResetRetryCounter cmd = getCommand(ICmdResetRetryCounter.class);
		// The APDU carries only new reference data, which matches the false current-PIN flag.
		RequestAPDU apdu = cmd.createWithNewReferenceData(getPinInfo()
				.getReference(), pinCodec.getTemplate());
		try {
			// Uses the new/repeat prompts from getPinMsgInstructions instead of
			// getSpeInstructions.
			cmd.checkResponse(getPinEntryApplication().sendModifyRequest(apdu,
					pinCodec, isEnterCurrentPin(), getPinMsgInstructions()));
		} catch (CardException e) {
			throw new CardApplicationException(e);
		}
	}

	/**
	 * Builds a two-element array in the order new prompt, then repeat prompt, with both prompts
	 * requested with argument true.
	 */
	private String[] getPinMsgInstructions() {
		String[] pinMsgInstructions = new String[] {
				getMsgPinNewPrompt(true),
				getMsgPinRepeatPrompt(true) };
		return pinMsgInstructions;
	}

	private void basicInitializeCredentialQSig() throws CardApplicationException {
		// make sure we've selected the correct DF
		getFileSystem().selectDf(getPinInfo().getDirectory(), false);

		// The PIN is terminated first, then the key. Both run after the DF selection above and
		// before the superclass SPE initialization.
		terminatePinQes();
		terminatePrKeyQes();

		super.basicInitializeCredentialSpe();
	}

	private void terminatePrKeyQes() throws CardApplicationException {
		CmdTerminate cmd = (CmdTerminate) getCommand(ICmdTerminate.class);
		// Key reference 132 is passed as given.
		RequestAPDU apdu = cmd.createTerminateKey(132);
		sendRequest(cmd, apdu);
	}

	private void terminatePinQes() throws CardApplicationException {
		CmdTerminate cmd = (CmdTerminate) getCommand(ICmdTerminate.class);
		// Terminates the PIN by the reference from the current pin info.
		RequestAPDU apdu = cmd.createTerminatePin(getPinInfo().getReference());
		sendRequest(cmd, apdu);
	}
}
