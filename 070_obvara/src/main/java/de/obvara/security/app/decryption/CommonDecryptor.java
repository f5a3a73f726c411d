/*
 * Gives decryptors an idempotent start/stop lifecycle on top of the shared security application
 * base: start and stop flip a started flag and run the basicStart or basicStop hooks that
 * subclasses override, and a repeated call in the same state does nothing.
 */
package de.obvara.security.app.decryption;

import de.obvara.security.app.common.CommonSecurityApplication;
import de.obvara.security.app.crypt.IDecryptedData;
import de.obvara.security.app.crypt.IEncryptedData;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.device.IDevice;
import de.obvara.tools.component.IStartStop;

import java.util.Set;

/**
 * Default base implementation of {@link IDecryptor}.
 */
public abstract class CommonDecryptor extends CommonSecurityApplication
		implements IDecryptor, IStartStop {

	/**
	 * Only start and stop change this; it stays false until the first start.
	 */
	private boolean started = false;

	public CommonDecryptor(IDevice device) {
		super(device);
	}

	/**
	 * Template method to handle context specific start
	 */
	protected void basicStart() {
		// nothing
	}

	/**
	 * Template method to handle context specific stop
	 */
	protected void basicStop() {
		// nothing
	}

	@Override
	public IDecryptedData decrypt(IEncryptedData encryptedData) throws DecryptorException {
		return null;
	}

	@Override
	public IX509Certificate getCertificate() {
		return null;
	}

	public final boolean isStarted() {
		return started;
	}

	@Override
	public final void start() {
		if (isStarted()) {
			return;
		}
		// The flag is set before the hook runs, so a hook that calls isStarted() already sees
		// true; stop clears it the same way before basicStop.
		started = true;
		basicStart();
	}

	@Override
	public final void stop() {
		if (!isStarted()) {
			return;
		}
		started = false;
		basicStop();
	}

	public final boolean stopRequested(Set requests) {
		return true;
	}

}
