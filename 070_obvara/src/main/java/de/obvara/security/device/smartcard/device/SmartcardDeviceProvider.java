/*
 * Publishes one shared provider instance to DeviceProviderRegistry and maps each CardSystem card
 * terminal to exactly one SmartcardDevice, cached as an attribute on the terminal. updateDevices
 * rebuilds the registered list from all current terminals. A listener on CardSystem attribute
 * changes, attached and removed through the notification dependency hooks, turns terminal changes
 * into a "devices" change event.
 */
package de.obvara.security.device.smartcard.device;

import de.obvara.security.device.DeviceProviderRegistry;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.common.CommonDeviceProvider;
import de.obvara.security.smartcard.card.CardSystem;
import de.obvara.security.smartcard.card.ICardTerminal;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.functor.ArgsConfigurationException;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Support for any cardterminal available through the cardterminal framework.
 */
public class SmartcardDeviceProvider extends CommonDeviceProvider {
	/**
	 * Static key, so the cached device lives on the terminal itself; it also serves as a single
	 * lock shared by all terminals.
	 */
	private static final Attribute ATTR_DEVICE = new Attribute("device"); //$NON-NLS-1$

	public static final String TYPE_SMARTCARD = "smartcard"; //$NON-NLS-1$

	public static SmartcardDeviceProvider PROVIDER = new SmartcardDeviceProvider();

	/**
	 * Registers the shared PROVIDER instance, and uninstall removes that same instance.
	 */
	public static void install() {
		DeviceProviderRegistry.get().registerDeviceProvider(PROVIDER);
	}

	public static void uninstall() {
		DeviceProviderRegistry.get().unregisterDeviceProvider(PROVIDER);
	}

	private static final Logger Log = PACKAGE.Log;

	private final INotificationListener listenCardSystemChanged = new INotificationListener() {
		@Override
		public void handleEvent(Event event) {
			onCardSystemChanged((AttributeChangedEvent) event);
		}
	};

	public SmartcardDeviceProvider() {
		super(TYPE_SMARTCARD);
	}

	@Override
    protected void addNotificationDependencies() {
		super.addNotificationDependencies();
		CardSystem.get().addNotificationListener(AttributeChangedEvent.ID,
				listenCardSystemChanged);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see de.obvara.security.device.common.CommonDeviceProvider#createDevice
	 * (java.lang.String)
	 */
	@Override
    protected IDevice createDevice(String deviceId) {
		// An unknown device id gives null instead of an exception.
		ICardTerminal cardTerminal = CardSystem.get().getCardTerminal(deviceId);
		if (cardTerminal == null) {
			return null;
		}
		return getDevice(cardTerminal);
	}

	public SmartcardDevice getDevice(ICardTerminal cardTerminal) {
		if (cardTerminal == null) {
			return null;
		}
		// The lock keeps two threads from each creating a device for the same terminal.
		synchronized (ATTR_DEVICE) {
			SmartcardDevice device = (SmartcardDevice) cardTerminal
					.getAttribute(ATTR_DEVICE);
			if (device == null) {
				device = new SmartcardDevice(this, cardTerminal);
				try {
					// Configuration is applied only when the provider has one; a failure is logged
					// and the device is still cached.
					if (getConfiguration() != null) {
						device.configure(getConfiguration());
					}
				} catch (ArgsConfigurationException e) {
					Log.log(Level.WARNING, "configuration failed", e); //$NON-NLS-1$
				}
				cardTerminal.setAttribute(ATTR_DEVICE, device);
			}
			return device;
		}
	}

	/**
	 * A null old or new terminal maps to a null device. Looking up the old terminal creates and
	 * caches a device for it if none exists yet.
	 */
	protected void onCardSystemChanged(AttributeChangedEvent event) {
		SmartcardDevice oldDevice = getDevice((ICardTerminal) event
				.getOldValue());
		SmartcardDevice newDevice = getDevice((ICardTerminal) event
				.getNewValue());
		triggerEvent(new AttributeChangedEvent(this, "devices", oldDevice, //$NON-NLS-1$
				newDevice));
	}

	@Override
    protected void removeNotificationDependencies() {
		super.removeNotificationDependencies();
		CardSystem.get().removeNotificationListener(
				AttributeChangedEvent.ID, listenCardSystemChanged);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see de.obvara.security.device.common.CommonDeviceProvider#updateDevices
	 * ()
	 */
	@Override
    protected void updateDevices() {
		super.updateDevices();
		// Clears the registered list first, so terminals that have gone away drop out; the devices
		// for terminals still present come back from the terminal cache.
		clearDevices();
		ICardTerminal[] cardTerminals = CardSystem.get().getCardTerminals();
		for (int i = 0; i < cardTerminals.length; i++) {
			registerDevice(getDevice(cardTerminals[i]));
		}
	}
}
