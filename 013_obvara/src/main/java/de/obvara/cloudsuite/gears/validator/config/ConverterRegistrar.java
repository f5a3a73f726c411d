/*
 * Adds a fixed set of converters to the environment's conversion service when Spring calls
 * initialize on this ApplicationContextInitializer. Spring does this before the context is
 * refreshed, so the converters are in place before any bean is created. Subclasses can change the
 * set by overriding configureConversionService.
 */
package de.obvara.cloudsuite.gears.validator.config;

import de.obvara.cloudsuite.tools.spring.MapToListOfArguments;
import de.obvara.cloudsuite.tools.spring.MapToSettingsConverter;
import de.obvara.spring.converter.MapToArgsConverter;
import de.obvara.spring.converter.MessageToStringConverter;
import de.obvara.spring.converter.StringToArgsConverter;
import de.obvara.spring.secret.SecretToStringConverter;
import de.obvara.spring.secret.StringToSecretConverter;
import de.obvara.spring.security.GrantedAuthorityConverter;
import de.obvara.tools.ssl.spring.SslContextProviderToSslContextConverter;

import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.convert.support.ConfigurableConversionService;

/**
 * Registers converters with the environment's conversion service when the
 * application context is initialized.
 */
public class ConverterRegistrar
		implements ApplicationContextInitializer<ConfigurableApplicationContext> {

	/**
	 * Override this method to register your custom converters.
	 */
	protected void configureConversionService(
			ConfigurableConversionService conversionService) {
		// Each addConverter call registers the converter for its source and target types. The set
		// matches GearsValidatorConfig.conversionService except for the SSL context converter
		// added last.
		conversionService.addConverter(new MessageToStringConverter());
		conversionService.addConverter(new MapToArgsConverter());
		conversionService.addConverter(new MapToSettingsConverter());
		conversionService.addConverter(new MapToListOfArguments());
		conversionService.addConverter(new StringToArgsConverter());
		conversionService.addConverter(new GrantedAuthorityConverter());
		conversionService.addConverter(new StringToSecretConverter());
		conversionService.addConverter(new SecretToStringConverter());
		conversionService
				.addConverter(new SslContextProviderToSslContextConverter());
	}

	@Override
	public void initialize(ConfigurableApplicationContext ctxt) {
		// Only the environment's conversion service is changed here; the conversionService bean in
		// GearsValidatorConfig is a separate instance.
		configureConversionService(ctxt.getEnvironment().getConversionService());
	}

}
