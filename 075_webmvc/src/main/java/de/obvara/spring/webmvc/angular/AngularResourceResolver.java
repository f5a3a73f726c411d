/*
 * Sends every path without a file extension to the index page before passing it down the chain, so
 * client-side routes load the app. This applies to resource lookup and to URL resolution alike.
 */
package de.obvara.spring.webmvc.angular;

import jakarta.servlet.http.HttpServletRequest;

import java.util.List;

import org.springframework.core.io.Resource;
import org.springframework.util.StringUtils;
import org.springframework.web.servlet.resource.ResourceResolver;
import org.springframework.web.servlet.resource.ResourceResolverChain;

public class AngularResourceResolver implements ResourceResolver {

	private String index = "index.html";

	public AngularResourceResolver() {
	}

	public void setIndex(String index) {
		this.index = index;
	}

	@Override
	public Resource resolveResource(
			HttpServletRequest request,
			String requestPath,
			List<? extends Resource> locations,
			ResourceResolverChain chain) {
		return chain.resolveResource(request, mapRoutesToIndex(requestPath), locations);
	}

	@Override
	public String resolveUrlPath(String resourcePath, List<? extends Resource> locations,
			ResourceResolverChain chain) {
		return chain.resolveUrlPath(mapRoutesToIndex(resourcePath), locations);
	}

	private String mapRoutesToIndex(String path) {
		// An extension counts only after the last slash, so v1.2/orders maps to the index. A path
		// such as file. keeps its own path, because its extension is empty rather than null.
		return StringUtils.getFilenameExtension(path) == null ? index : path;
	}
}
