/*
 * Health check for a single License that always reports UP. Its details hold only the license's
 * runtime class name.
 */
package de.obvara.license.manage;

import de.obvara.spring.actuator.health.common.CommonHealthIndicator;
import de.obvara.tools.license.License;

import java.util.HashMap;
import java.util.Map;

import org.springframework.boot.actuate.health.Health;

public class LicenseAccountHealthIndicator extends CommonHealthIndicator {

	private final License license;

	public LicenseAccountHealthIndicator(License device) {
		this.license = device;
	}

	@Override
	protected void doHealthCheck(Health.Builder builder) throws Exception {
		Map<String, Object> details = new HashMap<String, Object>();
		// Records the concrete implementation class, not the declared License type. No validity or
		// account data is read.
		details.put("type", license.getClass().getName());
		builder.withDetails(details);
		builder.up();
	}

}
