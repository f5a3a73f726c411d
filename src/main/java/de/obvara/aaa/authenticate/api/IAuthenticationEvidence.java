package de.obvara.aaa.authenticate.api;

import java.security.Principal;
import java.util.Map;

/**
 * What an authentication left as proof in the subject's public credentials: the module that
 * authenticated and the principal it found.
 */
public interface IAuthenticationEvidence {

	/**
	 * The id of the authentication module.
	 */
	public String getModuleId();

	/**
	 * The authenticated principal; <code>null</code> if the module creates none.
	 */
	public Principal getPrincipal();

	/**
	 * The evidence as plain values (for messages and audit entries).
	 */
	public Map<String, Object> toMap();

}
