/*
 * Sets a new NPA credential through a secure PIN entry device without asking for the current one.
 * initializeCredential requires SPE support and opens PACE channels in basicBeginTransaction. For
 * the eID PIN it then sends RESET RETRY COUNTER with the new value only. For the QSig PIN it
 * terminates the QES PIN and signature key, then runs the inherited SPE initialization. Only the
 * QSig and eID PIN ids are accepted.
 */
package de.obvara.security.smartcard.product.npa;

import de.obvara.security.smartcard.app.common.AbstractInitializeCredentialApp;
import de.obvara.security.smartcard.app.common.IPinStateApplication;
import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.common.IPinCodec;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.SpeRequiredException;
import de.obvara.security.smartcard.model.cmd.ICmdResetRetryCounter;
import de.obvara.security.smartcard.model.cmd.ICmdTerminate;
import de.obvara.security.smartcard.os.npa.CmdTerminate;

/**
 * The NPA initialize credential app.
 * 
 */
public class InitializeCredentialApp extends AbstractInitializeCredentialApp {

	/**
	 * @param cardProduct
	 * @param cardConnection
	 * @param pinInfos
	 * @throws CardApplicationException
	 */
	public InitializeCredentialApp(ICardProduct cardProduct,
			ICardConnection cardConnection, IPinInfo[] pinInfos)
			throws CardApplicationException {
		super(cardProduct, cardConnection, pinInfos);
	}

	/**
	 * The qualifier depends on the selected PIN, but the PACE secret is always the eID PIN, also
	 * for QSig. The suspension check reads that eID PIN's state. With one retry left, a CAN
	 * channel under qualifier 0 comes first. For example, QSig on a suspended card runs CAN with
	 * 0, then the eID PIN with 1, then the inherited transaction start.
	 */
	@Override
	protected void basicBeginTransaction() throws CardApplicationException {
		int qualifier;
		if (NPACardProduct.PIN_QSIG.equals(getPinInfo().getId())) {
			qualifier = 1;
		} else if (NPACardProduct.PIN_PIN.equals(getPinInfo().getId())) {
			qualifier = 0;
		} else {
			throw new CardApplicationException("only QSig or eID PINs supported");
		}
		IPinInfo pinInfo = ((NPACardProduct) getCardProduct()).getPinPinInfo();
		if (isPinSuspended(pinInfo)) {
			IPinInfo canPinInfo = ((NPACardProduct) getCardProduct())
					.getCanPinInfo();
			NPATools.establishPaceChannel(getCardConnection(), canPinInfo,
					null, 0);
		}
		NPATools.establishPaceChannel(getCardConnection(), pinInfo, null,
				qualifier);

		super.basicBeginTransaction();
	}

	private void basicInitializeCredentialPin() throws CardApplicationException {
		// select the PIN's directory
		getFileSystem().selectDf(getPinInfo().getDirectory(), false);
		IPinCodec pinCodec = getPinInfo().getPinCodec();
		RequestAPDU apdu = getCommand(ICmdResetRetryCounter.class)
				.createWithNewReferenceData(getPinInfo().getReference(),
						pinCodec.getTemplate());
		try {
			// isEnterCurrentPin is overridden to false, so the device asks only for the new PIN
			// and its repetition.
			ResponseAPDU resp = getPinEntryApplication().sendModifyRequest(
					apdu, pinCodec, isEnterCurrentPin(),
					getPinMsgInstructions());
			getCardProduct().checkResponse(apdu, resp);
		} catch (CardException e) {
			throw CardApplicationException.create(e);
		}
	}

	private void basicInitializeCredentialQSig() throws CardApplicationException {
		// select the qes directory
		getFileSystem().selectDf(getPinInfo().getDirectory(), false);

		// The PIN is terminated before the key. An exception from either call stops the sequence
		// before super.basicInitializeCredentialSpe runs.
		terminatePinQes();
		terminatePrKeyQes();

		super.basicInitializeCredentialSpe();
	}

	/**
	 * Both prompts are requested with the flag true, the new-PIN prompt first and the repeat
	 * prompt second, matching the order the device asks.
	 */
	private String[] getPinMsgInstructions() {
		return new String[] { getMsgPinNewPrompt(true),
				getMsgPinRepeatPrompt(true) };
	}

	@Override
	public void initializeCredential() throws CardApplicationException {
		if (isSpeSupported()) {
			basicBeginTransaction();
			if (NPACardProduct.PIN_QSIG.equals(getPinInfo().getId())) {
				basicInitializeCredentialQSig();
			} else {
				basicInitializeCredentialPin();
			}
		} else {
			throw new SpeRequiredException();
		}
	}

	@Override
	public boolean isEnterCurrentPin() {
		return false;
	}

	/**
	 * Returns true only for exactly one remaining retry of the given PIN, using a new
	 * IPinStateApplication on each call.
	 */
	private boolean isPinSuspended(IPinInfo pinInfo)
			throws CardApplicationException {
		IPinStateApplication strApp = getCardProduct()
				.createCardApplication(getCardConnection(),
						IPinStateApplication.class);
		return strApp.getPinState(pinInfo).getRetries() == 1;
	}

	private void terminatePinQes() throws CardApplicationException {
		// The cast to the NPA CmdTerminate provides the PIN and key variants; another
		// ICmdTerminate implementation would throw ClassCastException here.
		CmdTerminate cmd = (CmdTerminate) getCommand(ICmdTerminate.class);
		RequestAPDU apdu = cmd.createTerminatePin(getPinInfo().getReference());

		sendRequest(cmd, apdu);
	}

	private void terminatePrKeyQes() throws CardApplicationException {
		CmdTerminate cmd = (CmdTerminate) getCommand(ICmdTerminate.class);
		// reference of the qualified signature key
		RequestAPDU apdu = cmd.createTerminateKey(132);
		sendRequest(cmd, apdu);
	}
}
