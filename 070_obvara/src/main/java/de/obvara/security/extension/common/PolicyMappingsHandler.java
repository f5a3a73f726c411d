/*
 * Supplies the OID and bundle label for the policy mappings extension. Rendering of the value is
 * inherited from CommonX509ExtensionHandler.
 */
package de.obvara.security.extension.common;

import de.obvara.security.extension.CommonX509ExtensionHandler;
import de.obvara.tools.message.MessageBundle;

import java.io.IOException;
import java.security.cert.X509Extension;

/**
 * Handler for X509Extension with oid = 2.5.29.33
 * 
 */
public class PolicyMappingsHandler extends CommonX509ExtensionHandler {

	private static final MessageBundle Msg = PACKAGE.Messages;

	@Override
	public String getLabel() {
		return Msg.getString("PolicyMappingsHandler.Label");
	}

	@Override
	public String getOID() {
		return "2.5.29.33";
	}

	@Override
	public String getStringValue(X509Extension extension) throws IOException {
		// This is pure delegation: the text is whatever CommonX509ExtensionHandler produces for
		// this extension.
		return super.getStringValue(extension);
	}
}
