/*
 * Base for symmetric crypt handlers bound to the software device. All presentation texts derive
 * from getAlgorithmName, through label, then description, then tip. Support is probed with a trial
 * encryption.
 */
package de.obvara.security.app.crypt.symmetric.common;

import de.obvara.security.app.common.CommonSecurityApplication;
import de.obvara.security.device.software.device.SoftwareDeviceProvider;

public abstract class AbstractCryptHandler extends CommonSecurityApplication
		implements ISymmetricCryptHandler {

	// sample data used to probe whether encryption works
	private final static byte[] TEST_BYTES = new byte[]{1,2,3,4,5};
	
	protected AbstractCryptHandler() {
		super(SoftwareDeviceProvider.PROVIDER.DEVICE);
	}

	public String getDescription() {
		return getLabel();
	}

	public String getIconName() {
		return null;
	}

	public String getLabel() {
		return getAlgorithmName();
	}

	public String getTip() {
		return getDescription();
	}

	/**
	 * Encrypts TEST_BYTES once. Any exception, whatever its cause, is swallowed and reported as
	 * unsupported.
	 */
	public boolean isSupported() {
		try {
			encrypt(TEST_BYTES);
			return true;
		} catch (Exception e) {
		}
		return false;
	}
}
