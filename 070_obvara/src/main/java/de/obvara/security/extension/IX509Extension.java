package de.obvara.security.extension;

import java.io.IOException;

/**
 * Representation of a X.509 Extension
 * 
 */
public interface IX509Extension {
	/**
	 * @return The oid of the extension.
	 */
	String getOid();

	/**
	 * @return The content of the extension.
	 */
	byte[] getValue() throws IOException;

	/**
	 * @return true: The criticality bit is set.
	 */
	boolean isCritical();
}
