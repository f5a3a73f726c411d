/*
 * As an ApplicationRunner, runs once the Spring Boot application has started. It publishes a start
 * observation from source "application" with a localized message, then one loaded event for each
 * license held by the LicenseEnvironment.
 */
package de.obvara.cloudsuite.gears.validator.config;

import de.obvara.tools.license.License;
import de.obvara.tools.license.LicenseEnvironment;
import de.obvara.tools.license.LicenseTools;
import de.obvara.tools.message.MessageTools;
import de.obvara.tools.observation.api.Observation;

import java.util.List;

import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;

public class PublishApplicationStart implements ApplicationRunner {

	protected void publishApplicationStart() {
		Observation
									.builder()
									.source("application")
									.message(
											MessageTools.getMessageBundle(this.getClass()).getMessage("started"))
									.build().publish();
	}

	protected void publishLicenses() {
		List<License> licenses = LicenseEnvironment.get().getLicenses();
		// An empty license list publishes nothing.
		for (License license : licenses) {
			LicenseTools.publishLoaded(license);
		}
	}

	@Override
	public void run(ApplicationArguments args) throws Exception {
		// The start observation is always published before any license event.
		publishApplicationStart();
		publishLicenses();
	}

}
