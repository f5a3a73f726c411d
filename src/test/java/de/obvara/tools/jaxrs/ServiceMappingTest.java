/*
 * Runs a Jersey ApplicationHandler in process, without a server, posting requests to an annotated
 * service and reading the response entity directly. RequestEcho carries IArgs that Jackson
 * converts through ArgsToJavaConverter and JavaToArgsConverter, and SvcEcho returns them with an
 * added "seen" entry. Failures while reading the body become 400 responses whose entity is a
 * ResponseError: malformed JSON through JsonParseExceptionMapper, and the reader failure of
 * BrokenReader likewise as 400.
 */
package de.obvara.tools.jaxrs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.jakarta.rs.json.JacksonJsonProvider;

import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.jackson.ArgsToJavaConverter;
import de.obvara.tools.jackson.JavaToArgsConverter;
import de.obvara.tools.jaxrs.exception.JsonParseExceptionMapper;
import de.obvara.tools.jaxrs.exception.ResponseError;
import de.obvara.tools.jaxrs.interceptor.FilterExceptionInterceptor;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.MultivaluedMap;
import jakarta.ws.rs.ext.MessageBodyReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.glassfish.jersey.server.ApplicationHandler;
import org.glassfish.jersey.server.ContainerRequest;
import org.glassfish.jersey.server.ContainerResponse;
import org.glassfish.jersey.server.ResourceConfig;
import org.junit.jupiter.api.Test;
import org.springframework.context.support.GenericApplicationContext;

/**
 * Service request/response mapping through Jersey (in process): args of a request DTO survive
 * JSON both ways, and failures reach the client as a JSON {@link ResponseError}.
 */
class ServiceMappingTest {

	@ServiceRequest
	public static class RequestEcho {
		/**
		 * Serializing converts IArgs to plain maps and lists and leaves them out when empty;
		 * deserializing turns JSON back into IArgs, so an array becomes args with positional
		 * entries.
		 */
		@JsonInclude(JsonInclude.Include.NON_EMPTY)
		@JsonSerialize(converter = ArgsToJavaConverter.class)
		@JsonDeserialize(converter = JavaToArgsConverter.class)
		private IArgs args = Args.create();

		public IArgs getArgs() {
			return args;
		}

		public void setArgs(IArgs args) {
			this.args = args;
		}
	}

	/** A body type whose reader always fails (not with a JSON error). */
	public static class Broken {
	}

	/**
	 * Applies only to Broken bodies of type application/broken; readFrom always throws, giving a
	 * body-read failure that is not a JSON error.
	 */
	@Consumes("application/broken")
	public static class BrokenReader implements MessageBodyReader<Broken> {
		@Override
		public boolean isReadable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
			return type == Broken.class;
		}

		@Override
		public Broken readFrom(Class<Broken> type, Type genericType, Annotation[] annotations, MediaType mediaType,
				MultivaluedMap<String, String> httpHeaders, InputStream entityStream) {
			throw new IllegalStateException("unreadable");
		}
	}

	@ServiceImplementor
	@Path("/echo")
	public static class SvcEcho {
		@POST
		@Consumes(MediaType.APPLICATION_JSON)
		@Produces(MediaType.APPLICATION_JSON)
		public RequestEcho echo(RequestEcho request) {
			// The added "seen" entry shows in the response that the service ran on the
			// deserialized args.
			request.getArgs().put("seen", true);
			return request;
		}

		@POST
		@Path("/broken")
		@Consumes("application/broken")
		@Produces(MediaType.APPLICATION_JSON)
		public String broken(Broken body) {
			return "unreached";
		}
	}

	/**
	 * A fresh handler per call; the empty Spring context is refreshed before Jersey receives it.
	 */
	static ApplicationHandler handler() {
		GenericApplicationContext spring = new GenericApplicationContext();
		spring.refresh();
		return new ApplicationHandler(new ResourceConfig()
				// jersey-spring6 is on the class path; without a context it looks for applicationContext.xml
				.property("contextConfig", spring)
				.register(SvcEcho.class)
				.register(JacksonJsonProvider.class)
				.register(BrokenReader.class)
				.register(JsonParseExceptionMapper.class)
				.register(FilterExceptionInterceptor.class));
	}

	/**
	 * Builds the request from a base and a full URI, sets content type, Accept and body, and waits
	 * on the future from apply; the written bytes go to out, but tests inspect getEntity.
	 */
	static ContainerResponse post(ApplicationHandler handler, String path, String type, String body) throws Exception {
		ContainerRequest request = new ContainerRequest(URI.create("http://localhost/"),
				URI.create("http://localhost" + path), "POST", null, new org.glassfish.jersey.internal.MapPropertiesDelegate(), null);
		request.getHeaders().putSingle("Content-Type", type);
		request.getHeaders().putSingle("Accept", MediaType.APPLICATION_JSON);
		request.setEntityStream(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		return handler.apply(request, out).get();
	}

	/**
	 * A plain ObjectMapper, so the Jackson annotations of RequestEcho and ResponseError apply here
	 * as well.
	 */
	static String json(Object entity) throws IOException {
		return new ObjectMapper().writeValueAsString(entity);
	}

	@Test
	void argsRoundTrip() throws Exception {
		ContainerResponse response = post(handler(), "/echo", MediaType.APPLICATION_JSON,
				"{\"args\":{\"type\":\"pdf\",\"texts\":[\"a\",\"b\"],\"nested\":{\"n\":1}}}");
		assertEquals(200, response.getStatus());
		@SuppressWarnings("unchecked")
		Map<String, Object> echoed = new ObjectMapper().readValue(json(response.getEntity()), Map.class);
		assertEquals(Map.of("type", "pdf", "texts", List.of("a", "b"), "nested", Map.of("n", 1), "seen", true),
				echoed.get("args"));

		// empty args are left out
		assertFalse(json(new RequestEcho()).contains("args"));
		// read args are args, with named and positional entries
		RequestEcho read = new ObjectMapper().readValue("{\"args\":{\"l\":[1,2]}}", RequestEcho.class);
		assertEquals(2, ((IArgs) read.getArgs().get("l")).get(1));
	}

	@Test
	void errorsAreResponseErrors() throws Exception {
		ApplicationHandler handler = handler();
		// malformed JSON: passed on to the JSON mapper of 077, which answers 400
		ContainerResponse response = post(handler, "/echo", MediaType.APPLICATION_JSON, "{\"args\":");
		assertEquals(400, response.getStatus());
		ResponseError error = (ResponseError) response.getEntity();
		assertTrue(error.getError().getMessage().contains("end-of-input"), error.toString());
		assertEquals("JsonParseError", error.getError().getCode());

		// any other failure reading the body: 400 with the cause's error object
		response = post(handler, "/echo/broken", "application/broken", "x");
		assertEquals(400, response.getStatus());
		error = (ResponseError) response.getEntity();
		assertTrue(error.getError().getMessage().contains("unreadable"), error.toString());

		// the JSON form the gears client reads
		String text = json(error);
		ResponseError back = new ObjectMapper().readValue(text, ResponseError.class);
		assertEquals(error.getError().getCode(), back.getError().getCode());
		assertTrue(text.startsWith("{\"error\":{"), text);
	}
}
