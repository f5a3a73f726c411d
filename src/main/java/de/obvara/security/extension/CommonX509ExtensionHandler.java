package de.obvara.security.extension;

import de.obvara.tools.hex.HexTools;

import java.io.IOException;
import java.security.cert.X509Extension;

import org.bouncycastle.asn1.ASN1OctetString;

/**
 * Base of the extension handlers; by default the value is shown as "#" and its hex digits.
 */
public abstract class CommonX509ExtensionHandler implements IX509ExtensionHandler {

	protected CommonX509ExtensionHandler() {
		super();
	}

	@Override
	public String getStringValue(X509Extension extension) throws IOException {
		byte[] bytes = extension.getExtensionValue(getOID());
		String s = ""; //$NON-NLS-1$
		if (bytes != null) {
			try {
				// the extension value comes wrapped in an OCTET STRING
				bytes = ASN1OctetString.getInstance(bytes).getOctets();
			} catch (IllegalArgumentException ex) {
				// not wrapped, show as is
			}
			s = "#" + HexTools.bytesToHexString(bytes); //$NON-NLS-1$
		}
		return s;
	}
}
