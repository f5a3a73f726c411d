/*
 * Common abstract parent of the PKCS#1 and PSS signers; it adds nothing beyond DemoSigner.
 */
package de.obvara.security.device.demo.app;

import de.obvara.security.device.demo.device.DemoDevice;
import de.obvara.security.device.demo.device.DemoPrincipal;

public abstract class DemoSignerRSA extends DemoSigner {

	protected DemoSignerRSA(DemoDevice device, DemoPrincipal principal) {
		super(device, principal);
	}

}
