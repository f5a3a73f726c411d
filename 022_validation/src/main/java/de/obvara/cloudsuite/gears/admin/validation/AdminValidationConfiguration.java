/*
 * Spring configuration that exposes the database-backed script registry and template locator
 * factory as beans, so their repository fields are filled by autowiring.
 */
package de.obvara.cloudsuite.gears.admin.validation;

import de.obvara.tools.locator.ILocatorFactory;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class AdminValidationConfiguration {

	public AdminValidationConfiguration() {
		super();
	}

	@Bean
	public ScriptRegistry scriptRegistry() {
		return new ScriptRegistry();
	}

	/**
	 * The qualifier lets injection points select this factory by the name "templateLocators".
	 */
	@Bean
	@Qualifier("templateLocators")
	public ILocatorFactory templateLocatorFactory() {
		return new TemplateLocatorFactory();
	}
}
