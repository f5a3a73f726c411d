package de.obvara.cloudsuite.gears.model.entity.principal;

import de.obvara.cloudsuite.gears.core.service.common.api.IOptionSupport;

/**
 * Provides the principal of one role (for example "flow:signer") while a flow runs:
 * {@link #enter(IOptionSupport)} sets it from the flow's options, {@link #leave()} restores the
 * previous one.
 */
public interface IPrincipalProvider {

	public void enter(IOptionSupport optionSupport);

	/**
	 * The current principal; <code>null</code> if there is none.
	 */
	public IPrincipal getPrincipal();

	public String getRole();

	public void leave();

}
