package de.obvara.security.device.smartcard.device;

import de.obvara.security.app.IApplicationDescriptor;
import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.app.authentication.IAuthenticator;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.DeviceProviderRegistry;
import de.obvara.security.device.common.CommonDeviceProvider;
import de.obvara.security.smartcard.app.common.IAuthenticateApplication;
import de.obvara.security.smartcard.app.common.ISignApplication;
import de.obvara.security.smartcard.card.ICardTerminal;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.List;

import javax.annotation.PostConstruct;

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
	 * Registers the provider and creates its one device, as the software device provider does.
	 */
	@PostConstruct
	@Override
	public void init() {
		super.init();
		DeviceProviderRegistry.get().registerDeviceProvider(this);
		try {
			createInstance(Args.create());
		} catch (ObjectCreationException e) {
			throw new IllegalArgumentException(e);
		}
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

	/**
	 * Signer and authenticator choose their card through a {@link DispatchSmartcardAppFactory}.
	 */
	@Override
	protected void declareApplicationDescriptors(List<IApplicationDescriptor> apps) {
		super.declareApplicationDescriptors(apps);
		apps.add(createDispatchFactory(ISigner.class, ISignApplication.class));
		apps.add(createDispatchFactory(IAuthenticator.class, IAuthenticateApplication.class));
	}

	private DispatchSmartcardAppFactory<?> createDispatchFactory(
			Class<? extends ISecurityApplication> type,
			Class<? extends ICardApplication> cardApplicationType) {
		DispatchSmartcardAppFactory<?> factory = new DispatchSmartcardAppFactory<>();
		factory.setDeviceProvider(this);
		factory.setType(type);
		factory.setCardApplicationType(cardApplicationType);
		factory.setCertificateIdentifierArgName("signerIdentifier");
		return factory;
	}

}
