/*
 * Base for signers that work through a server, with helpers that read host and port from the call
 * arguments.
 */
package de.obvara.security.app.signature;

import de.obvara.security.device.common.CommonDevice;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;

abstract public class ServerBasedSigner extends CommonSigner {

	public static final String ARG_HOST = "host";

	public static final String ARG_PORT = "port";

	/**
	 * A missing port falls back to the caller's default, while a missing host yields an empty
	 * string.
	 */
	public static int getPort(IArgs args, int defaultPort) {
		return ArgTools.getInt(args, ARG_PORT, defaultPort);
	}

	public static String getServer(IArgs args) {
		return ArgTools.getString(args, ARG_HOST, "");
	}

	protected ServerBasedSigner(CommonDevice device) {
		super(device);
	}

}
