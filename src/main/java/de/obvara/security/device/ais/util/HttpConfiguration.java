package de.obvara.security.device.ais.util;

import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;

/**
 * The HTTP client settings of the AIS devices: the same settings as the CSC device's
 * {@link de.obvara.security.device.csc.client.HttpConfiguration}.
 */
public class HttpConfiguration extends de.obvara.security.device.csc.client.HttpConfiguration {

	/**
	 * The configuration held by <code>args</code> under <code>key</code>; defaults when it is
	 * missing.
	 */
	public static HttpConfiguration from(IArgs args, String key) {
		HttpConfiguration result = new HttpConfiguration();
		result.configure(args == null ? null : ArgTools.getArgs(args, key, null));
		return result;
	}
}
