package org.apache.http.impl.auth;

import de.obvara.tools.logging.LogTools;

import java.util.logging.Logger;

/**
 * The logger of the native NTLM scheme.
 */
public class PACKAGE {

	public static final Logger Log = LogTools.getLogger(PACKAGE.class);

}
