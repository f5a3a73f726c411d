package de.obvara.cloudsuite.gears.demo.main;

import com.fasterxml.jackson.jakarta.rs.json.JacksonJsonProvider;

import de.obvara.cloudsuite.gears.demo.jaxrs.AuthenticationFilter;
import de.obvara.cloudsuite.gears.demo.service.SvcAuthentication;
import de.obvara.cloudsuite.gears.demo.service.SvcDemo;
import de.obvara.cloudsuite.gears.demo.service.SvcMeta;
import de.obvara.cloudsuite.gears.service.jackson.ObjectMapperResolver;
import de.obvara.tools.jaxrs.exception.JsonMappingExceptionMapper;
import de.obvara.tools.jaxrs.exception.JsonParseExceptionMapper;
import de.obvara.tools.jaxrs.exception.WebApplicationExceptionMapper;

import jakarta.ws.rs.ApplicationPath;

import org.glassfish.jersey.media.multipart.MultiPartFeature;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.server.ServerProperties;
import org.springframework.stereotype.Component;

/**
 * The JAX-RS application of the demo backend under "/api": the demo service ("/v1/demo"), its
 * meta service, the authentication of the demo page and the filter that admits the bearer token
 * of the authenticated user.
 */
@Component
@ApplicationPath("/api")
public class JerseyConfig extends ResourceConfig {

	public JerseyConfig() {
		property(ServerProperties.WADL_FEATURE_DISABLE, Boolean.TRUE);
		register(MultiPartFeature.class);
		register(ObjectMapperResolver.class);
		register(JacksonJsonProvider.class);
		register(JsonParseExceptionMapper.class);
		register(JsonMappingExceptionMapper.class);
		register(WebApplicationExceptionMapper.class);
		register(AuthenticationFilter.class);
		register(SvcAuthentication.class);
		register(SvcDemo.class);
		register(SvcMeta.class);
	}

}
