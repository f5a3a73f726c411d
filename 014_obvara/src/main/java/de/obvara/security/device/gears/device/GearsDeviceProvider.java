/*
 * Creates GearsDevice instances under the provider id "gears" and declares a license-controlled
 * signer application for them. Once initialised, the provider registers itself with the global
 * device provider registry.
 */
package de.obvara.security.device.gears.device;

import de.obvara.security.app.IApplicationDescriptor;
import de.obvara.security.app.signature.CommonSignerPolicy;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.DeviceProviderRegistry;
import de.obvara.security.device.common.CommonDeviceProvider;
import de.obvara.security.device.gears.app.signature.GearsSignerFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.license.ILicenseAccount;
import de.obvara.tools.license.LicenseProduct;
import de.obvara.tools.license.LicensePropertyUnit;
import de.obvara.tools.license.LicenseTools;
import de.obvara.tools.reflect.ObjectCreationException;

import jakarta.annotation.PostConstruct;

import java.util.List;

/**
 * The factory of devices
 *
 */
public class GearsDeviceProvider extends CommonDeviceProvider<GearsDevice> {

  public GearsDeviceProvider() {
    super();
    setId("gears");
  }

  @Override
  protected GearsDevice basicCreateInstance(IArgs args) throws ObjectCreationException {
    // Only the id is taken from the arguments here; GearsDevice.configure reads the rest.
    return new GearsDevice(this, getId(args));
  }

  @Override
  protected void declareApplicationDescriptors(List<IApplicationDescriptor> applications) {
    super.declareApplicationDescriptors(applications);

    var sign = new GearsSignerFactory();
    sign.setType(ISigner.class);
    sign.setDeviceProvider(this);
    // The lambda defers the license account lookup until the signer factory asks for it.
    sign.setLicenseAccountSupplier(() -> declareLicenseAccountSign());
    sign.setPolicy(new CommonSignerPolicy(this));

    applications.add(sign);
  }

  /**
   * @return The {@link ILicenseAccount} for the basic signing feature of the product.
   */
  protected ILicenseAccount declareLicenseAccountSignBasic() {
    var account = getLicenseProduct().getAccount("de.obvara.security.app.sign.account");
    // Unless the license states otherwise, the default allowance is 10 per minute.
    account.setDefaultValueUnit(10, LicensePropertyUnit.PER_MINUTE);
    return account;
  }

  protected LicenseProduct declareLicenseProduct() {
    return LicenseTools.createProduct(this,
        GearsDevice.LIC_PRODUCT);
  }

  @PostConstruct
  @Override
  public void init() {
    // Registration follows super.init, so the registry receives a provider that has already been
    // initialised.
    super.init();
    DeviceProviderRegistry.get().registerDeviceProvider(this);
  }
}
