/*
 * Creates and configures demo devices and declares the signer and authenticator applications they
 * offer. configureDevice turns a device config element into args (id, persistent flag, certificate
 * and key sub-elements) and passes them to createInstance; basicCreateInstance then builds the
 * DemoDevice and hands it those args. init configures the signer policy from the policies/signer
 * element and then registers the provider in the global DeviceProviderRegistry. The signer
 * descriptor holds a reference to that same policy object.
 */
package de.obvara.security.device.demo.device;

import de.obvara.security.app.IApplicationDescriptor;
import de.obvara.security.app.NoPolicy;
import de.obvara.security.app.authentication.IAuthenticator;
import de.obvara.security.app.common.CommonSecurityApplicationFactory;
import de.obvara.security.app.signature.CommonSignerPolicy;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.DeviceProviderRegistry;
import de.obvara.security.device.common.CommonDeviceProvider;
import de.obvara.security.device.demo.app.DemoAuthenticatorFactory;
import de.obvara.security.device.demo.app.DemoSignerFactory;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.infoset.ElementArgsAdapter;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.license.LicenseProduct;
import de.obvara.tools.license.LicenseTools;
import de.obvara.tools.reflect.ObjectCreationException;

import jakarta.annotation.PostConstruct;

import java.util.List;

/**
 * Provider for demo devices, offering a demo signer and a demo authenticator.
 */
public class DemoDeviceProvider extends CommonDeviceProvider<DemoDevice> {

	/**
	 * Shared by reference with the signer descriptor, so the configuration applied in init is
	 * visible through it.
	 */
	private final CommonSignerPolicy signerPolicy = new CommonSignerPolicy(this);

	public DemoDeviceProvider() {
		super("demo");
	}

	@Override
	protected DemoDevice basicCreateInstance(final IArgs args) throws ObjectCreationException {
		// The device id comes from the args, and the device keeps the whole args for later
		// identity creation.
		DemoDevice device = new DemoDevice(this, getId(args));
		device.setArgs(args);
		return device;
	}

	/**
	 * Lookup is not supported.
	 */
	@Override
	protected DemoDevice basicLookupInstance(final IArgs args) throws ObjectCreationException {
		// This always returns null, so this method never returns an existing device.
		return null;
	}

	/**
	 * Create a device instance from the config element
	 * 
	 * @param elDevice
	 * @throws ConfigurationException
	 */
	@Override
	protected void configureDevice(final IElement elDevice) throws ConfigurationException {
		try {
			String idString = elDevice.attributeValue("id", null);
			// A missing id is raised as ObjectCreationException, which the catch below wraps as a
			// ConfigurationException.
			if (idString == null) {
				throw new ObjectCreationException("'id' required");
			}
			IArgs args = Args.create();
			args.put("id", idString);
			// Stored as the raw attribute string or null; DemoDevice reads it with a strict
			// boolean lookup that defaults to false.
			args.put("persistent", elDevice.attributeValue("persistent", null));
			IElement elCertificate = elDevice.element("certificate");
			if (elCertificate != null) {
				IArgs certificate = Args.create();
				// The certificate element is flattened into its own args so
				// DemoDevice.createIdentity can add its defaults to it.
				ArgTools.putAll(certificate, new ElementArgsAdapter(elCertificate));
				args.put("certificate", certificate);
			}
			IElement elKey = elDevice.element("key");
			if (elKey != null) {
				IArgs key = Args.create();
				ArgTools.putAll(key, new ElementArgsAdapter(elKey));
				args.put("key", key);
			}
			createInstance(args);
		} catch (ObjectCreationException e) {
			throw new ConfigurationException(e);
		}
	}

	/**
	 * Add the demo signer and authenticator descriptors to the standard ones.
	 */
	@Override
	protected void declareApplicationDescriptors(final List<IApplicationDescriptor> apps) {
		super.declareApplicationDescriptors(apps);
		CommonSecurityApplicationFactory<?, ? extends ISigner> descriptor;

		descriptor = new DemoSignerFactory();
		descriptor.setDeviceProvider(this);
		// The license account is fetched through the supplier each time it is called, not once
		// here.
		descriptor.setLicenseAccountSupplier(() -> declareLicenseAccountSign());
		descriptor.setPolicy(signerPolicy);
		descriptor.setType(ISigner.class);
		apps.add(descriptor);

		CommonSecurityApplicationFactory<?, ? extends IAuthenticator> descriptorAuth;

		descriptorAuth = new DemoAuthenticatorFactory();
		descriptorAuth.setDeviceProvider(this);
		// The authenticator gets a NoPolicy and, unlike the signer, no license account supplier.
		descriptorAuth.setPolicy(new NoPolicy(this));
		descriptorAuth.setType(IAuthenticator.class);
		apps.add(descriptorAuth);
	}

	@Override
	protected LicenseProduct declareLicenseProduct() {
		return LicenseTools.createProduct(this, DemoDevice.LIC_PRODUCT, true);
	}

	@Override
	@PostConstruct
	public void init() {
		super.init();
		IElement policyElement = ElementTools.getPathElement(
				getConfiguration(), "policies",
				"signer");
		if (policyElement != null) {
			try {
				signerPolicy.configure(policyElement);
			} catch (ConfigurationException e) {
				// init cannot throw checked exceptions, so a bad signer policy aborts startup as
				// an unchecked exception.
				throw new IllegalArgumentException(e);
			}
		}
		// Registration comes last, so the provider is published only after its policy is
		// configured.
		DeviceProviderRegistry.get().registerDeviceProvider(this);
	}
}
