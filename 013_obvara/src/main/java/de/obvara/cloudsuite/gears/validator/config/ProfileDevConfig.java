package de.obvara.cloudsuite.gears.validator.config;

import de.obvara.spring.jaxrs.Registration;
import de.obvara.spring.log.LogMessage;
import de.obvara.tools.collection.ListTools;
import de.obvara.tools.requestmeta.jaxrs.SvcRequestMetaData;
import de.obvara.tools.requestmeta.servlet.RequestMetaFilter;

import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;

@Configuration
@Profile("dev")
public class ProfileDevConfig {

	@Bean
	public LogMessage message() {
		// The level is passed as the plain string "WARN", together with the text LogMessage
		// carries.
		return new LogMessage("WARN",
				"The 'dev' profile is active. You *should* disable this for production use!");
	}

	@Bean
	public FilterRegistrationBean requestMetafilter() {
		FilterRegistrationBean registration = new FilterRegistrationBean();
		registration.setFilter(new RequestMetaFilter());
		// Only these two path prefixes go through RequestMetaFilter; every other URL is left
		// unfiltered.
		registration.setUrlPatterns(ListTools.with("/api/*", "/ng/*"));
		registration.setName("meta");
		return registration;
	}

	@Bean
	public Registration requestMetaService() {
		return new Registration(new SvcRequestMetaData());
	}

}
