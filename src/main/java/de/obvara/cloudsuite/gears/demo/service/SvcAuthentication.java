package de.obvara.cloudsuite.gears.demo.service;

import de.obvara.cloudsuite.gears.demo.auth.AuthenticationFailed;
import de.obvara.cloudsuite.gears.demo.auth.DemoPrincipal;
import de.obvara.cloudsuite.gears.demo.jaxrs.Authenticated;
import de.obvara.cloudsuite.gears.demo.model.AuthenticationBackend;

import jakarta.inject.Inject;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.BadRequestException;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

/**
 * The authentication of the demo page through the session's {@link AuthenticationBackend}:
 * "request" starts it with an auth module (the page's callback and state), "forward" switches
 * to another module, "callback" is where the modules return ("/api/v1/authentication/callback")
 * and redirects to the page's callback with the bearer token; "getUser" and "logout" for the
 * authenticated user. A missing or unknown module answers 400, credentials the module refuses 401.
 */
@Path("/v1/authentication")
public class SvcAuthentication {

	@Inject
	private AuthenticationBackend authenticationBackend;

	@Context
	private HttpServletRequest httpServletRequest;

	@Context
	private SecurityContext securityContext;

	@GET
	@Path("/callback")
	public Response callback() throws Exception {
		return authenticationBackend.callback(httpServletRequest);
	}

	@GET
	@Path("/forward")
	public Response forward(@QueryParam("id") String id) throws Exception {
		try {
			return authenticationBackend.forward(httpServletRequest, id);
		} catch (IllegalArgumentException | IllegalStateException e) {
			throw new BadRequestException(e.getMessage(), e);
		}
	}

	@Authenticated
	@GET
	@Path("/getUser")
	@Produces(MediaType.APPLICATION_JSON)
	public ResponseAuthGetUser getUser() {
		DemoPrincipal principal = (DemoPrincipal) securityContext.getUserPrincipal();
		DtoUser user = new DtoUser();
		user.setName(principal.getName());
		user.setClaims(principal.getClaims());
		ResponseAuthGetUser response = new ResponseAuthGetUser();
		response.setUser(user);
		return response;
	}

	@POST
	@Path("/logout")
	public Response logout() throws Exception {
		authenticationBackend.logout();
		return Response.noContent().build();
	}

	@GET
	@Path("/request")
	public Response request(@QueryParam("id") String id, @QueryParam("callback") String callback,
			@QueryParam("state") String state) throws Exception {
		try {
			return authenticationBackend.request(httpServletRequest, id, callback, state);
		} catch (IllegalArgumentException e) {
			throw new BadRequestException(e.getMessage(), e);
		} catch (AuthenticationFailed e) {
			throw new WebApplicationException(e.getMessage(), e, Response.Status.UNAUTHORIZED);
		}
	}

}
