package de.obvara.spring.license;

import de.obvara.tools.license.EnumLicenseState;
import de.obvara.tools.license.LicenseEnvironment;
import de.obvara.tools.license.LicenseException;
import de.obvara.tools.license.LicenseProduct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.event.ApplicationStartedEvent;
import org.springframework.context.ApplicationListener;

/**
 * Refuses the start of a Spring Boot application without a valid licence for its main product.
 * Once the context is refreshed (all licence products and loaders are declared), the state of the
 * main product of {@link LicenseEnvironment#get()} is checked; unless it is valid a
 * {@link LicenseException} ends the start, and Spring Boot closes the context.
 */
public class LicenseCheckListener implements ApplicationListener<ApplicationStartedEvent> {

	private static final Logger Log = LoggerFactory.getLogger(LicenseCheckListener.class);

	/**
	 * Throws unless the main product of <code>environment</code> is licensed.
	 */
	protected void checkLicense(LicenseEnvironment environment) throws LicenseException {
		LicenseProduct product = environment.getLicenseProduct();
		EnumLicenseState state = environment.getLicenseProductState(product);
		if (!state.isValid()) {
			String message = product == LicenseProduct.NA ? "no main licence product declared, start refused"
					: "no valid licence for " + product.getId()
							+ (product.getVersion() == null ? "" : " " + product.getVersion()) + " (" + state.getId()
							+ "), start refused";
			Log.error(message);
			throw new LicenseException(message);
		}
		Log.info("licence for {} is valid", product.getId());
	}

	@Override
	public void onApplicationEvent(ApplicationStartedEvent event) {
		checkLicense(LicenseEnvironment.get());
	}

}
