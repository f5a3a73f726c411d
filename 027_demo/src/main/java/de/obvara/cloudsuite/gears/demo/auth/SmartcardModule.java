/*
 * Module whose createAuthContext returns a new SmartcardContext for each call, with a null subject
 * and the given arguments.
 */
package de.obvara.cloudsuite.gears.demo.auth;

import de.obvara.tools.functor.IArgs;

public class SmartcardModule extends CommonAuthModule {

	@Override
	public IAuthContext createAuthContext(IArgs args) {
		SmartcardContext result = new SmartcardContext(this, null, args);
		return result;
	}

}
