/*
 * Demo authenticator tied to a DemoDevice; it supplies a fixed display label and takes the rest of
 * its behavior from the common authenticator base.
 */
package de.obvara.security.device.demo.app;

import de.obvara.security.app.authentication.CommonAuthenticator;
import de.obvara.security.device.demo.device.DemoDevice;

public class DemoAuthenticator extends CommonAuthenticator {

	protected DemoAuthenticator(DemoDevice device) {
		super(device);
	}

	protected byte[] basicSign(byte[] data) {
		return null;
	}

	public String getLabel() {
		return "Test authenticator";
	}

}
