/*
 * Base decryptor with a start and stop lifecycle that ignores repeated calls. start and stop flip
 * a flag and call the basicStart or basicStop hook only on a real state change, so calling start
 * twice runs basicStart once. decrypt and getCertificate return null unless a subclass overrides
 * them, and every stop request is accepted.
 */
package de.obvara.security.app.decryption;

import de.obvara.security.app.common.CommonSecurityApplication;
import de.obvara.security.app.crypt.IDecryptedData;
import de.obvara.security.app.crypt.IEncryptedData;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.device.IDevice;
import de.obvara.tools.component.IStartStop;

import java.util.Set;

public abstract class CommonDecryptor extends CommonSecurityApplication
		implements IDecryptor, IStartStop {

	private boolean started = false;

	public CommonDecryptor(IDevice device) {
		super(device);
	}

	protected void basicStart() {
		// hook for subclasses
	}

	protected void basicStop() {
		// hook for subclasses
	}

	public IDecryptedData decrypt(IEncryptedData data) throws DecryptorException {
		return null;
	}

	public IX509Certificate getCertificate() {
		return null;
	}

	public final boolean isStarted() {
		return started;
	}

	public final void start() {
		if (isStarted()) {
			return;
		}
		// The flag is set before the hook runs, so an exception in basicStart still leaves the
		// decryptor marked started.
		started = true;
		basicStart();
	}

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
