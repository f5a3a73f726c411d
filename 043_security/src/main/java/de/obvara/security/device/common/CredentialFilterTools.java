/*
 * Turns a configuration value into a credential filter. Null, or a string that StringTools.isEmpty
 * accepts, gives a null filter; any other string becomes a CredentialJSQuery expression; every
 * other type is rejected with ObjectCreationException.
 */
package de.obvara.security.device.common;

import de.obvara.security.device.ICredentialFilter;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.string.StringTools;

public class CredentialFilterTools {

	public static ICredentialFilter createFilter(Object object)
			throws ObjectCreationException {
		if (object == null) {
			return null;
		}
		if (object instanceof String) {
			if (StringTools.isEmpty((String) object)) {
				return null;
			}
			return CredentialJSQuery.create((String) object);
		}
		throw new ObjectCreationException("can't create ICredentialFilter from "
				+ object);
	}

}
