/*
 * Factory for auth contexts built from IArgs, plus the id, label and icon that describe the
 * module.
 */
package de.obvara.cloudsuite.gears.demo.auth;

import de.obvara.tools.functor.IArgs;

public interface IAuthModule {

	public IAuthContext createAuthContext(IArgs args);

	public String getIcon();

	public String getId();

	public String getLabel();

}
