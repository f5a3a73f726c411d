/*
 * Changes either the QSig or the eID PIN through the PIN entry application's modify request.
 * changeCredential first requires SPE support. It then runs basicBeginTransaction, which opens one
 * or two PACE channels before the superclass transaction starts. Finally it selects the PIN's DF
 * and sends either a change-reference-data command, where both the current and new PIN are
 * entered, or a reset-retry-counter command with new reference data, where only the new PIN is
 * entered.
 */
package de.obvara.security.smartcard.product.npa;

import de.obvara.security.smartcard.app.common.AbstractChangeCredentialApp;
import de.obvara.security.smartcard.app.common.IPinStateApplication;
import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.common.IPinCodec;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.SpeRequiredException;
import de.obvara.security.smartcard.model.cmd.ICmdChangeReferenceData;
import de.obvara.security.smartcard.model.cmd.ICmdResetRetryCounter;

public class ChangeCredentialApp extends AbstractChangeCredentialApp {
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
	public ChangeCredentialApp(ICardProduct cardProduct,
			ICardConnection cardConnection, IPinInfo[] pinInfos)
			throws CardApplicationException {
		super(cardProduct, cardConnection, pinInfos);
	}

	@Override
	protected void basicBeginTransaction() throws CardApplicationException {
		try {
			int passwordType;
			IPinInfo paceInfo;
			// For the QSig PIN, the PACE channel is opened with the CAN pin info and password type
			// 1, not with the QSig pin info itself.
			if (NPACardProduct.PIN_QSIG.equals(getPinInfo().getId())) {
				passwordType = 1;
				paceInfo = ((NPACardProduct) getCardProduct()).getCanPinInfo();
			} else if (NPACardProduct.PIN_PIN.equals(getPinInfo().getId())) {
				// The eID PIN opens its channel with its own pin info and password type 0.
				passwordType = 0;
				paceInfo = ((NPACardProduct) getCardProduct()).getPinPinInfo();
				// a suspended PIN needs a preceding PACE run with the CAN
				if (isPinSuspended()) {
					// When suspended, a first channel is opened with the CAN and the same password
					// type 0. The channel with the eID PIN follows below.
					IPinInfo cpinInfo = ((NPACardProduct) getCardProduct())
							.getCanPinInfo();
					NPATools.openPaceChannel(getCardConnection(), cpinInfo,
							passwordType);
				}
			} else {
				// Any other PIN id, such as the PUK, is rejected before any channel is opened or
				// the superclass transaction begins.
				throw new CardApplicationException(
						"only QSig or eID PINs supported");
			}
			// This runs after the optional CAN channel, so for a suspended eID PIN the order is
			// CAN first, then PIN.
			NPATools.openPaceChannel(getCardConnection(), paceInfo,
					passwordType);
		} catch (CardException e) {
			// A failed channel setup is wrapped, and the superclass transaction below is then
			// never started.
			throw new CardApplicationException(e.getLocalizedMessage(), e);
		}
		// The superclass begin runs only after all PACE setup has succeeded.
		super.basicBeginTransaction();
	}

	/**
	 * Builds a fresh pin state application from the product on each call. Exactly 1 remaining
	 * retry counts as suspended; 0 or 2 do not.
	 */
	private boolean isPinSuspended() throws CardApplicationException {
		IPinStateApplication api = getCardProduct().createCardApplication(
				getCardConnection(), IPinStateApplication.class);
		return api.getPinState(getPinInfo()).getRetries() == 1;
	}

	@Override
	public void changeCredential() throws CardApplicationException {
		// The SPE check comes before any card traffic, so a missing SPE leaves the card untouched.
		if (!isSpeSupported()) {
			throw new SpeRequiredException();
		}
		// Runs here, so PACE setup and the superclass begin always precede the DF selection in the
		// change methods.
		basicBeginTransaction();
		// Only the QSig id takes the change path. Any other id reaching this point is the eID PIN,
		// because basicBeginTransaction has already rejected every other id.
		if (NPACardProduct.PIN_QSIG.equals(getPinInfo().getId())) {
			basicChangeCredentialQSig();
		} else {
			basicChangeCredentialPin();
		}
	}

	private void basicChangeCredentialPin() throws CardApplicationException {
		// make sure we've selected the correct DF
		getFileSystem().selectDf(getPinInfo().getDirectory(), false);

		IPinCodec pinCodec = getPinInfo().getPinCodec();
		// For the eID PIN, reset-retry-counter with new reference data is used, so no current PIN
		// is part of the APDU.
		ICmdResetRetryCounter cmd = getCommand(ICmdResetRetryCounter.class);
		RequestAPDU apdu = cmd.createWithNewReferenceData(getPinInfo()
				.getReference(), pinCodec.getTemplate());

		// Must be set before isEnterCurrentPin is read in the call below; false means only the new
		// PIN is requested.
		setEnterCurrentPin(false);
		try {
			cmd.checkResponse(getPinEntryApplication().sendModifyRequest(apdu,
					pinCodec, isEnterCurrentPin(), getSpeInstructions()));
		} catch (CardException e) {
			throw new CardApplicationException(e);
		}
	}

	private void basicChangeCredentialQSig() throws CardApplicationException {
		// make sure we've selected the correct DF
		getFileSystem().selectDf(getPinInfo().getDirectory(), false);

		IPinCodec pinCodec = getPinInfo().getPinCodec();
		ICmdChangeReferenceData cmd = getCommand(ICmdChangeReferenceData.class);
		// The codec template is passed twice, once for the current PIN and once for the new one.
		RequestAPDU apdu = cmd.create(getPinInfo().getReference(), pinCodec
				.getTemplate(), pinCodec.getTemplate());

		// true, so the modify request collects both the current and the new PIN.
		setEnterCurrentPin(true);
		try {
			cmd.checkResponse(getPinEntryApplication().sendModifyRequest(apdu,
					pinCodec, isEnterCurrentPin(), getSpeInstructions()));
		} catch (CardException e) {
			throw new CardApplicationException(e);
		}
	}
}
