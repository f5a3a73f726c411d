/*
 * Answers GET /v1/meta/version by reading component metadata from the resource container that
 * holds this class and copying its version, build and timestamp into a ResponseVersion.
 */
package de.obvara.cloudsuite.gears.demo.service;

import de.obvara.cloudsuite.gears.core.service.meta.api.ResponseVersion;
import de.obvara.tools.component.ComponentInfo;
import de.obvara.tools.jaxrs.ServiceImplementor;
import de.obvara.tools.reflect.ClassTools;

import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.MediaType;

import org.springframework.stereotype.Component;

@Path("/v1/meta")
@Component
@ServiceImplementor
public class SvcMeta {

	@GET
	@Path("/version")
	@Produces(MediaType.APPLICATION_JSON)
	public ResponseVersion getVersion() {
		ComponentInfo info = new ComponentInfo();
		// The metadata is read again on every request; nothing is cached between calls.
		info.readFromContainer(ClassTools.getContainerResourceUrl(getClass()));
		ResponseVersion response = new ResponseVersion();
		response.setVersion(info.getVersion());
		response.setBuild(info.getBuild());
		response.setTimestamp(info.getTimestamp());
		return response;
	}
}
