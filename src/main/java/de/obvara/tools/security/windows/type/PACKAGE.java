package de.obvara.tools.security.windows.type;

import de.obvara.tools.logging.LogTools;

import java.util.logging.Logger;

/**
 * The logger of this package.
 */
public class PACKAGE {

	public static final Logger Log = LogTools.getLogger(PACKAGE.class);

}
