package de.obvara.security.app.common;

import de.obvara.security.device.common.CommonDevice;

/**
 * A {@link LocalSecurityApplication} without any behavior of its own.
 */
public class DummySecurityApplication extends LocalSecurityApplication {

	public DummySecurityApplication(CommonDevice device) {
		super(device);
	}

}
