/*
 * Creates a UserPasswordContext for this module from the given args, with null as its second
 * argument.
 */
package de.obvara.cloudsuite.gears.demo.auth;

import de.obvara.tools.functor.IArgs;

public class UserPasswordModule extends CommonAuthModule {

	@Override
	public IAuthContext createAuthContext(IArgs args) {
		UserPasswordContext result = new UserPasswordContext(this, null, args);
		return result;
	}
}
