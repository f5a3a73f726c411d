/*
 * A credential filter backed by a query expression handled by AbstractJSQuery. The expression is
 * handed over at construction, and accept evaluates it with the credential, wrapped by
 * CredentialWrapper, bound under the name "credential".
 */
package de.obvara.security.device.common;

import de.obvara.security.device.ICredential;
import de.obvara.security.device.ICredentialFilter;
import de.obvara.tools.javascript.AbstractJSQuery;
import de.obvara.tools.reflect.ObjectCreationException;

public class CredentialJSQuery extends AbstractJSQuery implements
		ICredentialFilter {

	public static CredentialJSQuery create(String expr)
			throws ObjectCreationException {
		try {
			return new CredentialJSQuery(expr);
		} catch (Exception e) {
			throw new ObjectCreationException(e);
		}
	}

	protected CredentialJSQuery(String expr) {
		super(expr);
	}

	public boolean accept(ICredential credential) {
		return queryObject(
				"credential",
				CredentialWrapper.create(credential));
	}

}
