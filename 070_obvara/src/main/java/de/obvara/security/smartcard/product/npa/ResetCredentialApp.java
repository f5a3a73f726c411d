package de.obvara.security.smartcard.product.npa;

import de.obvara.security.smartcard.app.common.AbstractResetCredentialApp;
import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.SpeRequiredException;
import de.obvara.security.smartcard.model.cmd.ICmdResetRetryCounter;
import de.obvara.tools.message.MessageBundle;

/**
 * A card application implementation to reset the PIN.
 * 
 * 
 */
public class ResetCredentialApp extends AbstractResetCredentialApp {

	private static final MessageBundle Msg = PACKAGE.Messages;

	/**
	 * Create a new instance.
	 * 
	 * @param cardProduct
	 * @param cardConnection
	 * @param pinInfos
	 * @throws CardApplicationException
	 */
	public ResetCredentialApp(ICardProduct cardProduct,
			ICardConnection cardConnection, IPinInfo[] pinInfos)
			throws CardApplicationException {
		super(cardProduct, cardConnection, pinInfos);
	}

	/*
	 * To unblock PIN or QSig PIN we need to open a PACE channel via PUK.
	 */
	@Override
	protected void basicBeginTransaction() throws CardApplicationException {

		// Chat 1 is used for the QSig PIN and 0 for the eID PIN. Any other PIN is rejected before
		// the card is touched.
		int cha = 0;
		if ("PIN.QSIG".equals(getPinInfo().getId())) { //$NON-NLS-1$
			cha = 1;
		} else if ("PIN.PIN".equals(getPinInfo().getId())) { //$NON-NLS-1$
			cha = 0;
		} else {
			throw new CardApplicationException(
					"only QSig or eID PINs supported");
		}

		try {
			// The PUK authenticates the PACE channel. A CardException is rethrown as
			// CardApplicationException.
			IPinInfo pinPUK = ((NPACardProduct) getCardProduct())
					.getPukPinInfo();
			NPATools.openPaceChannel(getCardConnection(), pinPUK, cha);
		} catch (CardException e) {
			throw new CardApplicationException(e.getLocalizedMessage(), e);
		}

		// The base transaction starts only after PACE is open.
		super.basicBeginTransaction();
	}

	@Override
	public void resetCredential() throws CardApplicationException {
		// Without SPE this throws SpeRequiredException before any card access.
		if (isSpeSupported()) {
			basicBeginTransaction();
			basicResetCredentialSpe();
		} else {
			throw new SpeRequiredException();
		}
	}

	/**
	 * Select the correct file system structure and send the reset retry
	 * counter command.
	 * 
	 * @throws CardApplicationException
	 */
	@Override
	protected void basicResetCredentialSpe() throws CardApplicationException {
		// The PIN's directory must be selected before the reset retry counter command.
		getFileSystem().selectDf(getPinInfo().getDirectory(), false);

		ICmdResetRetryCounter command = getCommand(ICmdResetRetryCounter.class);
		sendRequest(command, command.create(getPinInfo().getReference()));
	}

}
