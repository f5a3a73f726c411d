/*
 * Reports whether the OCSP no-check extension is present, as the string "true" or "false".
 */
package de.obvara.security.extension.common;

import de.obvara.security.extension.CommonX509ExtensionHandler;
import de.obvara.tools.message.MessageBundle;

import java.io.IOException;
import java.security.cert.X509Extension;

/**
 * Handler for X509Extension with oid = 1.3.6.1.5.5.7.48.1.5
 * 
 */
public class OCSPNocheckHandler extends CommonX509ExtensionHandler {

	private static final MessageBundle Msg = PACKAGE.Messages;

	@Override
	public String getLabel() {
		return Msg.getString("OCSPNocheckHandler.Label");
	}

	@Override
	public String getOID() {
		return "1.3.6.1.5.5.7.48.1.5";
	}

	@Override
	public String getStringValue(X509Extension extension) throws IOException {
		// Only presence matters here. X509Extension.getExtensionValue returns null for an absent
		// OID, and the encoded content is never parsed, so the result is never null.
		byte[] noCheckValue = extension.getExtensionValue(getOID());
		if (noCheckValue == null) {
			return "false";
		}
		return "true";
	}
}
