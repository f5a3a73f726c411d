/*
 * Spring configuration that registers one GearsDeviceProvider bean under the name
 * "deviceProvider.gears", so other components can look it up by that name.
 */
package de.obvara.component.spring;

import de.obvara.security.device.gears.device.GearsDeviceProvider;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class GearsDeviceConfiguration {
	
	@Bean(name = "deviceProvider.gears")
	public GearsDeviceProvider gearsDeviceProvider() {
		return new GearsDeviceProvider();
	}
}
