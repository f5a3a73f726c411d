/*
 * Abstract base for device-bound key managers, supplying a fixed label and a fixed icon name; all
 * key management itself is left to subclasses.
 */
package de.obvara.security.app.management;

import de.obvara.security.app.common.LocalSecurityApplication;
import de.obvara.security.device.common.CommonDevice;

public abstract class CommonKeyManager extends LocalSecurityApplication
		implements IKeyManager {

	public CommonKeyManager(CommonDevice device) {
		super(device);
	}

	@Override
	public String getIconName() {
		return "security/keymanager";
	}

	@Override
	public String getLabel() {
		return "Key Manager";
	}
}
