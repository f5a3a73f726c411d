package de.obvara.security.device.common;

import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.IPrincipalFilter;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * A filter implementation based on java script expressions.
 * 
 */
public class PrincipalJSQuery extends AbstractJSQuery implements
		IPrincipalFilter {
	/**
	 * Create an instance of {@link PrincipalJSQuery}. The expression must obey to the
	 * syntax rules of java script. The following variables are defined in the
	 * script environment:
	 * <ul>
	 * <li>principal : {@link IPrincipal}
	 * </ul>
	 * 
	 * @return A new instance of {@link PrincipalJSQuery}.
	 * @throws ObjectCreationException
	 *             Creation or compilation of the expression failed.
	 */
	static public PrincipalJSQuery create(String script)
			throws ObjectCreationException {
		// Any failure while building or compiling the script, runtime exceptions included, becomes
		// an ObjectCreationException.
		try {
			return new PrincipalJSQuery(script);
		} catch (Exception e) {
			throw new ObjectCreationException(e);
		}
	}

	protected PrincipalJSQuery(String script) {
		super(script);
	}

	public boolean accept(IPrincipal principal) {
		// The principal is exposed to the script as the variable "principal" through a wrapper,
		// and the script's result decides acceptance.
		return queryObject("principal", PrincipalWrapper.create(principal));
	}
}
