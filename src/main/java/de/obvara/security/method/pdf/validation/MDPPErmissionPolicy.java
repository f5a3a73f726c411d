/*
 * Fixed pair of MDP permissions and an enforce flag, set at construction and returned unchanged;
 * the constructor does not check the permissions for null.
 */
package de.obvara.security.method.pdf.validation;

import de.obvara.pdf.pd.MDPPermission;

/**
 * A plain {@link IMDPPermissionPolicy}.
 */
public class MDPPErmissionPolicy implements IMDPPermissionPolicy {

	private final MDPPermission permissions;

	private final boolean enforce;

	public MDPPErmissionPolicy(MDPPermission permissions, boolean enforce) {
		super();
		this.permissions = permissions;
		this.enforce = enforce;
	}

	@Override
	public MDPPermission getPermissions() {
		return permissions;
	}

	@Override
	public boolean isEnforce() {
		return enforce;
	}
}
