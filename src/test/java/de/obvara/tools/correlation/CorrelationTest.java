/*
 * Tests correlation ids with a ThreadLocalCorrelationProvider installed in ServiceLocator before
 * each test and removed afterwards, with the MDC cleared. Ids added to the provider form a
 * colon-joined chain kept per thread. Change listeners receive the old and the new value, and the
 * logging listener mirrors the current id into the MDC. CorrelationFilter sets the id for one
 * request from the "corr" query parameter, the correlation header or a newly generated value,
 * echoes it in the response header and puts the previous id back when the chain returns.
 */
package de.obvara.tools.correlation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import de.obvara.tools.servicelocator.ServiceLocator;
import de.obvara.tools.servlet.common.ServletMocks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.slf4j.MDC;

class CorrelationTest {

	private ThreadLocalCorrelationProvider provider;

	@BeforeEach
	void setUp() {
		provider = new ThreadLocalCorrelationProvider();
		// CorrelationProvider.get() looks the provider up in ServiceLocator, so registering it
		// here makes the static accessor return this instance.
		ServiceLocator.get().put(ICorrelationProvider.class, provider);
	}

	@AfterEach
	void tearDown() {
		ServiceLocator.get().remove(ICorrelationProvider.class);
		// The logging listener writes into this thread's SLF4J MDC, so clearing it keeps one test
		// from leaking into the next.
		MDC.clear();
	}

	@Test
	void chainAndListeners() throws Exception {
		List<String> changes = new ArrayList<>();
		provider.addChangeListener((o, n) -> changes.add(o + ">" + n));
		provider.addChangeListener(new LogCorrrelationChangeListener());

		provider.addCorrelationId("c1");
		provider.addCorrelationId("flow7");
		provider.addCorrelationId("flow7"); // already in the chain
		provider.addCorrelationId(""); // ignored
		assertEquals("c1:flow7", CorrelationProvider.get().getCorrelationId());
		assertEquals("c1:flow7", MDC.get(LogCorrrelationChangeListener.MDC_KEY));
		// Only two changes are reported, because the duplicate id and the empty one change
		// nothing; the first change has null as its old value.
		assertEquals(List.of("null>c1", "c1>c1:flow7"), changes);

		// per thread
		AtomicReference<String> other = new AtomicReference<>("unset");
		Thread thread = new Thread(() -> other.set(provider.getCorrelationId()));
		thread.start();
		thread.join();
		// The new thread sees null instead of this thread's chain.
		assertNull(other.get());

		provider.clearCorrelationId();
		assertNull(provider.getCorrelationId());
		assertNull(MDC.get(LogCorrrelationChangeListener.MDC_KEY));
	}

	@Test
	void filterTakesClientIdAndRestores() throws Exception {
		CorrelationFilter filter = new CorrelationFilter();
		AtomicReference<String> seen = new AtomicReference<>();
		// "outer" is the id in place before the requests; the filter must restore it after each
		// one.
		provider.setCorrelationId("outer");

		// the query parameter "corr" wins over the header
		ServletMocks.ResponseRecord record = new ServletMocks.ResponseRecord();
		filter.doFilter(ServletMocks.request("corr=abc", Map.of(CorrelationFilter.HEADER_CORRELATION, "hdr")),
				ServletMocks.response(record), (req, res) -> seen.set(provider.getCorrelationId()));
		assertEquals("abc", seen.get());
		assertEquals("abc", record.headers.get(CorrelationFilter.HEADER_CORRELATION));
		assertEquals("outer", provider.getCorrelationId());

		// header
		filter.doFilter(ServletMocks.request(null, Map.of(CorrelationFilter.HEADER_CORRELATION, "hdr")),
				ServletMocks.response(new ServletMocks.ResponseRecord()), (req, res) -> seen.set(provider.getCorrelationId()));
		assertEquals("hdr", seen.get());

		// none: a new one, different per call
		provider.clearCorrelationId();
		filter.doFilter(ServletMocks.request(null, Map.of()), ServletMocks.response(new ServletMocks.ResponseRecord()),
				(req, res) -> seen.set(provider.getCorrelationId()));
		String first = seen.get();
		assertNotNull(first);
		filter.doFilter(ServletMocks.request(null, Map.of()), ServletMocks.response(new ServletMocks.ResponseRecord()),
				(req, res) -> seen.set(provider.getCorrelationId()));
		assertNotNull(seen.get());
		// Two requests without an id get different generated ids.
		assertNotEquals(first, seen.get());
		assertNull(provider.getCorrelationId());
	}
}
