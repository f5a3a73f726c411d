/*
 * Health check for one LicenseProduct. It builds a DtoLicenseProduct, publishes that as details
 * and sets the status from the product's license state.
 */
package de.obvara.license.manage;

import de.obvara.spring.actuator.health.common.CommonHealthIndicator;
import de.obvara.tools.license.LicenseProduct;

import org.springframework.boot.actuate.health.Health;

public class LicenseProductHealthIndicator extends CommonHealthIndicator {

	private final LicenseProduct product;

	public LicenseProductHealthIndicator(LicenseProduct product) {
		this.product = product;
	}

	@Override
	protected void doHealthCheck(Health.Builder builder) throws Exception {
		DtoLicenseProduct dto = new DtoLicenseProduct(product);
		builder.withDetails(toMap(dto));
		// The status string is UP or DOWN, taken from getStatusCode. An invalid product state
		// therefore makes this indicator DOWN.
		builder.status(dto.getStatusCode());
	}

}
