/*
 * Aggregate licensing health check. It runs a LicenseHealthIndicator for every license and a
 * LicenseProductHealthIndicator for every product in the global LicenseEnvironment. Their Health
 * results are nested under the licenses and products details. The overall status comes from the
 * state of the single product returned by getLicenseProduct.
 */
package de.obvara.license.manage;

import de.obvara.spring.actuator.health.common.CommonHealthIndicator;
import de.obvara.tools.license.License;
import de.obvara.tools.license.LicenseEnvironment;
import de.obvara.tools.license.LicenseProduct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.boot.actuate.health.Health;

public class LicensingHealthIndicator extends CommonHealthIndicator {

	protected Object createLicenses() {
		ArrayList<Object> result = new ArrayList<>();
		List<License> licenses = LicenseEnvironment.get().getLicenses();
		for (License license : licenses) {
			// Calling health() on a fresh indicator runs its check immediately. The result is
			// stored only as detail data.
			result.add(new LicenseHealthIndicator(license).health());
		}
		return result;
	}

	protected Object createProducts() {
		ArrayList<Object> result = new ArrayList<>();
		List<LicenseProduct> products = LicenseEnvironment.get().getLicenseProducts();
		for (LicenseProduct product : products) {
			result.add(new LicenseProductHealthIndicator(product).health());
		}
		return result;
	}

	@Override
	protected void doHealthCheck(Health.Builder builder) throws Exception {
		Map<String, Object> details = new HashMap<String, Object>();
		details.put("licenses", createLicenses());
		details.put("products", createProducts());
		builder.withDetails(details);
		// The nested results are ignored for the overall status, and only this product's state
		// decides UP or DOWN. For example, a DOWN entry under products still leaves this indicator
		// UP if this product's state is valid.
		LicenseProduct product = LicenseEnvironment.get().getLicenseProduct();
		DtoLicenseProduct dto = new DtoLicenseProduct(product);
		builder.status(dto.getStatusCode());

	}

}
