package de.obvara.security.method.pdf.validation;

import de.obvara.pdf.pd.MDPPermission;

/**
 * How the modification detection and prevention (MDP) permissions of a certified PDF count when
 * a signature is validated.
 */
public interface IMDPPermissionPolicy {

	public MDPPermission getPermissions();

	/**
	 * <code>true</code> if forbidden changes make the signature invalid, <code>false</code> if they
	 * only give a warning.
	 */
	public boolean isEnforce();
}
