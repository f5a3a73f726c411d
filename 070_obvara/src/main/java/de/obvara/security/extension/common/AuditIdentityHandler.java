/*
 * Handler for the extension with OID 1.3.6.1.5.5.7.1.4, labelled from the package message bundle;
 * it does not decode the value, so the viewer shows it as hexadecimal through
 * CommonX509ExtensionHandler.
 */
package de.obvara.security.extension.common;

import de.obvara.security.extension.CommonX509ExtensionHandler;
import de.obvara.tools.message.MessageBundle;

import java.io.IOException;
import java.security.cert.X509Extension;

public class AuditIdentityHandler extends CommonX509ExtensionHandler {
	private static final MessageBundle Msg = PACKAGE.Messages;

	@Override
	public String getLabel() {
		return Msg.getString("AuditIdentityHandler.Label");
	}

	@Override
	public String getOID() {
		return "1.3.6.1.5.5.7.1.4";
	}

	@Override
	public String getStringValue(X509Extension extension) throws IOException {
		return super.getStringValue(extension);
	}

}
