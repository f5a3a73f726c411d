/*
 * Base for symmetric crypt handlers bound to the software device; label, description and tip all
 * come from the algorithm name, and support is probed by a trial encryption.
 */
package de.obvara.security.app.crypt.symmetric.common;

import de.obvara.security.app.common.CommonSecurityApplication;
import de.obvara.security.device.software.device.SoftwareDevice;

/**
 * Common base class for implementation of the {@link ISymmetricCryptHandler}.
 * This class implements the {@link #isSupported()} method
 * 
 *
 */
public abstract class AbstractCryptHandler extends CommonSecurityApplication implements ISymmetricCryptHandler {

	private static final byte[] TEST_BYTES = new byte[] { 1, 2, 3, 4, 5 };

	protected AbstractCryptHandler() {
		super(SoftwareDevice.get());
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
	 * Any exception from encrypting the five test bytes, such as an unknown algorithm or provider,
	 * counts as unsupported.
	 */
	public boolean isSupported() {
		try {
			encrypt(TEST_BYTES);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

}
