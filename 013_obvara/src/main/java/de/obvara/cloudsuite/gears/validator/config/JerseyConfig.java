/*
 * Sets up the Jersey application served under /api. After injection it disables WADL and plugs in
 * a conversation-aware handler for invoking resource methods. It registers multipart, JSON and
 * exception-mapping providers, the injected JAX-RS configuration feature, and the resources found
 * in three package trees. Request logging is added when the jaxrs logger allows debug, and the
 * OpenAPI output is limited to the same packages.
 */
package de.obvara.cloudsuite.gears.validator.config;

import com.fasterxml.jackson.jakarta.rs.json.JacksonJsonProvider;

import de.obvara.cloudsuite.gears.service.decorate.ConversationalInvocationHandlerProvider;
import de.obvara.cloudsuite.gears.service.jackson.ObjectMapperResolver;
import de.obvara.spring.jaxrs.JaxrsConfigurationFeature;
import de.obvara.tools.conversation.service.impl.SvcConversation;
import de.obvara.tools.jaxrs.exception.JsonMappingExceptionMapper;
import de.obvara.tools.jaxrs.exception.JsonParseExceptionMapper;
import de.obvara.tools.jaxrs.interceptor.FilterExceptionInterceptor;
import de.obvara.tools.jaxrs.logging.LoggingFeature;

import io.swagger.v3.jaxrs2.integration.resources.AcceptHeaderOpenApiResource;
import io.swagger.v3.jaxrs2.integration.resources.OpenApiResource;

import jakarta.annotation.PostConstruct;
import jakarta.ws.rs.ApplicationPath;

import java.util.Set;

import org.glassfish.hk2.utilities.binding.AbstractBinder;
import org.glassfish.jersey.media.multipart.MultiPartFeature;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.server.spi.internal.ResourceMethodInvocationHandlerProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.stereotype.Component;

@Component
@ApplicationPath("/api")
public class JerseyConfig extends ResourceConfig {

	private static final String VALUE_TRUE = "true";

	@Autowired
	private JaxrsConfigurationFeature jaxrsConfigurationFeature;

	/**
	 * Static, so Spring can build this bean without first creating the JerseyConfig component; the
	 * field above then receives it.
	 */
	@Bean
	public static JaxrsConfigurationFeature jaxrsConfigurationFeature() {
		return new JaxrsConfigurationFeature();
	}

	/**
	 * Runs after field injection, so jaxrsConfigurationFeature is already set when it is
	 * registered below.
	 */
	@PostConstruct
	public void init() {
		// Disable WADL feature
		property("jersey.config.server.wadl.disableWadl", VALUE_TRUE);
		// The second key is the older Jersey 1 name for the same switch, so both readers see WADL
		// disabled.
		property("com.sun.jersey.config.feature.DisableWADL", VALUE_TRUE);

		// Binding ConversationalInvocationHandlerProvider to this HK2 contract makes Jersey use it
		// to obtain the handler that invokes each resource method.
		register(new AbstractBinder() {
			@Override
			protected void configure() {
				bind(ConversationalInvocationHandlerProvider.class)
						.to(ResourceMethodInvocationHandlerProvider.class);
			}
		});

		register(MultiPartFeature.class);
		register(ObjectMapperResolver.class);
		register(JacksonJsonProvider.class);
		register(JsonParseExceptionMapper.class);
		register(JsonMappingExceptionMapper.class);
		register(FilterExceptionInterceptor.class);

		// register the JAX-RS configuration feature
		register(jaxrsConfigurationFeature);

		// Enable component scan for JAX-RS resources: the validator's own and the shared filters, not
		// the other cloudsuite programs' resources, which share this class path
		String[] resourcePackages = { "de.obvara.security.auth.service", "de.obvara.cloudsuite.gears.validator",
				"de.obvara.cloudsuite.gears.filter" };
		// packages() scans recursively, so sub-packages of the three roots are included.
		packages(resourcePackages);

		register(SvcConversation.class);

		// register request and response log filter
		final Logger log = LoggerFactory.getLogger("jaxrs");
		// Checked once at startup, so enabling debug for the jaxrs logger later does not add the
		// filter until the application restarts.
		if (log.isEnabledForLevel(Level.DEBUG)) {
			final LoggingFeature loggingFeature = new LoggingFeature(log,
					Level.DEBUG,
					LoggingFeature.Verbosity.PAYLOAD_TEXT, 1000);
			register(loggingFeature);
		}

		// OpenApiSpecs: the resources of the scanned packages (and of this application), not of the
		// other programs on the class path
		register(new OpenApiResource().resourcePackages(Set.of(resourcePackages)));
		// Serves the same specification as the resource above, chosen by the Accept header rather
		// than by the path.
		register(new AcceptHeaderOpenApiResource().resourcePackages(Set.of(resourcePackages)));
	}

}
