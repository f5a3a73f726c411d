/*
 * Sets up servlet filters for the web application. Four filters are mapped to every path and
 * ordered 1 to 4: Correlation, CallContext, AccessLog, LanguageSelector. A static bean factory
 * post-processor adds a disabled FilterRegistrationBean for each AuthorizationFilter and
 * FilterSecurityInterceptor bean. Spring Boot registers Filter beans with the servlet container
 * unless a registration bean exists for them, so these security filters are left out as standalone
 * servlet filters. @ServletComponentScan also picks up servlet-annotated classes under de.obvara.
 */
package de.obvara.cloudsuite.gears.validator.config;

import de.obvara.tools.correlation.CorrelationFilter;
import de.obvara.tools.servlet.filter.AccessLogFilter;
import de.obvara.tools.servlet.filter.CallContextFilter;
import de.obvara.tools.servlet.filter.LanguageFilter;

import jakarta.servlet.Filter;

import java.util.List;

import org.springframework.beans.factory.ListableBeanFactory;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.boot.web.servlet.ServletComponentScan;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.web.access.intercept.AuthorizationFilter;
import org.springframework.security.web.access.intercept.FilterSecurityInterceptor;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Configuration
@ServletComponentScan("de.obvara")
public class WebApplicationConfig implements WebMvcConfigurer {

	/**
	 * Requires the bean factory to also be a BeanDefinitionRegistry; otherwise the cast throws
	 * ClassCastException.
	 */
	private static <F extends Filter> void addDisabledRegistrations(ListableBeanFactory beanFactory, Class<F> filterType) {
		BeanDefinitionRegistry beanDefinitionRegistry = (BeanDefinitionRegistry) beanFactory;
		// includeNonSingletons=true finds beans of any scope, and allowEagerInit=false avoids
		// initializing factory beans just to learn their type.
		for (String filterBeanName : beanFactory.getBeanNamesForType(filterType, true, false)) {
			// Each added definition is named after its filter bean, e.g. "authorizationFilter"
			// becomes "authorizationFilter-auto-registration".
			beanDefinitionRegistry.registerBeanDefinition(filterBeanName + "-auto-registration",
					createDisabledRegistrationBeanDefinition(beanFactory, filterBeanName));
		}
	}

	private static BeanDefinition createDisabledRegistrationBeanDefinition(ListableBeanFactory beanFactory,
																	  String filterBeanName) {
		// The supplier fetches the filter bean only when the registration itself is built, not
		// when the definition is registered.
		return BeanDefinitionBuilder.genericBeanDefinition(FilterRegistrationBean.class, () -> {
			Filter filter = beanFactory.getBean(filterBeanName, Filter.class);
			FilterRegistrationBean<?> registration = new FilterRegistrationBean<>(filter);
			// With the registration disabled, Boot does not add the filter to the servlet
			// container, while the filter bean stays available elsewhere.
			registration.setEnabled(false);
			return registration;
		}).getBeanDefinition();
	}

	/**
	 * Declared static so Spring can create this post-processor without first instantiating the
	 * configuration class.
	 */
	@Bean
	public static BeanFactoryPostProcessor preventDuplicateAuthorizationFilterRegistration() {
		// security filters are disabled as standalone servlet filters
		return beanFactory -> {
			addDisabledRegistrations(beanFactory, AuthorizationFilter.class);
			addDisabledRegistrations(beanFactory, FilterSecurityInterceptor.class);
		};
	}

	/**
	 * Builds a registration for one filter on one URL pattern; lower order values run earlier in
	 * the servlet filter chain.
	 */
	private <T extends Filter> FilterRegistrationBean<T> createFilterRegistration(String name, String urlPattern, T filter,
																				 int order) {
		FilterRegistrationBean<T> registration = new FilterRegistrationBean<>();
		registration.setName(name);
		registration.setUrlPatterns(List.of(urlPattern));
		registration.setFilter(filter);
		registration.setOrder(order);
		return registration;
	}

	@Bean
	public FilterRegistrationBean<AccessLogFilter> filterAccessLog() {
		return createFilterRegistration("AccessLog", "/*", new AccessLogFilter(), 3);
	}

	@Bean
	public FilterRegistrationBean<CallContextFilter> filterCallContext() {
		return createFilterRegistration("CallContext", "/*", new CallContextFilter(), 2);
	}

	@Bean
	public FilterRegistrationBean<CorrelationFilter> filterCorrelation() {
		// Order 1 places correlation ahead of call context (2), access log (3) and language
		// selection (4).
		return createFilterRegistration("Correlation", "/*", new CorrelationFilter(), 1);
	}

	@Bean
	public FilterRegistrationBean<LanguageFilter> filterLanguage() {
		return createFilterRegistration("LanguageSelector", "/*", new LanguageFilter(), 4);
	}

}
