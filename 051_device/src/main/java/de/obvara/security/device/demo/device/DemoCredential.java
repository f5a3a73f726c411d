/*
 * A fixed demo credential for a DemoDevice, built with the id "0". It is active, verifiable and
 * allows 3 retries, but cannot be changed, initialized or reset, and has no resetting credential.
 */
package de.obvara.security.device.demo.device;

import de.obvara.security.device.ICredential;
import de.obvara.security.device.common.CommonCredential;

public class DemoCredential extends CommonCredential {

	protected DemoCredential(final DemoDevice device) {
		super(device, "0");
	}

	@Override
	public String getLabel() {
		// The label is the same text as the name.
		return getName();
	}

	@Override
	public String getName() {
		return "TestCredential-" + getId();
	}

	@Override
	public ICredential getResettingCredential() {
		return null;
	}

	@Override
	public int getRetries() {
		return 3;
	}

	@Override
	public boolean isActive() {
		return true;
	}

	@Override
	public boolean isChangeable() {
		return false;
	}

	@Override
	public boolean isInitializable() {
		return false;
	}

	@Override
	public boolean isResettable() {
		return false;
	}

	@Override
	public boolean isVerifiable() {
		return true;
	}
}
