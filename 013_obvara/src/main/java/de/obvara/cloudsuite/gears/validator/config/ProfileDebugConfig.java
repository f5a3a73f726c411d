/*
 * Only under the "debug" Spring profile, registers a Jersey LoggingFeature as a Registration bean
 * so that JAX-RS requests and responses are logged.
 */
package de.obvara.cloudsuite.gears.validator.config;

import de.obvara.spring.jaxrs.Registration;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.glassfish.jersey.logging.LoggingFeature;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;

@Configuration
@Profile("debug")
public class ProfileDebugConfig {
	@Bean
	public Registration loggingFeature() {
		Registration registration = new Registration();
		// Writes to the "jaxrs" logger at FINER with entity text included, capping each logged
		// entity at 1000 bytes; the output appears only when that logger allows FINER.
		LoggingFeature feature = new LoggingFeature(Logger.getLogger("jaxrs"), Level.FINER, LoggingFeature.Verbosity.PAYLOAD_TEXT, 1000);
		registration.setInstance(feature);
		return registration;
	}
}
