/*
 * Reads one credential per PIN that the card's PIN state application supports, pairing each PIN's
 * info with its current state in a SmartcardCredential. The base selector handles connecting, the
 * serial check and the error notices.
 */
package de.obvara.security.device.smartcard.device;

import de.obvara.security.device.ICredential;
import de.obvara.security.smartcard.app.common.IPinStateApplication;
import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.common.PinState;
import de.obvara.security.smartcard.model.CardProductTools;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardApplicationNotSupported;

import java.util.ArrayList;
import java.util.List;

/**
 * Retrieve a list of {@link ICredential}s supported by a
 * {@link IPinStateApplication}.
 * 
 * @see SmartcardDevice
 */
public class CredentialSelector extends
		AbstractCardArtifactSelector<ICredential> {
	public CredentialSelector(SmartcardDevice device) {
		super(device);
		setAsynch(true);
	}

	@Override
	protected List<ICredential> selectCardArtificats(ICardConnection connection)
			throws CardApplicationException {
		ICardProduct cardProduct;
		try {
			cardProduct = CardProductTools.getCardProduct(connection);
		} catch (CardException e) {
			throw new CardApplicationNotSupported(getCardApplicationType());
		}
		// The cast matches because getCardApplicationType is fixed to IPinStateApplication below.
		// If the product cannot be determined, onConnected turns the CardApplicationNotSupported
		// into a notice and an empty result.
		IPinStateApplication cardApplication = (IPinStateApplication) cardProduct
				.createCardApplication(connection, getCardApplicationType());

		// one credential for each pin supported by the card
		List<ICredential> credentials = new ArrayList<ICredential>();
		for (IPinInfo pinInfo : cardApplication.getSupportedPinInfos()) {
			PinState pinState = cardApplication.getPinState(pinInfo);
			credentials.add(new SmartcardCredential(getDevice(), pinInfo,
					pinState));
		}
		return credentials;

	}

	/**
	 * Because this getter is overridden, configure and setCardApplicationType have no effect on
	 * the type this selector uses.
	 */
	@Override
	public Class<? extends ICardApplication> getCardApplicationType() {
		return IPinStateApplication.class;
	}

}
