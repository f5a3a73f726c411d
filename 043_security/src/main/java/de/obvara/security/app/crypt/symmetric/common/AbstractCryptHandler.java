package de.obvara.security.app.crypt.symmetric.common;

import de.obvara.security.app.common.LocalSecurityApplication;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.security.device.software.device.SoftwareDeviceProvider;
import de.obvara.tools.reflect.ObjectCreationException;

public abstract class AbstractCryptHandler extends LocalSecurityApplication
		implements ISymmetricCryptHandler {

	private static final byte[] TEST_BYTES = new byte[] { 1, 2, 3, 4, 5 };

	protected AbstractCryptHandler(CommonDevice device)
			throws ObjectCreationException {
		super(device);
	}

	/**
	 * A handler on the default device of the software device provider.
	 */
	protected AbstractCryptHandler() {
		super(getDefaultSoftwareDevice());
	}

	/**
	 * The first device of the {@link SoftwareDeviceProvider}.
	 * 
	 * @throws IllegalStateException
	 *             if there is none
	 */
	static protected CommonDevice getDefaultSoftwareDevice() {
		try {
			return (CommonDevice) DeviceTools.getDefaultDevice(SoftwareDeviceProvider.class);
		} catch (ObjectCreationException e) {
			throw new IllegalStateException("no software device", e);
		}
	}

	/*
	 * @see de.obvara.security.app.ILabeled#getLabel()
	 */
	@Override
	public String getLabel() {
		return getAlgorithmName();
	}

	/*
	 * @see
	 * de.obvara.security.app.crypt.symmetric.common.ISymmetricCryptHandler
	 * #isSupported()
	 */
	@Override
	public boolean isSupported() {
		// Support is tested by actually encrypting the five-byte TEST_BYTES. Any exception at all
		// counts as unsupported, and the output is discarded.
		try {
			encrypt(TEST_BYTES);
			return true;
		} catch (Exception e) { // ok
		}
		return false;
	}

}
