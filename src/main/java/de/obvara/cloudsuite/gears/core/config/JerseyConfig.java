package de.obvara.cloudsuite.gears.core.config;

import com.fasterxml.jackson.jakarta.rs.json.JacksonJsonProvider;

import de.obvara.cloudsuite.gears.service.decorate.ConversationalInvocationHandlerProvider;
import de.obvara.cloudsuite.gears.service.jackson.ObjectMapperResolver;
import de.obvara.spring.jaxrs.JaxrsConfigurationFeature;
import de.obvara.tools.conversation.service.impl.SvcConversation;
import de.obvara.tools.jaxrs.exception.JsonMappingExceptionMapper;
import de.obvara.tools.jaxrs.exception.JsonParseExceptionMapper;
import de.obvara.tools.jaxrs.exception.WebApplicationExceptionMapper;
import de.obvara.tools.jaxrs.interceptor.FilterExceptionInterceptor;

import io.swagger.v3.jaxrs2.integration.resources.AcceptHeaderOpenApiResource;
import io.swagger.v3.jaxrs2.integration.resources.OpenApiResource;

import jakarta.ws.rs.ApplicationPath;

import org.glassfish.hk2.utilities.binding.AbstractBinder;
import org.glassfish.jersey.media.multipart.MultiPartFeature;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.server.ServerProperties;
import org.glassfish.jersey.server.spi.internal.ResourceMethodInvocationHandlerProvider;
import org.springframework.context.annotation.Bean;
import org.springframework.stereotype.Component;

/**
 * The JAX-RS application of the gears core server under "/api": the services of
 * "de.obvara.cloudsuite.gears.core.service" (signer, viewer, explorer, NLS, meta), the meeting
 * service, the OAuth2 callbacks of the remote signing devices, the conversation service, JSON
 * mapping and the OpenAPI description ("/api/openapi.json").
 * Registration beans of the Spring context add further components.
 */
@Component
@ApplicationPath("/api")
public class JerseyConfig extends ResourceConfig {

	@Bean
	public static JaxrsConfigurationFeature jaxrsConfigurationFeature() {
		return new JaxrsConfigurationFeature();
	}

	public JerseyConfig(JaxrsConfigurationFeature jaxrsConfigurationFeature) {
		property(ServerProperties.WADL_FEATURE_DISABLE, Boolean.TRUE);
		// resource methods are invoked by the conversational handler, as in the validator
		register(new AbstractBinder() {
			@Override
			protected void configure() {
				bind(ConversationalInvocationHandlerProvider.class).to(ResourceMethodInvocationHandlerProvider.class);
			}
		});
		register(MultiPartFeature.class);
		register(ObjectMapperResolver.class);
		register(JacksonJsonProvider.class);
		register(JsonParseExceptionMapper.class);
		register(JsonMappingExceptionMapper.class);
		register(WebApplicationExceptionMapper.class);
		register(FilterExceptionInterceptor.class);
		register(jaxrsConfigurationFeature);
		packages("de.obvara.cloudsuite.gears.core.service", "de.obvara.cloudsuite.meeting.service",
				// OAuth2 callbacks of the AIS (RAX) and CSC signing devices: "rax/callback", "csc/callback"
				"de.obvara.security.device.ais.rax", "de.obvara.security.device.csc.oauth2");
		register(SvcConversation.class);
		register(OpenApiResource.class);
		register(AcceptHeaderOpenApiResource.class);
		register(OpenApiConfig.class);
	}

}
