/*
 * Changes an NPA credential through a secure PIN entry device. changeCredential refuses to run
 * without SPE support. It then calls basicBeginTransaction, which opens a PACE channel suited to
 * the selected PIN before the inherited transaction begins, and one of two private routines sends
 * the modify request. The QSig PIN goes through CHANGE REFERENCE DATA, which asks for the current
 * and new values. The eID PIN goes through RESET RETRY COUNTER, which carries the new value only.
 * Card errors are wrapped in CardApplicationException, and any other PIN id is rejected.
 */
package de.obvara.security.smartcard.product.npa;

import de.obvara.security.smartcard.app.common.AbstractChangeCredentialApp;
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
import de.obvara.security.smartcard.model.cmd.ICmdChangeReferenceData;
import de.obvara.security.smartcard.model.cmd.ICmdResetRetryCounter;

/**
 * The NPA change credential app.
 * 
 */
public class ChangeCredentialApp extends AbstractChangeCredentialApp {

	/**
	 * @param cardProduct
	 * @param cardConnection
	 * @param pinInfos
	 * @throws CardApplicationException
	 */
	public ChangeCredentialApp(ICardProduct cardProduct,
			ICardConnection cardConnection, IPinInfo[] pinInfos)
			throws CardApplicationException {
		super(cardProduct, cardConnection, pinInfos);
	}

	/**
	 * Picks the PACE secret and qualifier by PIN id: QSig authenticates with the CAN under
	 * qualifier 1, and the eID PIN with itself under qualifier 0. When the eID PIN has one retry
	 * left, a CAN channel with qualifier 0 is opened first. An exception from either PACE call
	 * stops the transaction before super.basicBeginTransaction runs.
	 */
	@Override
	protected void basicBeginTransaction() throws CardApplicationException {
		int qualifier;
		IPinInfo pinInfo;
		if (NPACardProduct.PIN_QSIG.equals(getPinInfo().getId())) {
			qualifier = 1;
			pinInfo = ((NPACardProduct) getCardProduct()).getCanPinInfo();
		} else if (NPACardProduct.PIN_PIN.equals(getPinInfo().getId())) {
			qualifier = 0;
			pinInfo = ((NPACardProduct) getCardProduct()).getPinPinInfo();
			if (isPinSuspended()) {
				IPinInfo canPinInfo = ((NPACardProduct) getCardProduct())
						.getCanPinInfo();
				NPATools.establishPaceChannel(getCardConnection(), canPinInfo,
						null, qualifier);
			}
		} else {
			throw new CardApplicationException("only QSig or eID PINs supported");
		}

		NPATools.establishPaceChannel(getCardConnection(), pinInfo, null,
				qualifier);

		super.basicBeginTransaction();
	}

	private void basicChangeCredentialPin() throws CardApplicationException {
		// select the PIN's directory
		getFileSystem().selectDf(getPinInfo().getDirectory(), false);
		IPinCodec pinCodec = getPinInfo().getPinCodec();
		RequestAPDU apdu = getCommand(ICmdResetRetryCounter.class)
				.createWithNewReferenceData(getPinInfo().getReference(),
						pinCodec.getTemplate());
		// The command carries only a template for the new value, so the device is told not to
		// prompt for the current PIN.
		setEnterCurrentPin(false);
		try {
			ResponseAPDU resp = getPinEntryApplication().sendModifyRequest(
					apdu, pinCodec, isEnterCurrentPin(), getSpeInstructions());
			getCardProduct().checkResponse(apdu, resp);
		} catch (CardException e) {
			throw CardApplicationException.create(e);
		}

	}

	private void basicChangeCredentialQSig() throws CardApplicationException {
		// select the qes directory
		getFileSystem().selectDf(getPinInfo().getDirectory(), false);
		IPinCodec pinCodec = getPinInfo().getPinCodec();
		RequestAPDU apdu = getCommand(ICmdChangeReferenceData.class).create(
				getPinInfo().getReference(), pinCodec.getTemplate(),
				pinCodec.getTemplate());
		// The command carries one template for the current value and one for the new, so the
		// device must also collect the current PIN.
		setEnterCurrentPin(true);
		try {
			ResponseAPDU resp = getPinEntryApplication().sendModifyRequest(
					apdu, pinCodec, isEnterCurrentPin(), getSpeInstructions());
			getCardProduct().checkResponse(apdu, resp);
		} catch (CardException e) {
			throw CardApplicationException.create(e);
		}

	}

	/*
	 * @see de.obvara.security.smartcard.app.common.
	 * AbstractChangeCredentialApp#changeCredential()
	 */
	@Override
	public void changeCredential() throws CardApplicationException {
		if (isSpeSupported()) {
			basicBeginTransaction();
			if (NPACardProduct.PIN_QSIG.equals(getPinInfo().getId())) {
				basicChangeCredentialQSig();
			} else {
				basicChangeCredentialPin();
			}
		} else {
			throw new SpeRequiredException();
		}
	}

	/**
	 * Treats exactly one remaining retry as suspended, so counts of 0 or 2 both give false. The
	 * count comes from a new IPinStateApplication created on each call.
	 */
	private boolean isPinSuspended() throws CardApplicationException {
		IPinStateApplication strApp = getCardProduct()
				.createCardApplication(getCardConnection(),
						IPinStateApplication.class);
		return strApp.getPinState(getPinInfo()).getRetries() == 1;
	}

}
