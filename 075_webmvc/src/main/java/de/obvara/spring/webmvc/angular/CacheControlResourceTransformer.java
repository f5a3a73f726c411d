package de.obvara.spring.webmvc.angular;

import jakarta.servlet.http.HttpServletRequest;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.springframework.core.io.Resource;
import org.springframework.http.CacheControl;
import org.springframework.http.HttpHeaders;
import org.springframework.util.StringUtils;
import org.springframework.web.servlet.resource.HttpResource;
import org.springframework.web.servlet.resource.ResourceTransformer;
import org.springframework.web.servlet.resource.ResourceTransformerChain;

/**
 * Caching strategy for a Single Page Application like Angular: resources with
 * a hash in their file name are cached as immutable for a year, all others must
 * be revalidated before reuse.
 */
public class CacheControlResourceTransformer implements ResourceTransformer {

	private static final int MIN_HASH_LENGTH = 6;

	private static final CacheControl IMMUTABLE = CacheControl
			.maxAge(365, TimeUnit.DAYS)
			.immutable();

	private static final CacheControl REVALIDATE_BEFORE_REUSE = CacheControl.noCache();

	@Override
	public Resource transform(HttpServletRequest request, Resource resource,
			ResourceTransformerChain transformerChain)
			throws IOException {
		// Headers from earlier transformers are copied and kept, and Cache-Control is then
		// overwritten.
		HttpHeaders headers = (resource instanceof HttpResource httpResource)
				? new HttpHeaders(httpResource.getResponseHeaders())
				: new HttpHeaders();
		headers.setCacheControl(isHashed(resource) ? IMMUTABLE : REVALIDATE_BEFORE_REUSE);
		return transformerChain.transform(request, new DelegatingHttpResource(resource, headers));
	}

	/**
	 * Whether the base name ends with a '-' or '.' followed by more than
	 * MIN_HASH_LENGTH alphanumeric characters, at least one of them a digit.
	 */
	private boolean isHashed(Resource resource) {
		String filename = resource.getFilename();
		if (filename == null) {
			return false;
		}
		// Only the last extension is stripped, so "main.3f2a9c.js" is checked as "main.3f2a9c".
		String basename = StringUtils.stripFilenameExtension(filename);
		int length = basename.length();
		int i;
		boolean hasDigit = false;
		for (i = length - 1; 0 <= i; i--) {
			char c = basename.charAt(i);
			if (!isAlphanumeric(c)) {
				break;
			}
			hasDigit |= '0' <= c && c <= '9';
		}
		// Here i is the last non-alphanumeric index, or -1 if there is none. Since i + 6 < length,
		// at least six characters must follow the delimiter. "main.3f2a9c" (i=4, length 11) counts
		// as hashed, "main.3f2a9" does not, and a word without digits such as "app-module" does
		// not count either.
		return hasDigit && 0 <= i && i + MIN_HASH_LENGTH < length && isDelimiter(basename.charAt(i));
	}

	private boolean isAlphanumeric(int ch) {
		return 'a' <= ch && ch <= 'z'
				|| 'A' <= ch && ch <= 'Z'
				|| '0' <= ch && ch <= '9';
	}

	private boolean isDelimiter(int ch) {
		return ch == '-' || ch == '.';
	}
}
