/*
 * Builds the load-balancing cookie settings from the loadbalance.* properties and registers two
 * filters and a request context bean. One filter is wrapped in a Registration, and the other is a
 * servlet filter mapped to every path.
 */
package de.obvara.cloudsuite.gears.validator.config;

import de.obvara.spring.jaxrs.Registration;
import de.obvara.tools.collection.ListTools;
import de.obvara.tools.jaxrs.IRequestContext;
import de.obvara.tools.loadbalance.ILoadBalanceContext;
import de.obvara.tools.loadbalance.LoadBalanceFilter;
import de.obvara.tools.loadbalance.LoadBalanceRequestContext;
import de.obvara.tools.loadbalance.LoadBalanceRequestFilter;
import de.obvara.tools.loadbalance.StandardLoadBalanceContext;
import de.obvara.tools.string.StringTools;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;

/**
 * Load balancing cookie context and filters, active with the "loadbalance"
 * profile.
 */
@Profile("loadbalance")
@Configuration
public class LoadBalanceConfig {

	/**
	 * The four string properties default to empty. An empty value skips its setter below, so the
	 * StandardLoadBalanceContext keeps its own initial setting.
	 */
	@Value("${loadbalance.cookieName:}")
	private String cookieName;

	@Value("${loadbalance.cookieValue:}")
	private String cookieValue;

	@Value("${loadbalance.cookieDomain:}")
	private String cookieDomain;

	@Value("${loadbalance.cookiePath:}")
	private String cookiePath;

	@Value("${loadbalance.cookieHttpOnly:true}")
	private boolean cookieHttpOnly;

	@Value("${loadbalance.cookieSecure:false}")
	private boolean cookieSecure;

	/**
	 * Passed on unchanged, and -1 is used when the property is not set.
	 */
	@Value("${loadbalance.cookieMaxAge:-1}")
	private int cookieMaxAge;

	@Bean
	public ILoadBalanceContext loadBalanceContext() {
		StandardLoadBalanceContext result = new StandardLoadBalanceContext();
		if (!StringTools.isEmpty(this.cookieDomain)) {
			result.setCookieDomain(cookieDomain);
		}
		if (!StringTools.isEmpty(this.cookiePath)) {
			result.setCookiePath(cookiePath);
		}
		if (!StringTools.isEmpty(this.cookieName)) {
			result.setCookieName(cookieName);
		}
		if (!StringTools.isEmpty(this.cookieValue)) {
			result.setCookieValue(cookieValue);
		}
		// Unlike the strings, the flags and the max age are set on every call, so the property
		// defaults (HttpOnly true, Secure false, max age -1) replace whatever the context started
		// with.
		result.setCookieHttpOnly(cookieHttpOnly);
		result.setCookieMaxAge(cookieMaxAge);
		result.setCookieSecure(cookieSecure);
		return result;
	}

	@Bean
	public Registration loadBalanceRequestFilter() {
		// Wrapped in a Registration rather than a FilterRegistrationBean, unlike
		// requestLoadBalanceFilter below.
		Registration filter = new Registration(new LoadBalanceRequestFilter());
		return filter;
	}

	@Bean
	public IRequestContext requestContext() {
		LoadBalanceRequestContext result = new LoadBalanceRequestContext();
		return result;
	}

	@Bean
	public FilterRegistrationBean requestLoadBalanceFilter() {
		FilterRegistrationBean filter = new FilterRegistrationBean();
		filter.setFilter(new LoadBalanceFilter());
		filter.setUrlPatterns(ListTools.with("/*"));
		filter.setName("LoadBalanceFilter");
		return filter;
	}
}
