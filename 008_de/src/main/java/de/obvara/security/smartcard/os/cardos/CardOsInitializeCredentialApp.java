package de.obvara.security.smartcard.os.cardos;

import de.obvara.security.smartcard.app.common.AbstractInitializeCredentialApp;
import de.obvara.security.smartcard.app.filesystem.CardFileNotFoundException;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.message.MessageBundle;

import java.util.logging.Logger;

abstract public class CardOsInitializeCredentialApp extends
		AbstractInitializeCredentialApp {
	static final protected Logger Log = PACKAGE.Log;

	static final protected MessageBundle Msg = PACKAGE.Messages;

	/**
	 * Transport PIN state as last read from the card; null means not read yet.
	 * markPinsAsInitialized clears it so the next check reads the card again.
	 */
	private Boolean cacheTransportPinActive = null;

	public CardOsInitializeCredentialApp(ICardProduct cardProduct,
			ICardConnection connection, IPinInfo[] supportedPinInfos)
			throws CardApplicationException {
		super(cardProduct, connection, supportedPinInfos);
	}

	/**
	 * Check if the Transport PIN for QSig functionality is still active.
	 * <p>
	 * If not, no local initialization should be required.
	 * 
	 * @throws CardApplicationException
	 */
	protected boolean isQSigTransportPinActive() throws CardApplicationException {
		if (cacheTransportPinActive != null) {
			return cacheTransportPinActive.booleanValue();
		}
		try {
			// Starts as true and only a nonzero byte turns it false, so an empty record counts as
			// active; cached only once the record was read.
			boolean active = true;
			CardFileSelector ef_qes_transport_pin_state = getCardProduct()
					.lookupFileSelector("EF.QES_TRANSPORT_PIN_STATE");
			byte[] bytes = getFileSystem().readRecord(
					ef_qes_transport_pin_state, 0);
			// active only while all bytes are 0
			for (int i = 0; i < bytes.length; i++) {
				if (bytes[i] != 0) {
					active = false;
					break;
				}
			}
			cacheTransportPinActive = Boolean.valueOf(active);
		} catch (CardFileNotFoundException e) {
			// no such file -> not active
			cacheTransportPinActive = Boolean.FALSE;
		}
		return cacheTransportPinActive.booleanValue();
	}

	/**
	 * Mark the PIN state file for QSig Pins as initialized.
	 * <p>
	 * Implementation: send an INCREASE command on the selected state file.
	 * 
	 * @throws CardApplicationException
	 *             Error while manipulating state.
	 */
	protected void markPinsAsInitialized() throws CardApplicationException {
		// Cleared before changing the card, so a later check rereads the state file instead of
		// returning the old TRUE.
		cacheTransportPinActive = null;
		CardFileSelector ef_qes_transport_pin_state = getCardProduct()
				.lookupFileSelector("EF.QES_TRANSPORT_PIN_STATE");
		// The INCREASE command acts on the selected EF, so the state file must be selected first.
		getFileSystem().selectEf(ef_qes_transport_pin_state, false);
		CmdIncrease command = getCommand(CmdIncrease.class);
		// The state record is no longer all zero after this, which is how isQSigTransportPinActive
		// reports the PINs as initialized.
		sendRequest(command, command.create(0, 1));
	}
}
