/*
 * Web layer setup for the servlet container and Spring MVC. It defines four servlet filters on all
 * paths, in the order correlation, call context, access log and language. It also serves two
 * Angular apps under /ng and /bridge, from the classpath and from the profile directory, through a
 * high-precedence URL mapping, and forwards the root path to the ng index. A static factory
 * post-processor adds disabled registrations for Spring Security's authorization filter beans, so
 * Spring Boot does not also register them as plain servlet filters. It also installs its own error
 * view resolver.
 */
package de.obvara.cloudsuite.gears.core.config;

import de.obvara.spring.webmvc.WTFEverythingIsPrivateErrorViewResolver;
import de.obvara.spring.webmvc.angular.AngularIndexResourceTransformer;
import de.obvara.spring.webmvc.angular.AngularResourceResolver;
import de.obvara.spring.webmvc.angular.CacheControlResourceTransformer;
import de.obvara.tools.correlation.CorrelationFilter;
import de.obvara.tools.environment.file.FileEnvironment;
import de.obvara.tools.servlet.filter.AccessLogFilter;
import de.obvara.tools.servlet.filter.CallContextFilter;
import de.obvara.tools.servlet.filter.LanguageFilter;

import jakarta.servlet.Filter;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.ListableBeanFactory;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.boot.autoconfigure.web.WebProperties;
import org.springframework.boot.autoconfigure.web.servlet.error.ErrorViewResolver;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.boot.web.servlet.ServletComponentScan;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.Ordered;
import org.springframework.security.web.access.intercept.AuthorizationFilter;
import org.springframework.security.web.access.intercept.FilterSecurityInterceptor;
import org.springframework.web.HttpRequestHandler;
import org.springframework.web.servlet.config.annotation.ViewControllerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;
import org.springframework.web.servlet.handler.SimpleUrlHandlerMapping;
import org.springframework.web.servlet.resource.PathResourceResolver;
import org.springframework.web.servlet.resource.ResourceHttpRequestHandler;

@Configuration
@ServletComponentScan("de.obvara")
public class WebApplicationConfig implements WebMvcConfigurer {

    /**
     * For each bean of the filter type it registers a disabled FilterRegistrationBean named after
     * the filter plus "-auto-registration". The lookup includes non-singletons and uses
     * allowEagerInit false, so no beans are created during post-processing. The cast assumes the
     * factory is also a bean definition registry.
     */
    private static <F extends Filter> void addDisabledRegistrations(ListableBeanFactory beanFactory,
            Class<F> filterType) {

        BeanDefinitionRegistry beanDefinitionRegistry = (BeanDefinitionRegistry) beanFactory;
        for (String filterBeanName : beanFactory.getBeanNamesForType(filterType, true, false)) {
            beanDefinitionRegistry.registerBeanDefinition(filterBeanName + "-auto-registration",
                    createDisabledRegistrationBeanDefinition(beanFactory, filterBeanName));
        }
    }

    private static BeanDefinition createDisabledRegistrationBeanDefinition(ListableBeanFactory beanFactory,
            String filterBeanName) {
        // The supplier fetches the filter only when the registration bean itself is created, not
        // while definitions are still being registered.
        return BeanDefinitionBuilder.genericBeanDefinition(FilterRegistrationBean.class, () -> {
            Filter filter = beanFactory.getBean(filterBeanName, Filter.class);
            FilterRegistrationBean<?> registration = new FilterRegistrationBean<>(filter);
            registration.setEnabled(false);
            return registration;
        }).getBeanDefinition();
    }

    @Bean
    public static BeanFactoryPostProcessor preventDuplicateAuthorizationFilterRegistration() {
        return (beanFactory) -> {
            addDisabledRegistrations(beanFactory, AuthorizationFilter.class);
            addDisabledRegistrations(beanFactory, FilterSecurityInterceptor.class);
        };
    }

    @Override
    public void addViewControllers(ViewControllerRegistry registry) {
        // forward to ng page
        registry.addViewController("/").setViewName("forward:/ng/index.html");
    }

