package de.obvara.tools.requestmeta.jaxrs;

import de.obvara.tools.requestmeta.servlet.RequestMetaFilter;

import java.util.LinkedHashMap;
import java.util.Map;

import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.UriInfo;

/**
 * REST endpoint (for development) that echoes the meta data of the calling request: as the
 * servlet container saw it ("servlet", recorded by {@link RequestMetaFilter}, absent without the
 * filter) and as JAX-RS resolves it ("jaxrs": base and request URI). Useful to check what
 * proxies forward.
 */
@Path("/v1/requestmeta")
public class SvcRequestMetaData {

	public SvcRequestMetaData() {
		super();
	}

	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public Map<String, Object> get(@Context UriInfo uriInfo) {
		Map<String, Object> result = new LinkedHashMap<>();
		Map<String, Object> servlet = RequestMetaFilter.getCurrent();
		if (servlet != null) {
			result.put("servlet", servlet); //$NON-NLS-1$
		}
		if (uriInfo != null) {
			Map<String, Object> jaxrs = new LinkedHashMap<>();
			jaxrs.put("baseUri", uriInfo.getBaseUri().toString()); //$NON-NLS-1$
			jaxrs.put("requestUri", uriInfo.getRequestUri().toString()); //$NON-NLS-1$
			jaxrs.put("path", uriInfo.getPath()); //$NON-NLS-1$
			result.put("jaxrs", jaxrs); //$NON-NLS-1$
		}
		return result;
	}
}
