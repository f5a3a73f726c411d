/*
 * Declares the license environment and three license loaders: one reads license.lic from the class
 * path, and two read files at the shared and user configuration paths. ClaptzConfig receives every
 * LicenseLoader bean through its autowired list.
 */
package de.obvara.cloudsuite.gears.validator.config;

import de.obvara.tools.license.LicenseEnvironment;
import de.obvara.tools.license.LicenseLoader;

import java.io.File;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class LicenseConfig {
	/**
	 * No default is given, so startup fails when cloudsuite.config.user or
	 * cloudsuite.config.shared is missing; Spring converts the text to a File.
	 */
	@Value("${cloudsuite.config.user}")
	private File pathUser;

	@Value("${cloudsuite.config.shared}")
	private File pathShared;

	@Bean
	public LicenseLoader licenseBuiltin() {
		LicenseLoader loader = new LicenseLoader();
		loader.setLocation("classpath:license.lic");
		return loader;
	}

	@Bean
	public LicenseEnvironment licenseEnvironment() {
		LicenseEnvironment result = new LicenseEnvironment();
		return result;
	}

	@Bean
	public LicenseLoader licenseShared() {
		LicenseLoader result = new LicenseLoader();
		result.setPath(pathShared);
		return result;
	}

	@Bean
	public LicenseLoader licenseUser() {
		LicenseLoader result = new LicenseLoader();
		result.setPath(pathUser);
		return result;
	}

}
