/*
 * Provides a package-level logger obtained from LogTools.
 */
package de.obvara.security.smartcard.product.dtrust.g1;

import de.obvara.tools.logging.LogTools;

import java.util.logging.Logger;

class PACKAGE {
	public static final Logger Log = LogTools.getLogger(PACKAGE.class);

}
