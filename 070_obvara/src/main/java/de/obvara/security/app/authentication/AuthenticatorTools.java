/*
 * Resolves an IAuthenticator from one named argument. An authenticator is returned as is, and a
 * factory is used directly. A non-empty string is looked up as a factory key through Outlet.get().
 * The factory then builds the instance from the nested "authenticatorArgs" set, with Args.create()
 * as the fallback.
 */
package de.obvara.security.app.authentication;

import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.string.StringTools;

public class AuthenticatorTools {

	public static IAuthenticator getAuthenticator(IArgs args, String argName)
			throws ObjectCreationException {
		IFactory factory = null;
		Object arg = args.get(argName);
		if (arg instanceof IAuthenticator) {
			return (IAuthenticator) arg;
		}
		if (arg instanceof IFactory) {
			factory = (IFactory) arg;
		} else if (arg instanceof String) {
			String signerKey = (String) arg;
			if (StringTools.isEmpty(signerKey)) {
				throw new ObjectCreationException("missing argument '" + argName
						+ "'");
			}
			factory = Outlet.get().lookupFactory(signerKey);
		}
		// Reached for a missing entry, an unknown key or any other argument type.
		if (factory == null) {
			throw new ObjectCreationException("signer '" + arg
					+ "' unknown");
		}
		IArgs authArgs = ArgTools
				.getArgs(args, "authenticatorArgs", Args.create());
		IAuthenticator result = (IAuthenticator) factory
				.createInstance(authArgs);
		if (result == null) {
			throw new ObjectCreationException("failed creating authenticator");
		}
		return result;
	}

}
