package com.rentatix.security.common;

import java.util.Map;

import de.obvara.tools.functor.IArgs;

/**
 * Helpers for the security processors' args.
 */
public class SecurityTools {

	/**
	 * The password for the key of the certificate from the arg: a char[] or String is the password;
	 * a map gives the password for the certificate (looked up with the certificate as key). Null when
	 * none is given.
	 */
	static public char[] getKeyPassword(IArgs args, String name, Object certificate) {
		if (args == null) {
			return null;
		}
		return toPassword(args.get(name), certificate);
	}

	static private char[] toPassword(Object value, Object certificate) {
		if (value instanceof char[]) {
			return ((char[]) value).clone();
		}
		if (value instanceof String) {
			return ((String) value).toCharArray();
		}
		if (value instanceof Map && certificate != null) {
			return toPassword(((Map<?, ?>) value).get(certificate), null);
		}
		return null;
	}

	private SecurityTools() {
	}
}
