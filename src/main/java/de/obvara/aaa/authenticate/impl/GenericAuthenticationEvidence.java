package de.obvara.aaa.authenticate.impl;

import de.obvara.aaa.authenticate.api.IAuthenticationEvidence;

import java.security.Principal;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The evidence of a successful authentication: the module id and the principal created for it.
 */
public class GenericAuthenticationEvidence implements IAuthenticationEvidence {

	private final String moduleId;

	private final Principal principal;

	/**
	 * A stage that completes at once (without asking for a credential) gives no state: then
	 * module and principal are unknown.
	 */
	public GenericAuthenticationEvidence(CommonAuthenticationState state) {
		this.moduleId = state == null ? null : state.getContext().getAuthenticationModule().getId();
		this.principal = state == null ? null : state.getContext().getPrincipal();
	}

	@Override
	public String getModuleId() {
		return moduleId;
	}

	@Override
	public Principal getPrincipal() {
		return principal;
	}

	@Override
	public Map<String, Object> toMap() {
		Map<String, Object> result = new LinkedHashMap<>();
		result.put("module", moduleId);
		result.put("principal", principal == null ? null : principal.getName());
		return result;
	}

	@Override
	public String toString() {
		return "authenticated by " + moduleId + (principal == null ? "" : " as " + principal.getName());
	}

}
