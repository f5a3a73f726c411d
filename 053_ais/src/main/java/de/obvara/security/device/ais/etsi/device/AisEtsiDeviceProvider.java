/*
 * Supplies AIS ETSI devices and makes itself known: after container initialization it registers
 * with the global device provider registry. It creates one device per requested id. It also
 * declares a signer application whose factory is bound to this provider, a signer policy and a
 * license account supplier.
 */
package de.obvara.security.device.ais.etsi.device;

import de.obvara.security.app.IApplicationDescriptor;
import de.obvara.security.app.common.CommonSecurityApplicationFactory;
import de.obvara.security.app.signature.CommonSignerPolicy;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.DeviceProviderRegistry;
import de.obvara.security.device.ais.etsi.app.signature.AisEtsiSignerFactory;
import de.obvara.security.device.common.CommonDeviceProvider;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.license.ILicenseAccount;
import de.obvara.tools.license.LicenseProduct;
import de.obvara.tools.license.LicensePropertyUnit;
import de.obvara.tools.license.LicenseTools;

import jakarta.annotation.PostConstruct;

import java.util.List;

/**
 * The obvara Application Integration Service device provider.
 *
 */
public class AisEtsiDeviceProvider extends
                                   CommonDeviceProvider<AisEtsiDevice> {

	private static final String LIC_PRODUCT = "de.obvara.security.device.ais";

	@PostConstruct
	@Override
	public void init() {
		super.init();
		// Registration runs only after the base initialization has completed.
		DeviceProviderRegistry.get().registerDeviceProvider(this);
	}

	@Override
	protected AisEtsiDevice basicCreateInstance(IArgs args) {
		// The id taken from the arguments becomes the device name.
		return new AisEtsiDevice(this, getId(args));
	}

	protected LicenseProduct declareLicenseProduct() {
		return LicenseTools.createProduct(this, LIC_PRODUCT);
	}

	@Override
	protected void declareApplicationDescriptors(List<IApplicationDescriptor> applications) {
		super.declareApplicationDescriptors(applications);
		CommonSecurityApplicationFactory signerFactory = new AisEtsiSignerFactory();
		signerFactory.setDeviceProvider(this);
		signerFactory.setType(ISigner.class);
		signerFactory.setPolicy(new CommonSignerPolicy(this));
		// The supplier defers building the sign license account until the factory asks for it.
		signerFactory.setLicenseAccountSupplier(() -> declareLicenseAccountSign());
		((List) applications).add(signerFactory);
	}

	protected ILicenseAccount declareLicenseAccountSignBasic() {
		ILicenseAccount account = getLicenseProduct().getAccount("de.obvara.security.app.sign.account");
		// The account's default allowance is set to 10 per minute.
		account.setDefaultValueUnit(10, LicensePropertyUnit.PER_MINUTE);
		return account;
	}

}
