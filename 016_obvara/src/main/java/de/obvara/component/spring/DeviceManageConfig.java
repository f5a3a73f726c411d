/*
 * Registers a Spring Boot actuator health contributor bean that reports every device provider in
 * the global registry.
 */
package de.obvara.component.spring;

import de.obvara.security.manage.device.DeviceHealthContributor;

import org.springframework.boot.actuate.health.HealthContributor;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class DeviceManageConfig {

	@Bean
	public HealthContributor deviceProvidersHealthIndicator() {
		return new DeviceHealthContributor();
	}


}
