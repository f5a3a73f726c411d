/*
 * Holds the package-wide logger obtained from LogTools for this class.
 */
package de.obvara.security.smartcard.product.dtrust.v20;

import de.obvara.tools.logging.LogTools;

import java.util.logging.Logger;

class PACKAGE {
	public final static Logger Log = LogTools.getLogger(PACKAGE.class);
}
