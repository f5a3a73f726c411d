/*
 * Base key manager that supplies fixed presentation data: a constant label and icon name. Tip and
 * description both resolve to the label, so overriding getLabel changes all three texts.
 */
package de.obvara.security.app.management;

import de.obvara.security.app.common.CommonSecurityApplication;
import de.obvara.security.device.IDevice;
import de.obvara.tools.presentation.IPresentationSupport;

public abstract class CommonKeyManager extends CommonSecurityApplication
		implements IKeyManager, IPresentationSupport {

	public CommonKeyManager(IDevice device) {
		super(device);
	}

	public String getDescription() {
		return getTip();
	}

	public String getIconName() {
		return "icons/security/keymanager";
	}

	public String getLabel() {
		return "Key Manager";
	}

	public String getTip() {
		return getLabel();
	}

}
