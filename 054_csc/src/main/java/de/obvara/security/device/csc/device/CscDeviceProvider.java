/*
 * Creates CscDevice instances and declares what they offer: a signer application, a license
 * product and a rate-limited signing account. Each device gets its own CscClientFactory. After
 * container construction, the provider registers itself in the global device provider registry so
 * devices can be looked up through it.
 */
package de.obvara.security.device.csc.device;

import de.obvara.security.app.IApplicationDescriptor;
import de.obvara.security.app.common.CommonSecurityApplicationFactory;
import de.obvara.security.app.signature.CommonSignerPolicy;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.DeviceProviderRegistry;
import de.obvara.security.device.common.CommonDeviceProvider;
import de.obvara.security.device.csc.app.signature.CscSignerFactory;
import de.obvara.security.device.csc.client.CscClientFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.license.ILicenseAccount;
import de.obvara.tools.license.LicenseProduct;
import de.obvara.tools.license.LicensePropertyUnit;
import de.obvara.tools.license.LicenseTools;

import jakarta.annotation.PostConstruct;

import java.util.List;

public class CscDeviceProvider extends CommonDeviceProvider<CscDevice> {

	@Override
	protected CscDevice basicCreateInstance(IArgs args) {
		// A new client factory per device, so devices share no client state.
		return new CscDevice(this, getId(args), new CscClientFactory());
	}

	@Override
	protected void declareApplicationDescriptors(List<IApplicationDescriptor> applications) {
		super.declareApplicationDescriptors(applications);
		// The signer factory points back to this provider, produces ISigner instances and applies
		// the common signer policy bound to this provider.
		CommonSecurityApplicationFactory factory = new CscSignerFactory();
		factory.setDeviceProvider(this);
		factory.setType(ISigner.class);
		factory.setPolicy(new CommonSignerPolicy(this));
		applications.add(factory);
	}

	/**
	 * Defines the license account for signing.
	 * 
	 * @return The account
	 */
	protected ILicenseAccount declareLicenseAccountSignBasic() {
		ILicenseAccount account = getLicenseProduct().getAccount("de.obvara.security.app.sign.account");
		// The signing account defaults to 10 per minute.
		account.setDefaultValueUnit(10, LicensePropertyUnit.PER_MINUTE);
		return account;
	}

	protected LicenseProduct declareLicenseProduct() {
		return LicenseTools.createProduct(this, CscDevice.LIC_PRODUCT);
	}

	@Override
	@PostConstruct
	public void init() {
		super.init();
		// Registration runs after the parent's init, so the provider is initialised before others
		// can find it in the registry.
		DeviceProviderRegistry.get().registerDeviceProvider(this);
	}

}
