/*
 * Keeps exactly one SmartcardDevice per card terminal of the card system. Each device is created
 * on first request, configured from the provider's "default" configuration element and cached as
 * an attribute of its terminal. updateDevices rebuilds the registered list from all current
 * terminals. A card system listener turns each attribute change into a "devices" event that
 * carries the devices for the old and new terminal. Alongside the inherited descriptors, a signer
 * factory bound to this provider is declared.
 */
package de.obvara.security.device.smartcard.device;

import de.obvara.security.app.signature.CommonSignerPolicy;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.common.CommonDeviceProvider;
import de.obvara.security.device.smartcard.app.signature.SmartcardSignerFactory;
import de.obvara.security.smartcard.card.CardSystem;
import de.obvara.security.smartcard.card.ICardTerminal;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.infoset.IElement;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SmartcardDeviceProvider extends CommonDeviceProvider {
	public final static String TYPE_SMARTCARD = "smartcard";

	public static SmartcardDeviceProvider PROVIDER = new SmartcardDeviceProvider();

	private static final Logger Log = PACKAGE.Log;

	/**
	 * Key under which each terminal caches its device, and the lock that stops two threads in
	 * getDevice from creating two devices for one terminal.
	 */
	private final Attribute attrDevice = new Attribute("device");

	private final INotificationListener listenCardSystemChanged = new INotificationListener() {
		public void handleEvent(Event event) {
			onCardSystemChanged((AttributeChangedEvent) event);
		}
	};

	public SmartcardDeviceProvider() {
		super(TYPE_SMARTCARD);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * de.obvara.security.device.common.CommonDeviceProvider#addNotificationDependencies
	 * ()
	 */
	@Override
	protected void addNotificationDependencies() {
		super.addNotificationDependencies();
		// The same listener object is removed in removeNotificationDependencies, so both calls
		// must keep using this field.
		CardSystem.get().addNotificationListener(AttributeChangedEvent.ID,
				listenCardSystemChanged);
	}

	/**
	 * The signer for a card application chosen before (see
	 * {@link SmartcardDevice#ARG_CARD_APPLICATION}).
	 */
	@Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected void declareApplicationDescriptors(List apps) {
		super.declareApplicationDescriptors(apps);
		// The factory gets this provider, a policy built on it and the ISigner type before it is
		// added to the list.
		SmartcardSignerFactory signerFactory = new SmartcardSignerFactory();
		signerFactory.setDeviceProvider(this);
		signerFactory.setPolicy(new CommonSignerPolicy(this));
		signerFactory.setType(ISigner.class);
		apps.add(signerFactory);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * de.obvara.security.device.common.CommonDeviceProvider#createDevice(
	 * java .lang.String)
	 */
	protected IDevice createDevice(String instanceName) {
		ICardTerminal cardTerminal = CardSystem.get().getCardTerminal(instanceName);
		// A name with no terminal in the card system gives null rather than a new device.
		if (cardTerminal == null) {
			return null;
		}
		return getDevice(cardTerminal);
	}

	/**
	 * Return the {@link SmartcardDevice} associated with this
	 * <code>cardTerminal</code>. If no {@link SmartcardDevice} exists yet, create a
	 * new one.
	 * 
	 * @param cardTerminal
	 *            The card terminal to retrieve/create the associated
	 *            {@link SmartcardDevice} for.
	 * @return The {@link SmartcardDevice} associated with <code>cardTerminal</code>
	 */
	public SmartcardDevice getDevice(ICardTerminal cardTerminal) {
		if (cardTerminal == null) {
			return null;
		}
		synchronized (attrDevice) {
			SmartcardDevice device = (SmartcardDevice) cardTerminal
					.getAttribute(attrDevice);
			if (device == null) {
				// The constructor already evaluates the card state with its own validator;
				// configure then replaces the validator and resets both selectors.
				device = new SmartcardDevice(this, cardTerminal);
				try {
					if (getConfiguration() != null) {
						IElement defaultConfig = getConfiguration().element("default");
						if (defaultConfig != null) {
							device.configure(defaultConfig);
						}
					}
				} catch (ConfigurationException e) {
					// A failed configuration is only logged, and the partly configured device is
					// still cached and returned.
					Log.log(Level.WARNING, "configuration failed", e);
				}
				cardTerminal.setAttribute(attrDevice, device);
			}
			return device;
		}
	}

	protected void onCardSystemChanged(AttributeChangedEvent event) {
		// getDevice(null) returns null, so oldDevice is null when a terminal appears and newDevice
		// is null when one goes away; an old terminal with no cached device gets one created here.
		SmartcardDevice oldDevice = getDevice((ICardTerminal) event.getOldValue());
		SmartcardDevice newDevice = getDevice((ICardTerminal) event.getNewValue());
		triggerEvent(new AttributeChangedEvent(this, "devices", oldDevice, newDevice));
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * de.obvara.security.device.common.CommonDeviceProvider#removeNotificationDependencies
	 * ()
	 */
	@Override
	protected void removeNotificationDependencies() {
		super.removeNotificationDependencies();
		CardSystem.get()
				.removeNotificationListener(AttributeChangedEvent.ID,
						listenCardSystemChanged);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * de.obvara.security.device.common.CommonDeviceProvider#updateDevices
	 * ()
	 */
	@Override
	protected void updateDevices() {
		super.updateDevices();

		// Clearing first drops devices for terminals that are gone, while devices cached on
		// surviving terminals are registered again with their state intact.
		basicClearDevices();
		ICardTerminal[] cardTerminals = CardSystem.get().getCardTerminals();
		for (int i = 0; i < cardTerminals.length; i++) {
			SmartcardDevice device = getDevice(cardTerminals[i]);
			basicRegisterDevice(device);
		}
	}
}
