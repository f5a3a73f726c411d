/*
 * Abstract base for principal readers; it adds only a constructor that passes the device to the
 * superclass.
 */
package de.obvara.security.app.management;

import de.obvara.security.app.common.LocalSecurityApplication;
import de.obvara.security.device.common.CommonDevice;

abstract public class CommonPrincipalReader extends LocalSecurityApplication
		implements IPrincipalReader {

	public CommonPrincipalReader(CommonDevice device) {
		super(device);
	}

}
