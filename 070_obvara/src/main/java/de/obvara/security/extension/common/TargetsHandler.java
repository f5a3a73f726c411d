/*
 * Supplies only the label and the OID for this extension; the text itself comes from the inherited
 * CommonX509ExtensionHandler formatting.
 */
package de.obvara.security.extension.common;

import de.obvara.security.extension.CommonX509ExtensionHandler;
import de.obvara.tools.message.MessageBundle;

import java.io.IOException;
import java.security.cert.X509Extension;

public class TargetsHandler extends CommonX509ExtensionHandler {

	private static final MessageBundle Msg = PACKAGE.Messages;

	@Override
	public String getLabel() {
		return Msg.getString("TargetsHandler.Label");
	}

	@Override
	public String getOID() {
		return "2.5.29.55";
	}

	@Override
	public String getStringValue(X509Extension value) throws IOException {
		// This override only forwards to the superclass, so removing it leaves the behaviour
		// unchanged.
		return super.getStringValue(value);
	}
}
