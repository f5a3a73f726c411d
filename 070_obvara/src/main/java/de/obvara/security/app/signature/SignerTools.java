package de.obvara.security.app.signature;

import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.string.StringTools;

/**
 * Helper methods for creating ISigner objects.
 * 
 */
public class SignerTools {
	/**
	 * Get an ISigner instance based on the value of a valueArg called
	 * <code>argName</code> in <code>args</code>.
	 * 
	 * This method will try to obtain an ISigner instance from
	 * <code>args[argName]</code>, possibly a registered factory. It checks the
	 * following values in this order:
	 * <ol>
	 * <li>it is an ISigner -> return that signer instance (no args are needed
	 * in this case)</li>
	 * <li>it is a IFactory -> create and return an instance through this factory
	 * </li>
	 * <li>it is a String -> lookup a factory in the default Outlet by that
	 * factory name and create an instance through this factory</li>
	 * </ol>
	 * If it is neither of that, throw an exception.
	 * 
	 * For latter 2 cases use the optional <code>signerArgs</code>, else use an
	 * empty set of arguments.
	 * 
	 * @param args
	 *            The functional arguments
	 * @param argName
	 *            The name of the argument to be evaluated
	 * 
	 * @return An ISigner instance
	 * 
	 * @throws ObjectCreationException
	 *             if the value can not be evaluated to an ISigner
	 */
	static public ISigner getSigner(IArgs args, String argName)
			throws ObjectCreationException {
		Object o = args.get(argName);
		//
		if (o instanceof ISigner) {
			return (ISigner) o;
		}
		//
		IFactory factory = null;
		if (o instanceof IFactory) {
			factory = (IFactory) o;
		} else if (o instanceof String) {
			// An empty name is reported as a missing argument instead of an unknown factory.
			if (StringTools.isEmpty((String) o)) {
				throw new ObjectCreationException("missing argument '"
						+ argName + "'");
			}
			// Yields null for an unregistered name, which leads to the "unknown" error below.
			factory = Outlet.get().lookupFactory((String) o);
		}
		// Also reached for null or any other value type.
		if (factory == null) {
			throw new ObjectCreationException("signer '" + o
					+ "' unknown");
		}
		// The nested "signerArgs" are used, or an empty Args if absent. The result must be an
		// ISigner or the cast throws ClassCastException.
		ISigner signer = (ISigner) factory.createInstance(ArgTools.getArgs(
				args, "signerArgs", Args.create()));
		if (signer == null) {
			throw new ObjectCreationException("failed creating signer");
		}
		return signer;
	}

}
