/*
 * Builds one credential for each PIN that the card's PIN-state application supports. Each
 * credential pairs the PIN's description with the state read from the card while the inherited
 * selector holds the connection.
 */
package de.obvara.security.device.smartcard.device;

import de.obvara.security.device.ICredential;
import de.obvara.security.smartcard.app.common.IPinStateApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.common.PinState;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CredentialSelector extends
		AbstractCardArtifactSelector<List<ICredential>> {

	public CredentialSelector(SmartcardDevice device) {
		super(device);
		setAsynch(true);
	}

	/**
	 * This empty, immutable list is the default artifact, so callers get an empty list rather than
	 * null.
	 */
	@Override
	protected List<ICredential> createCardArtifactDefault() {
		return Collections.emptyList();
	}

	@Override
	public Class<? extends ICardApplication> getCardApplicationType() {
		return IPinStateApplication.class;
	}

	@Override
	protected List<ICredential> selectCardArtifacts(ICardProduct product,
			ICardConnection connection) throws CardApplicationException {
		// The cast works because getCardApplicationType asks the product for an
		// IPinStateApplication.
		IPinStateApplication pinStateApplication = (IPinStateApplication) product
				.createCardApplication(connection, getCardApplicationType());
		List<ICredential> credentials = new ArrayList<ICredential>();
		IPinInfo[] pinInfos = pinStateApplication.getSupportedPinInfos();
		// The credentials keep the order of getSupportedPinInfos, and an empty array gives an
		// empty list. The state of each PIN is read separately, so there is one card query per
		// PIN.
		for (IPinInfo pinInfo : pinInfos) {
			PinState pinState = pinStateApplication.getPinState(pinInfo);
			SmartcardCredential credential = new SmartcardCredential(
					getDevice(), pinInfo, pinState);
			credentials.add(credential);
		}
		return credentials;
	}
}
