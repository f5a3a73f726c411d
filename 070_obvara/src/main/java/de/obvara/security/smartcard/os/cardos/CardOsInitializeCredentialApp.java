package de.obvara.security.smartcard.os.cardos;

import de.obvara.security.smartcard.app.common.AbstractInitializeCredentialApp;
import de.obvara.security.smartcard.app.filesystem.CardFileNotFoundException;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.message.MessageBundle;

import java.util.logging.Logger;

/**
 * Initialize a new smart card by setting transport PINs to user chosen PINs.
 *
 */
public abstract class CardOsInitializeCredentialApp extends
		AbstractInitializeCredentialApp {

	protected static final Logger Log = PACKAGE.Log;

	protected static final MessageBundle Msg = PACKAGE.Messages;

	/**
	 * Null means not yet read from the card; markPinsAsInitialized resets it so the next check
	 * reads the card again.
	 */
	private Boolean cacheTransportPinActive = null;

	/**
	 * Construct an InitializeCredentialApp.
	 *
	 * @param cardProduct
	 *            The card product in use
	 * @param cardConnection
	 *            The current sc/interface card connection
	 * @param supportedPinInfos
	 *            The pinInfos to accept from user input
	 * @throws CardApplicationException
	 */
	public CardOsInitializeCredentialApp(ICardProduct cardProduct,
			ICardConnection cardConnection, IPinInfo[] supportedPinInfos)
			throws CardApplicationException {
		super(cardProduct, cardConnection, supportedPinInfos);
	}

	/**
	 * Active only if record 0 of the state file has no non-zero byte, so an empty record also
	 * counts as active. A missing file counts as inactive.
	 */
	protected boolean isQSigTransportPinActive() throws CardApplicationException {
		// check once and cache the result for subsequent calls
		if (cacheTransportPinActive != null) {
			return cacheTransportPinActive;
		}
		try {
			// Starts as true so that an all-zero or empty record leaves it active; cached only
			// once the record was read.
			boolean active = true;
			CardFileSelector selector = (CardFileSelector) getCardProduct()
					.lookupFileSelector("EF_QES_TRANSPORT_PIN_STATE");
			byte[] value = getFileSystem().readRecord(selector, 0);
			for (int i = 0; i < value.length; i++) {
				if (value[i] != 0) {
					active = false;
					break;
				}
			}
			cacheTransportPinActive = Boolean.valueOf(active);
		} catch (CardFileNotFoundException e) {
			// no state file -> transport PIN not active
			cacheTransportPinActive = Boolean.FALSE;
		}
		return cacheTransportPinActive;
	}

	/**
	 * Increasing the counter by 1 leaves a non-zero byte in the state record, which
	 * isQSigTransportPinActive reads as inactive.
	 */
	protected void markPinsAsInitialized() throws CardApplicationException {
		cacheTransportPinActive = null;
		CardFileSelector selector = (CardFileSelector) getCardProduct()
				.lookupFileSelector("EF_QES_TRANSPORT_PIN_STATE");
		// The INCREASE command names no file, so the state EF must be selected before it is sent.
		getFileSystem().selectEf(selector, false);
		CmdIncrease cmd = (CmdIncrease) getCommand(CmdIncrease.class);
		RequestAPDU request = cmd.create(0, 1);
		sendRequest(cmd, request);
	}


}
