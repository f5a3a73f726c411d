package de.obvara.security.device.smartcard.device;

import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.security.smartcard.card.CardSystem;
import de.obvara.security.smartcard.card.ICardTerminal;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The device of the {@link DispatchSmartcardDeviceProvider}: its applications
 * ({@link DispatchSmartcardAppFactory}) choose a card and run on that card's
 * {@link SmartcardDevice}; its principals are those of the cards in all terminals.
 */
public class DispatchSmartcardDevice extends CommonDevice<DispatchSmartcardDeviceProvider> {

	public DispatchSmartcardDevice(DispatchSmartcardDeviceProvider provider, String id) {
		super(provider, id);
	}

	@Override
	protected void ensurePrincipalsAvailable() {
		super.ensurePrincipalsAvailable();
		List<IPrincipal> principals = new ArrayList<>();
		for (ICardTerminal cardTerminal : CardSystem.get().getCardTerminals()) {
			try {
				Iterator<IPrincipal> it = getDeviceProvider().createSmartcardDevice(cardTerminal)
						.listPrincipals(null);
				it.forEachRemaining(principals::add);
			} catch (ObjectCreationException e) {
				// no device for this terminal, no principals from it
			}
		}
		setPrincipals(principals);
	}

}
