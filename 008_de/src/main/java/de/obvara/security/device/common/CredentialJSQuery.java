package de.obvara.security.device.common;

import de.obvara.security.device.ICredential;
import de.obvara.security.device.ICredentialFilter;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * A filter implementation based on java script expressions.
 * 
 */
public class CredentialJSQuery extends AbstractJSQuery implements
		ICredentialFilter {
	/**
	 * Create an instance of {@link CredentialJSQuery}. The expression must obey to the
	 * syntax rules of java script. The following variables are defined in the
	 * script environment:
	 * <ul>
	 * <li>credential : {@link ICredential}
	 * </ul>
	 * 
	 * @return A new instance of {@link CredentialJSQuery}.
	 * @throws ObjectCreationException
	 *             Creation or compilation of the expression failed.
	 */
	static public CredentialJSQuery create(String script)
			throws ObjectCreationException {
		// Any failure while building or compiling the script, runtime exceptions included, becomes
		// an ObjectCreationException.
		try {
			return new CredentialJSQuery(script);
		} catch (Exception e) {
			throw new ObjectCreationException(e);
		}
	}

	protected CredentialJSQuery(String script) {
		super(script);
	}

	public boolean accept(ICredential credential) {
		// The credential is exposed to the script as the variable "credential" through a wrapper,
		// and the script's result decides acceptance.
		return queryObject("credential", CredentialWrapper.create(credential));
	}
}
