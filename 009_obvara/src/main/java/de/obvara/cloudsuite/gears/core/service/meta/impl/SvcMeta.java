package de.obvara.cloudsuite.gears.core.service.meta.impl;

import de.obvara.cloudsuite.gears.core.service.meta.api.ResponseVersion;
import de.obvara.tools.component.ComponentInfo;
import de.obvara.tools.jaxrs.ServiceImplementor;
import de.obvara.tools.reflect.ClassTools;

import io.swagger.v3.oas.annotations.Operation;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.access.annotation.Secured;
import org.springframework.stereotype.Component;

/**
 * Meta Service.
 */
@Path("/v1/meta")
@Component
@ServiceImplementor
public class SvcMeta {

	/**
	 * Fetch the version of the running cloudsuite gears
	 * 
	 * @return the version info
	 */
	@GET
	@Secured("ROLE_ADMIN")
	@Path("/version")
	@Produces({ MediaType.APPLICATION_JSON })
	@Operation
	public ResponseVersion getVersion() {
		ComponentInfo info = new ComponentInfo();
		// Version data is read from the container (for example the jar) that holds this class, so
		// it describes the artifact actually deployed.
		info.readFromContainer(ClassTools.getContainerResourceUrl(getClass()));
		ResponseVersion response = new ResponseVersion();
		response.setVersion(info.getVersion());
		response.setBuild(info.getBuild());
		response.setTimestamp(info.getTimestamp());
		return response;
	}

	/**
	 * CSP Report endpoint configured as endpoint to report
	 * "Content-Security-Policy" with "report-uri" directive. Will just log
	 * incoming report as warning.
	 * 
	 * @param data the report
	 * @return an empty ok response
	 */
	@POST
	@Path("/csp/report")
	@Consumes("application/csp-report")
	@Produces("application/json")
	public Response cspReport(String data) {
		// Reports go to the fixed logger name "ContentSecurityPolicy" rather than this class, so
		// they can be routed or filtered apart from other output.
		Logger logger = LoggerFactory.getLogger("ContentSecurityPolicy");
		logger.warn(data);
		return Response.ok().build();
	}

	/**
	 * Same path as cspReport. The Consumes media type decides which method takes a POST: the
	 * "report-uri" format or the Reporting API format. Both log the body as is.
	 */
	@POST
	@Path("/csp/report")
	@Consumes("application/reports+json")
	@Produces("application/json")
	public Response cspReportViaNewReportingAPI(String data) {
		Logger logger = LoggerFactory.getLogger("ContentSecurityPolicy");
		logger.warn(data);
		return Response.ok().build();
	}
}
