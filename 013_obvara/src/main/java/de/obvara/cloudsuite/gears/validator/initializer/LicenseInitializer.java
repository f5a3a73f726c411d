/*
 * When the context is initialized, resets the process-wide LicenseEnvironment;
 * PublishApplicationStart later reads its licenses through the same LicenseEnvironment.get().
 */
package de.obvara.cloudsuite.gears.validator.initializer;

import de.obvara.tools.license.LicenseEnvironment;

import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.ConfigurableApplicationContext;

public class LicenseInitializer
		implements ApplicationContextInitializer<ConfigurableApplicationContext> {

	@Override
	public void initialize(ConfigurableApplicationContext applicationContext) {
		LicenseEnvironment.get().reset();
	}
}
