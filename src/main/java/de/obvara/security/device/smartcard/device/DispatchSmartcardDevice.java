package de.obvara.security.device.smartcard.device;

import de.obvara.security.device.common.CommonDevice;

/**
 * The device of the {@link DispatchSmartcardDeviceProvider}: its applications
 * ({@link DispatchSmartcardAppFactory}) choose a card and run on that card's
 * {@link SmartcardDevice}.
 */
public class DispatchSmartcardDevice extends CommonDevice<DispatchSmartcardDeviceProvider> {

	public DispatchSmartcardDevice(DispatchSmartcardDeviceProvider provider, String id) {
		super(provider, id);
	}

}
