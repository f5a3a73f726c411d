/*
 * Exercises sticky-session support. A StandardLoadBalanceContext registered in the ServiceLocator
 * issues a sticky_id cookie and writes the same value into URIs. A Jersey request filter adds the
 * cookie only to methods marked LoadBalanced, and a servlet filter turns a matching query
 * parameter into a cookie. Tests call install to register the context, and tearDown removes it so
 * the next test sees the default, disabled context.
 */
package de.obvara.tools.loadbalance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.tools.servicelocator.ServiceLocator;
import de.obvara.tools.servlet.common.ServletMocks;

import jakarta.servlet.http.Cookie;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.NewCookie;
import jakarta.ws.rs.core.UriBuilder;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.util.List;
import java.util.Map;

import org.glassfish.jersey.internal.MapPropertiesDelegate;
import org.glassfish.jersey.server.ApplicationHandler;
import org.glassfish.jersey.server.ContainerRequest;
import org.glassfish.jersey.server.ContainerResponse;
import org.glassfish.jersey.server.ResourceConfig;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.support.GenericApplicationContext;

class LoadBalanceTest {

	/**
	 * Resource with one LoadBalanced method and one plain method, so the request filter's choice
	 * between them can be observed.
	 */
	@Path("/svc")
	public static class SvcNode {
		@GET
		@LoadBalanced
		@Path("/create")
		public String create() {
			return "created";
		}

		@GET
		@Path("/poll")
		public String poll() {
			return "polled";
		}
	}

	/**
	 * Registers a context for value node1 with a 600-second cookie lifetime under
	 * ILoadBalanceContext, where LoadBalanceContext.get looks it up.
	 */
	static StandardLoadBalanceContext install() {
		StandardLoadBalanceContext context = new StandardLoadBalanceContext();
		context.setCookieValue("node1");
		context.setCookieMaxAge(600);
		ServiceLocator.get().put(ILoadBalanceContext.class, context);
		return context;
	}

	static ContainerResponse get(ApplicationHandler handler, String path) throws Exception {
		ContainerRequest request = new ContainerRequest(URI.create("http://localhost/"),
				URI.create("http://localhost" + path), "GET", null, new MapPropertiesDelegate(), null);
		return handler.apply(request, new ByteArrayOutputStream()).get();
	}

	/** jersey-spring6 is on the class path; without a context it looks for applicationContext.xml. */
	static GenericApplicationContext emptySpringContext() {
		GenericApplicationContext context = new GenericApplicationContext();
		// A GenericApplicationContext must be refreshed before it can hand out beans.
		context.refresh();
		return context;
	}

	@AfterEach
	void tearDown() {
		ServiceLocator.get().remove(ILoadBalanceContext.class);
	}

	@Test
	void defaultDoesNothing() {
		// With nothing registered, the default context is disabled: it gives no cookie and leaves
		// URIs untouched.
		ILoadBalanceContext context = LoadBalanceContext.get();
		assertFalse(context.isEnabled());
		assertNull(context.createCookie());
		UriBuilder builder = UriBuilder.fromUri("http://host/ng/viewer");
		context.processUri(builder);
		assertEquals("http://host/ng/viewer", builder.build().toString());
	}

	@Test
	void cookieAndUri() {
		install();
		NewCookie cookie = LoadBalanceContext.get().createCookie();
		assertEquals("sticky_id", cookie.getName());
		assertEquals("node1", cookie.getValue());
		assertEquals("/", cookie.getPath());
		assertEquals(600, cookie.getMaxAge());
		assertTrue(cookie.isHttpOnly());
		assertFalse(cookie.isSecure());

		// the parameter is set once, replacing one that is there
		UriBuilder builder = UriBuilder.fromUri("http://host/ng/viewer?sticky_id=old&state=1");
		LoadBalanceContext.get().processUri(builder);
		// The existing sticky_id=old is replaced in place, and state=1 keeps its position after
		// it.
		assertEquals("http://host/ng/viewer?sticky_id=node1&state=1", builder.build().toString());
		builder = UriBuilder.fromUri("http://host/ng/viewer?state=1");
		LoadBalanceContext.get().processUri(builder);
		// When the parameter is added, only the presence of both parameters is checked, not their
		// order.
		String query = builder.build().getQuery();
		assertTrue(query.contains("state=1") && query.contains("sticky_id=node1"), query);
	}

	@Test
	void onlyLoadBalancedRepliesSetCookie() throws Exception {
		install();
		ApplicationHandler handler = new ApplicationHandler(
				new ResourceConfig().property("contextConfig", emptySpringContext()).register(SvcNode.class).register(new LoadBalanceRequestFilter()));
		// create carries LoadBalanced, so its reply has exactly one Set-Cookie with node1, while
		// poll's reply has none.
		List<Object> cookies = get(handler, "/svc/create").getHeaders().get(HttpHeaders.SET_COOKIE);
		assertEquals(1, cookies.size());
		assertEquals("node1", ((NewCookie) cookies.get(0)).getValue());
		assertNull(get(handler, "/svc/poll").getHeaders().get(HttpHeaders.SET_COOKIE));
	}

	@Test
	void servletFilterTurnsParameterIntoCookie() throws Exception {
		install();
		LoadBalanceFilter filter = new LoadBalanceFilter();
		ServletMocks.ResponseRecord record = new ServletMocks.ResponseRecord();
		// The chain does nothing, so only the cookies recorded on the response count; sticky_id
		// equals this node's value node1, so a cookie with max age 600 is added.
		filter.doFilter(ServletMocks.request("state=1&sticky_id=node1", Map.of()), ServletMocks.response(record),
				(req, res) -> {
				});
		assertEquals(1, record.cookies.size());
		assertEquals("node1", record.cookies.get(0).getValue());
		assertEquals(600, record.cookies.get(0).getMaxAge());

		// another node's value, or the cookie present already: nothing
		record = new ServletMocks.ResponseRecord();
		// node2 is not this node's value, and the next request already carries the cookie; both
		// calls share one record, so an empty list means neither added a cookie.
		filter.doFilter(ServletMocks.request("sticky_id=node2", Map.of()), ServletMocks.response(record),
				(req, res) -> {
				});
		filter.doFilter(ServletMocks.request("sticky_id=node1", Map.of(), new Cookie("sticky_id", "node1")),
				ServletMocks.response(record), (req, res) -> {
				});
		assertTrue(record.cookies.isEmpty());
	}
}
