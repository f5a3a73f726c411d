/*
 * Signals missing credential-modification rights; CommonCredentialProcessor passes it to fail, and
 * the no-argument constructor takes its message from the package bundle.
 */
package de.obvara.stage.security.device.smartcard.tools;

import de.obvara.tools.license.LicenseException;
import de.obvara.tools.message.MessageBundle;

public class CredentialModifierLicenseException extends LicenseException {

	private final static MessageBundle Msg = PACKAGE.Messages;

	public CredentialModifierLicenseException(String msg) {
		super(msg);
	}

	public CredentialModifierLicenseException() {
		super(Msg.getString("CredentialModifierLicenseException.msg")); //$NON-NLS-1$
	}
}
