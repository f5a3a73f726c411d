/*
 * Health check for a single License that publishes the license's DtoLicense view as health
 * details.
 */
package de.obvara.license.manage;

import de.obvara.spring.actuator.health.common.CommonHealthIndicator;
import de.obvara.tools.license.License;

import org.springframework.boot.actuate.health.Health;

public class LicenseHealthIndicator extends CommonHealthIndicator {

	private final License license;

	public LicenseHealthIndicator(License device) {
		this.license = device;
	}

	@Override
	protected void doHealthCheck(Health.Builder builder) throws Exception {

		builder.withDetails(toMap(new DtoLicense(license)));
		// Status is UP regardless of the license's validity period. Validity is not used to set
		// this indicator's status.
		builder.up();

	}

}
