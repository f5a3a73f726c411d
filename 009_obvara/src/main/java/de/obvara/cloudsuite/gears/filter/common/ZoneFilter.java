/*
 * Enters one shared zone, forked once from the root zone with the spec "web-request", as each
 * request arrives, and leaves it when the response is filtered. The zone is parked as a request
 * property keyed by the IZone class name, so the response side can find it again.
 */
package de.obvara.cloudsuite.gears.filter.common;

import de.obvara.tools.zones.IZone;
import de.obvara.tools.zones.Zone;
import de.obvara.tools.zones.ZoneSpec;

import jakarta.annotation.Priority;
import jakarta.ws.rs.container.ContainerRequestContext;
import jakarta.ws.rs.container.ContainerRequestFilter;
import jakarta.ws.rs.container.ContainerResponseContext;
import jakarta.ws.rs.container.ContainerResponseFilter;
import jakarta.ws.rs.ext.Provider;

import java.io.IOException;

@Provider
@Priority(ZoneFilter.PRIORITY)
public class ZoneFilter implements ContainerRequestFilter,
		ContainerResponseFilter {

	private static final String PROPERTY_NAME = IZone.class.getName();

	public static final int PRIORITY = 900;

	private static final IZone WEBZONE = Zone.getRoot().fork(
			ZoneSpec.with("web-request"));

	@Override
	public void filter(ContainerRequestContext requestContext)
			throws IOException {
		requestContext.setProperty(PROPERTY_NAME, WEBZONE);
		WEBZONE.enter();
	}

	@Override
	public void filter(ContainerRequestContext requestContext,
			ContainerResponseContext responseContext) throws IOException {
		IZone webZone = (IZone) requestContext.getProperty(PROPERTY_NAME);
		if (webZone != null) {
			// Removing the property before leaving means a second pass through the response filter
			// finds nothing and does not leave twice.
			requestContext.removeProperty(PROPERTY_NAME);
			webZone.leave();
		}
	}
}
