/*
 * Shows the subject key identifier extension as a single line: "KeyIdentifier: #" followed by the
 * identifier bytes rendered by HexTools.bytesToHexString. Null is returned when the extension is
 * missing.
 */
package de.obvara.security.extension.common;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.extension.CommonX509ExtensionHandler;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.message.MessageBundle;

import java.io.IOException;
import java.security.cert.X509Extension;

import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;

public class SubjectKeyIdentifierHandler extends CommonX509ExtensionHandler {

	private static final MessageBundle Msg = PACKAGE.Messages;

	@Override
	public String getLabel() {
		return Msg.getString("SubjectKeyIdentifierHandler.Label");
	}

	@Override
	public String getOID() {
		return "2.5.29.14";
	}

	@Override
	public String getStringValue(X509Extension value) throws IOException {
		SubjectKeyIdentifier ski = SubjectKeyIdentifier
				.getInstance(CertificateTools.getExtensionValue(value, getOID()));
		if (ski == null) {
			return null;
		}
		byte[] bytes = ski.getKeyIdentifier();
		StringBuilder result = new StringBuilder();
		// When the identifier holds no byte array, the method returns an empty string, which
		// differs from the null it returns for a missing extension.
		if (bytes != null) {
			result.append("KeyIdentifier: #").append(
					HexTools.bytesToHexString(bytes)).append(
					System.getProperty("line.separator"));
		}
		return result.toString();
	}
}
