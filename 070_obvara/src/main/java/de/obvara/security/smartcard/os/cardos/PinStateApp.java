package de.obvara.security.smartcard.os.cardos;

import de.obvara.security.smartcard.app.common.AbstractPinStateApp;
import de.obvara.security.smartcard.app.filesystem.CardFileNotFoundException;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.common.PinState;
import de.obvara.security.smartcard.common.PinStateTransport;
import de.obvara.security.smartcard.common.PinStateUnknown;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.IResettingPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * Return the state of a PIN type in the context of CardOS card platforms.
 */
public class PinStateApp extends AbstractPinStateApp {

	/**
	 * When true, the transport state applies to every PIN, not only to PINs in DF_QES.
	 */
	private final boolean multicard;

	private Boolean cacheTransportPinActive = null;

	/**
	 * Construct the application.
	 *
	 * @param cardProduct
	 *            The current card product
	 * @param cardConnection
	 *            The card connection to use
	 * @param supportedPinInfos
	 *            The supported pins
	 * @param multicard
	 * 			  true if this is a multicard application
	 */
	public PinStateApp(ICardProduct cardProduct,
			ICardConnection cardConnection, IPinInfo[] supportedPinInfos, boolean multicard) {
		super(cardProduct, cardConnection, supportedPinInfos);
		this.multicard = multicard;
	}

	/**
	 * Resetting PINs are always reported as unknown. Any failure, including lookup or read errors,
	 * also gives unknown instead of an exception.
	 */
	@Override
	public PinState getPinState(IPinInfo pinInfo) throws CardApplicationException {
		if (pinInfo instanceof IResettingPinInfo) {
			return new PinStateUnknown();
		}
		try {
			CardFileSelector selector = (CardFileSelector) getCardProduct()
					.lookupFileSelector("DF_QES");
			if (multicard || selector.equals(pinInfo.getDirectory())) {
				if (isQSigTransportPinActive()) {
					return new PinStateTransport();
				}
			}
		} catch (Exception e) {
			// state cannot be determined
		}
		return new PinStateUnknown();
	}

	/**
	 * Same rules as in CardOsInitializeCredentialApp, but the record read goes through
	 * readRecordCached. The cache is never cleared here, so an instance keeps its first answer.
	 */
	private boolean isQSigTransportPinActive() throws CardApplicationException {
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
			byte[] value = getFileSystem().readRecordCached(selector, 0);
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
}
