/*
 * Runs CacheControlResourceTransformer on in-memory resources with a chain end that hands the
 * resource back. File names carrying a hash part get a one-year immutable Cache-Control, other
 * names get no-cache. Headers of an incoming HttpResource are copied into the result: other
 * headers are kept, and Cache-Control is replaced without changing the given headers.
 */
package de.obvara.spring.webmvc.angular;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import jakarta.servlet.http.HttpServletRequest;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.core.io.Resource;
import org.springframework.http.HttpHeaders;
import org.springframework.web.servlet.resource.HttpResource;
import org.springframework.web.servlet.resource.ResourceResolverChain;
import org.springframework.web.servlet.resource.ResourceTransformerChain;

/**
 * The caching of the Angular apps' files the gears core server serves: hashed file names are
 * immutable, others are revalidated; headers set before are kept.
 */
class CacheControlResourceTransformerTest {

	/** The end of the chain: hands the resource back. */
	static final ResourceTransformerChain END = new ResourceTransformerChain() {

		@Override
		public ResourceResolverChain getResolverChain() {
			return null;
		}

		@Override
		public Resource transform(HttpServletRequest request, Resource resource) {
			return resource;
		}
	};

	/**
	 * The request is null and the chain ends at END, so the result depends only on the resource.
	 * It is cast because the transformer answers an HttpResource.
	 */
	static HttpResource transform(Resource resource) throws Exception {
		return (HttpResource) new CacheControlResourceTransformer().transform(null, resource, END);
	}

	/**
	 * ByteArrayResource has no file name of its own, so getFilename is overridden to return the
	 * name the transformer inspects.
	 */
	static Resource file(String name) {
		return new ByteArrayResource("x".getBytes(StandardCharsets.UTF_8)) {

			@Override
			public String getFilename() {
				return name;
			}
		};
	}

	@Test
	void hashedFilesAreImmutableOthersRevalidated() throws Exception {
		HttpResource hashed = transform(file("main.3f2a9c1b.js"));
		// 31536000 seconds is 365 days of 86400 seconds each.
		assertEquals("max-age=31536000, immutable", hashed.getResponseHeaders().getCacheControl());
		// The content and file name pass through unchanged.
		assertArrayEquals("x".getBytes(StandardCharsets.UTF_8), hashed.getContentAsByteArray());
		assertEquals("main.3f2a9c1b.js", hashed.getFilename());
		assertEquals("no-cache", transform(file("index.html")).getResponseHeaders().getCacheControl());
		// "main.3f2a9.js" has only five hex characters after the dot and is treated like a plain
		// name, whereas the eight characters of "main.3f2a9c1b.js" count as a hash.
		assertEquals("no-cache", transform(file("main.3f2a9.js")).getResponseHeaders().getCacheControl());
		// A hyphenated name without a hex part is not treated as hashed.
		assertEquals("no-cache", transform(file("messages-german.json")).getResponseHeaders().getCacheControl());
	}

	@Test
	void earlierHeadersAreKept() throws Exception {
		HttpHeaders headers = new HttpHeaders();
		headers.set("Content-Security-Policy", "default-src 'self'");
		headers.setCacheControl("private");
		// An eight-character upper-case hex part after a hyphen also counts as hashed;
		// DelegatingHttpResource supplies the earlier headers.
		HttpResource result = transform(new DelegatingHttpResource(file("polyfills-ABCDEF12.js"), headers));
		assertEquals("default-src 'self'", result.getResponseHeaders().getFirst("Content-Security-Policy"));
		assertEquals("max-age=31536000, immutable", result.getResponseHeaders().getCacheControl());
		// the headers given are copied, not changed
		assertEquals("private", headers.getCacheControl());
	}

}
