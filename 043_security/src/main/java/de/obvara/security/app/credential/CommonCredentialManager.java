/*
 * Abstract base for credential managers bound to a device; it fixes the label to a constant string
 * and leaves all other behaviour to subclasses.
 */
package de.obvara.security.app.credential;

import de.obvara.security.app.common.LocalSecurityApplication;
import de.obvara.security.device.common.CommonDevice;

public abstract class CommonCredentialManager extends LocalSecurityApplication
		implements ICredentialManager {

	public CommonCredentialManager(CommonDevice device) {
		super(device);
	}

	@Override
	public String getLabel() {
		return "Credential Manager";
	}

}
