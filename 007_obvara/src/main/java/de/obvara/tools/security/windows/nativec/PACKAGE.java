/*
 * Holds a single logger for this package, looked up once using this class as the key.
 */
package de.obvara.tools.security.windows.nativec;

import de.obvara.tools.logging.LogTools;

import java.util.logging.Logger;

public class PACKAGE {

	public static final Logger Log = LogTools.getLogger(PACKAGE.class);

}
