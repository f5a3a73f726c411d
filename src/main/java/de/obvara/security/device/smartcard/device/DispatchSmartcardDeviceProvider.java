package de.obvara.security.device.smartcard.device;

import de.obvara.security.device.common.CommonDeviceProvider;
import de.obvara.security.smartcard.card.ICardTerminal;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Provides one device ("smartcard") that stands for all card terminals: its applications
 * select a card holder certificate on any card and delegate to the {@link SmartcardDevice}
 * of the terminal holding that card.
 */
public class DispatchSmartcardDeviceProvider extends
		CommonDeviceProvider<DispatchSmartcardDevice> {

	public DispatchSmartcardDeviceProvider() {
		super("smartcard");
	}

	@Override
	protected DispatchSmartcardDevice basicCreateInstance(IArgs args)
			throws ObjectCreationException {
		return new DispatchSmartcardDevice(this, getId(args));
	}

	/**
	 * The device of the terminal holding the chosen card.
	 */
	public SmartcardDevice createSmartcardDevice(ICardTerminal cardTerminal)
			throws ObjectCreationException {
		SmartcardDevice device = SmartcardDeviceProvider.PROVIDER.getDevice(cardTerminal);
		if (device == null) {
			throw new ObjectCreationException("no smartcard device for " + cardTerminal);
		}
		return device;
	}

}