    /**
     * Builds a resource handler for one Angular app. Locations are searched in the given order,
     * the classpath folder first and the profile folder second. Resolvers run Angular first, then
     * plain paths, and transformers apply the index rewrite before cache control.
     */
    private HttpRequestHandler createAngularAppHttpRequestHandler(String appName, String staticPath,
            String resourcePath) {
        AngularIndexResourceTransformer indexTransformer = new AngularIndexResourceTransformer();
        indexTransformer.setAppName(appName);

        ResourceHttpRequestHandler handler = new ResourceHttpRequestHandler();
        handler.setLocationValues(List.of(
                staticPath,
                resolveLocationInProfile(resourcePath)));
        handler.setResourceResolvers(List.of(
                new AngularResourceResolver(),
                new PathResourceResolver()));
        handler.setResourceTransformers(List.of(
                indexTransformer,
                new CacheControlResourceTransformer()));
        return handler;
    }

    private String resolveLocationInProfile(String relativePath) {
        // File.toURI appends a trailing slash only when the path is an existing directory; with
        // profile dir /opt/p and "ui/ng/" the result is file:/opt/p/ui/ng/.
        return new File(FileEnvironment.get().getProfileDir(), relativePath).getAbsoluteFile().toURI().toString();
    }

    private <T extends Filter> FilterRegistrationBean<T> createFilterRegistration(
            String name, String urlPattern, T filter, int order) {
        // Registers the filter for a single URL pattern; a lower order value places the filter
        // earlier in the chain.
        FilterRegistrationBean<T> registration = new FilterRegistrationBean<>();
        registration.setName(name);
        registration.setUrlPatterns(List.of(urlPattern));
        registration.setFilter(filter);
        registration.setOrder(order);
        return registration;
    }

    @Bean
    public ErrorViewResolver errorViewResolver(ApplicationContext applicationContext, WebProperties webProperties) {
        return new WTFEverythingIsPrivateErrorViewResolver(applicationContext, webProperties);
    }

    @Bean
    public FilterRegistrationBean<AccessLogFilter> filterAccessLog() {
        // Orders 1 to 4 give the chain correlation, call context, access log, then language.
        return createFilterRegistration("AccessLog", "/*", new AccessLogFilter(), 3);
        // has to be after callContext and correlation
    }

    @Bean
    public FilterRegistrationBean<CallContextFilter> filterCallContext() {
        return createFilterRegistration("CallContext", "/*", new CallContextFilter(), 2);
        // has to be after correlation
    }

    @Bean
    public FilterRegistrationBean<CorrelationFilter> filterCorrelation() {
        return createFilterRegistration("Correlation", "/*", new CorrelationFilter(), 1);
    }

    @Bean
    public FilterRegistrationBean<LanguageFilter> filterLanguage() {
        return createFilterRegistration("LanguageSelector", "/*", new LanguageFilter(), 4);
    }

    @Bean
    public SimpleUrlHandlerMapping handlerMapping() {
        SimpleUrlHandlerMapping mapping = new SimpleUrlHandlerMapping();
        // HIGHEST_PRECEDENCE + 2 lets this mapping be consulted before mappings with larger order
        // values, so /ng/main.js reaches the ng handler.
        mapping.setOrder(Ordered.HIGHEST_PRECEDENCE + 2);
        mapping.setUrlMap(Map.ofEntries(
                Map.entry("/ng/**", requestHandlerNg()),
                Map.entry("/bridge/**", requestHandlerBridge())));
        return mapping;
    }

    @Bean
    public HttpRequestHandler requestHandlerBridge() {
        // Serves from the packaged browser build first and then from ui/bridge/ in the profile
        // directory.
        return createAngularAppHttpRequestHandler("bridge", "classpath:/static/bridge/browser/", "ui/bridge/");
    }

    @Bean
    public HttpRequestHandler requestHandlerNg() {
        // Same as the bridge handler, for the ng app and the ui/ng/ profile folder.
        return createAngularAppHttpRequestHandler("ng", "classpath:/static/ng/browser/", "ui/ng/");
    }
}
