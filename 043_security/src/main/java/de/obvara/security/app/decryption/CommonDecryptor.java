/*
 * Abstract base for device-bound decryptors. decrypt wraps the subclass's basicDecrypt with a
 * license withdrawal, an authentication check, a restriction check that forces re-authentication,
 * and use counting, and traces entry and exit. A start/stop flag calls the basicStart and
 * basicStop hooks once per change.
 */
package de.obvara.security.app.decryption;

import de.obvara.security.app.PermissionDenied;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.common.LocalSecurityApplication;
import de.obvara.security.app.crypt.IDecryptedData;
import de.obvara.security.app.crypt.IEncryptedData;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.tools.component.IStartStop;
import de.obvara.tools.license.LicenseException;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.monitor.Trace;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

public abstract class CommonDecryptor extends LocalSecurityApplication
		implements IDecryptor, IStartStop {

	static private IMessageBundle Msg = PACKAGE.Messages;

	public static final String LIC_PROPERTY_APP_DECRYPT = "de.obvara.security.app.decrypt.account"; //$NON-NLS-1$

	private static final ILogger Log = PACKAGE.Log;

	public CommonDecryptor(CommonDevice device) {
		super(device);
	}

	protected abstract IDecryptedData basicDecrypt(
			IEncryptedData encryptedData) throws SecurityApplicationException;

	/**
	 * Check the withdraw
	 * 
	 * @see de.obvara.security.app.decryption.IDecryptor#decrypt(IEncryptedData)
	 * 
	 */
	@Override
	final public IDecryptedData decrypt(IEncryptedData encryptedData)
			throws SecurityApplicationException {
		// The finally block records the leave trace both on success and on any exception.
		try {
			Trace.get().sample(Level.INFO, "enter decryptor "); //$NON-NLS-1$
			try {
				// Withdrawal happens before the authentication check, so even an unauthenticated
				// call goes through withdraw first. A LicenseException is rethrown as
				// SecurityApplicationException carrying the bundled message.
				withdraw();
			} catch (LicenseException e) {
				String msg = Msg.getString("CommonDecryptor.ExLicense"); //$NON-NLS-1$
				throw new SecurityApplicationException(msg, e);
			}
			if (!isAuthenticated()) {
				throw new PermissionDenied("not authenticated");
			}
			// A failed restriction check drops the session and authenticates again before
			// decrypting, instead of refusing the call.
			if (!checkRestriction()) {
				deauthenticate();
				authenticate();
			}
			IDecryptedData result = basicDecrypt(encryptedData);
			Log.info("{} finished ", StringTools.safeString(this)); //$NON-NLS-1$
			// Counted only after basicDecrypt returns, so a failed decryption does not raise the
			// use count.
			incUseCount();
			return result;
		} finally {
			Trace.get().sample(Level.INFO, "leave decryptor "); //$NON-NLS-1$
		}
	}

	@Override
	public IX509Certificate getCertificate() {
		return null;
	}


	/**
	 * Lifecycle flag; only start() and stop() change it.
	 */
	private boolean started = false;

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

	public final boolean isStarted() {
		return started;
	}

	@Override
	public final void start() {
		if (isStarted()) {
			return;
		}
		// The flag is set before the hook runs, so if basicStart throws the object still reports
		// started. stop follows the same order.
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

	public final boolean stopRequested(java.util.Set requests) {
		return true;
	}
}
