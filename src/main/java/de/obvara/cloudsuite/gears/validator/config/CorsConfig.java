package de.obvara.cloudsuite.gears.validator.config;

import java.util.Arrays;
import java.util.List;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.Ordered;
import org.springframework.web.cors.CorsConfiguration;
import org.springframework.web.cors.UrlBasedCorsConfigurationSource;
import org.springframework.web.filter.CorsFilter;

/**
 * Cross origin access to the validator's REST interface ("/api/*"), as a servlet filter so it
 * covers the JAX-RS resources. The origins allowed come from "cors.allowedOrigins" (comma
 * separated, "*" for any); without it no cross origin request is allowed.
 */
@Configuration
public class CorsConfig {

	@Value("${cors.allowedOrigins:}")
	private String allowedOrigins;

	@Value("${cors.allowedMethods:GET,POST,OPTIONS}")
	private String allowedMethods;

	@Value("${cors.allowedHeaders:*}")
	private String allowedHeaders;

	@Value("${cors.maxAge:1800}")
	private long maxAge;

	protected CorsConfiguration createCorsConfiguration() {
		CorsConfiguration configuration = new CorsConfiguration();
		List<String> origins = split(allowedOrigins);
		// With no origins configured, no origin pattern is set, and the CorsConfiguration then
		// allows no origin. Patterns, unlike plain origins, accept "*" and wildcards inside an
		// origin.
		if (!origins.isEmpty()) {
			configuration.setAllowedOriginPatterns(origins);
		}
		configuration.setAllowedMethods(split(allowedMethods));
		configuration.setAllowedHeaders(split(allowedHeaders));
		// The value is in seconds; the default 1800 lets a browser cache a preflight answer for 30
		// minutes.
		configuration.setMaxAge(maxAge);
		return configuration;
	}

	@Bean
	public FilterRegistrationBean<CorsFilter> corsFilterRegistration() {
		UrlBasedCorsConfigurationSource source = new UrlBasedCorsConfigurationSource();
		source.registerCorsConfiguration("/api/**", createCorsConfiguration());
		FilterRegistrationBean<CorsFilter> registration = new FilterRegistrationBean<>(new CorsFilter(source));
		registration.setName("cors");
		registration.addUrlPatterns("/api/*");
		registration.setOrder(Ordered.HIGHEST_PRECEDENCE);
		return registration;
	}

	protected List<String> split(String value) {
		if (value == null || value.trim().isEmpty()) {
			return List.of();
		}
		// Blank entries are dropped, so " GET, ,POST " gives GET and POST.
		return Arrays.stream(value.split(",")).map(String::trim).filter(s -> !s.isEmpty()).toList();
	}

}
