/*
 * Gives X.509 extension handlers a fallback text form, the raw extension value written as '#' plus
 * hexadecimal, for handlers that do not decode the value themselves; a missing extension yields an
 * empty string.
 */
package de.obvara.security.extension;

import de.obvara.asn1.tools.DERTools;
import de.obvara.tools.hex.HexTools;

import java.io.IOException;
import java.security.cert.X509Extension;

/**
 * Basic Implementation of {@link IX509ExtensionHandler}
 * 
 */
public abstract class CommonX509ExtensionHandler implements IX509ExtensionHandler {
	protected CommonX509ExtensionHandler() {
		super();
	}

	public String getStringValue(X509Extension extension) throws IOException {
		byte[] bytes = extension.getExtensionValue(getOID());
		String s = "";
		if (bytes != null) {
			try {
				// Strips the outer DER octet string wrapper; if that fails, the undecoded bytes
				// are shown instead, so some output is still produced.
				bytes = DERTools.decodeDEROctetString(bytes);
			} catch (IOException ex) {
				// ignore
			}
			s = "#" + HexTools.bytesToHexString(bytes);
		}
		return s;
	}
}
