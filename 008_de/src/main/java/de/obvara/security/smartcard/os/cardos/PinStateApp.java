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
 * Application for accessing different types of Pin states.
 * <p>
 * If the QSign Transport PIN file is still active, multicards always return
 * the transport pin state disregarding the sub-card directory; otherwise only
 * PINs in the QES directory do.
 */
public class PinStateApp extends AbstractPinStateApp {

	/**
	 * When true, every PIN reports the transport state, not only those in DF.QES.
	 */
	private final boolean multicard;

	/**
	 * Cached for the life of this instance and never cleared here, so a state change made later
	 * through another object is not seen.
	 */
	private Boolean cacheTransportPinActive = null;

	public PinStateApp(
			ICardProduct cardProduct,
			ICardConnection connection, 
			IPinInfo[] supportedPinInfos, 
			boolean multicard
	) throws CardApplicationException {
		super(cardProduct, connection, supportedPinInfos);
		this.multicard = multicard;
	}

	@Override
	public PinState getPinState(IPinInfo pinInfo)
			throws CardApplicationException {
		// Resetting PINs always report unknown, never the transport state.
		if(pinInfo instanceof IResettingPinInfo) {
			return new PinStateUnknown(pinInfo.getResettingPinInfo() != null);
		}
		try {
			CardFileSelector qesDf = getCardProduct().lookupFileSelector("DF.QES"); 
			if (multicard || qesDf.equals(pinInfo.getDirectory())) {
				if (isQSigTransportPinActive()) {
					return new PinStateTransport();
				}
			}
		} catch (Exception e) {
			// state not available, fall back to unknown
		}
		// default
		return new PinStateUnknown(pinInfo.getResettingPinInfo() != null);
	}
	
	/**
	 * Check if the Transport PIN for QSig functionality is still active.
	 * <p>
	 * Returning "false" results in no local initialization step.
	 * 
	 * @throws CardApplicationException
	 */
	private boolean isQSigTransportPinActive() throws CardApplicationException {
		if (cacheTransportPinActive != null) {
			return cacheTransportPinActive;
		}
		try {
			boolean active = true;
			CardFileSelector ef_qes_transport_pin_state = getCardProduct()
					.lookupFileSelector("EF.QES_TRANSPORT_PIN_STATE");
			// Reads through the file system cache. As above, an empty record counts as active.
			byte[] bytes = getFileSystem().readRecordCached(ef_qes_transport_pin_state, 0);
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
		return cacheTransportPinActive;
	}

}
