/*
 * Backs a provider registered under the id "software", which on startup registers itself with the
 * global DeviceProviderRegistry and then creates and registers one device from empty arguments. It
 * declares two security applications for its devices: a signer governed by a CommonSignerPolicy
 * bound to this provider, and an authenticator with a NoPolicy. Each device is built with a back
 * reference to this provider and an id taken from the creation arguments.
 */
package de.obvara.security.device.software.device;

import de.obvara.security.app.CommonSecurityApplicationDescriptor;
import de.obvara.security.app.ISecurityApplicationDescriptor;
import de.obvara.security.app.NoPolicy;
import de.obvara.security.app.authentication.IAuthenticator;
import de.obvara.security.app.signature.CommonSignerPolicy;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.DeviceProviderRegistry;
import de.obvara.security.device.common.CommonDeviceProvider;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.List;

import javax.annotation.PostConstruct;

/**
 * A local card is associated with a specific owner (a subject). This card can
 * be used (like a smartcard) to offer different security application within the
 * identity of that subject.
 * 
 */
public class SoftwareDeviceProvider extends CommonDeviceProvider<SoftwareDevice> {

	public SoftwareDeviceProvider() {
		super("software");
	}

	@Override
	protected SoftwareDevice basicCreateInstance(IArgs args)
			throws ObjectCreationException {
		SoftwareDevice device = new SoftwareDevice(this, getId(args));
		return device;
	}

	@Override
	protected void declareSecurityApplicationDescriptors(
			List<ISecurityApplicationDescriptor> apps) {
		// Calling super first keeps whatever descriptors the base class declares; the two below
		// are appended after them.
		super.declareSecurityApplicationDescriptors(apps);
		CommonSecurityApplicationDescriptor descriptor;
		descriptor = new CommonSecurityApplicationDescriptor();
		descriptor.setProvider(this);
		CommonSignerPolicy signerPolicy = new CommonSignerPolicy(this);
		descriptor.setPolicy(signerPolicy);
		descriptor.setType(ISigner.class);
		apps.add(descriptor);
		// A fresh descriptor object is needed here, since reusing the first one would change the
		// signer entry already added to the list.
		descriptor = new CommonSecurityApplicationDescriptor();
		descriptor.setProvider(this);
		descriptor.setPolicy(new NoPolicy<>(this));
		descriptor.setType(IAuthenticator.class);
		apps.add(descriptor);
	}

	@PostConstruct
	@Override
	public void init() {
		super.init();
		// Registration happens only after super.init() has run, so the registry never sees a
		// provider whose base initialization has not happened.
		DeviceProviderRegistry.get().registerDeviceProvider(this);
		try {
			// Creation failure is rethrown unchecked, so init() fails without declaring a checked
			// exception.
			registerDevice(createInstance(Args.create()));
		} catch (ObjectCreationException e) {
			throw new IllegalArgumentException(e);
		}
	}

}
