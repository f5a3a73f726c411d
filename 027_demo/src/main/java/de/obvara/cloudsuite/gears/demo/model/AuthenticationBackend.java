/*
 * Session-scoped holder of one authentication context per HTTP session, which drives a login
 * through pluggable IAuthModule beans. request validates its inputs, stores the caller's callback
 * and state in fresh args, has the chosen module create a context and lets that context answer.
 * forward swaps to another module while keeping those args. callback finishes with a redirect to
 * the stored callback. request must come before forward or callback, which otherwise throw
 * IllegalStateException. logout ends the context and drops it.
 */
package de.obvara.cloudsuite.gears.demo.model;

import de.obvara.cloudsuite.gears.demo.auth.CommonAuthContext;
import de.obvara.cloudsuite.gears.demo.auth.IAuthContext;
import de.obvara.cloudsuite.gears.demo.auth.IAuthModule;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.string.StringTools;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.UriBuilder;

import java.io.Serializable;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.context.annotation.SessionScope;

@Component
@SessionScope
public class AuthenticationBackend implements Serializable {

	private static final String PARAM_AUTH_ERROR = "auth_error";
	private static final String PARAM_AUTH_TOKEN = "auth_token";
	private static final String PARAM_AUTH_STATE = "auth_state";

	private static final String ARG_CALLBACK = "resume";
	private static final String ARG_STATE = "state";

	/**
	 * Injection is optional: without module beans the field keeps its empty list, and every id is
	 * then unknown.
	 */
	@Autowired(required = false)
	private List<IAuthModule> authModules = new ArrayList<>();

	private IAuthContext authContext;

	public Response callback(HttpServletRequest servletRequest)
			throws Exception {
		if (getAuthContext() == null) {
			throw new IllegalStateException("no authentication context");
		}
		URI callbackUri = URI
				.create((String) getAuthContext().getArgs().get(ARG_CALLBACK));

		String state = (String) getAuthContext().getArgs().get(ARG_STATE);
		// The redirect always carries auth_state plus either auth_token or auth_error. For
		// callback '/cb', state 's1' and token 't', the result is
		// '/cb?auth_state=s1&auth_token=t'.
		UriBuilder builder = UriBuilder.fromUri(callbackUri).queryParam(
				PARAM_AUTH_STATE, state);
		try {
			// Any failure here, including this cast, is sent to the caller as an auth_error
			// message instead of propagating.
			String token = ((CommonAuthContext) getAuthContext())
					.authCallback(servletRequest);
			builder = builder.queryParam(PARAM_AUTH_TOKEN, token);
		} catch (Exception e) {
			builder = builder.queryParam(PARAM_AUTH_ERROR,
					ExceptionTools.getMessage(e));
		}
		return Response.temporaryRedirect(builder.build()).build();
	}

	public Response forward(HttpServletRequest servletRequest, String id)
			throws Exception {
		IAuthContext context = getAuthContext();
		if (context == null) {
			throw new IllegalStateException("no authentication context");
		}
		IAuthModule module = getAuthModule(id);
		// The new context reuses the old args, so the resume URI and state given to request
		// survive the switch.
		IArgs args = context.getArgs();
		setAuthContext(module.createAuthContext(args));
		return getAuthContext().authenticate(servletRequest);
	}

	public IAuthContext getAuthContext() {
		return authContext;
	}

	protected IAuthModule getAuthModule(String id) {
		// An id that matches no module throws IllegalArgumentException; if several modules match,
		// any one of them may be returned.
		return getAuthModules().stream().filter(a -> id.equals(a.getId()))
				.findAny().orElseThrow(
						() -> new IllegalArgumentException("unknown auth module " + id));

	}

	public List<IAuthModule> getAuthModules() {
		return authModules;
	}

	public void logout() throws Exception {
		if (getAuthContext() != null) {
			getAuthContext().deauthenticate();
		}
		setAuthContext(null);
	}

	public Response request(HttpServletRequest servletRequest, String id,
			String callback, String state) throws Exception {
		if (StringTools.isEmpty(id)) {
			throw new IllegalArgumentException("id required");
		}
		if (StringTools.isEmpty(callback)) {
			throw new IllegalArgumentException("callback required");
		}
		if (StringTools.isEmpty(state)) {
			throw new IllegalArgumentException("state required");
		}
		IAuthModule module = getAuthModule(id);
		IArgs args = Args.create();
		args.put(ARG_CALLBACK, callback);
		args.put(ARG_STATE, state);
		setAuthContext(module.createAuthContext(args));
		return getAuthContext().authenticate(servletRequest);
	}

	public void setAuthContext(IAuthContext authContext) {
		this.authContext = authContext;
	}

	public void setAuthModules(List<IAuthModule> authModules) {
		this.authModules = authModules;
	}

}
