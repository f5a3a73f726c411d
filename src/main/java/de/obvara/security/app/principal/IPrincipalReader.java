package de.obvara.security.app.principal;

import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.device.IPrincipal;

import java.util.Iterator;

/**
 * A device application that reads the principals (identities, certificates) a device holds.
 */
public interface IPrincipalReader extends ISecurityApplication {

	/**
	 * Read the principals from the device.
	 */
	Iterator<IPrincipal> loadPrincipals() throws SecurityApplicationException;
}
