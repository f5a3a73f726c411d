package de.obvara.security.extension.common;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.extension.CommonX509ExtensionHandler;
import de.obvara.tools.message.MessageBundle;

import java.io.IOException;
import java.security.cert.X509Extension;

import org.bouncycastle.asn1.x509.BasicConstraints;

public class BasicConstraintsHandler extends CommonX509ExtensionHandler {
	private static final MessageBundle Msg = PACKAGE.Messages;

	@Override
	public String getLabel() {
		return Msg.getString("BasicConstraintsHandler.Label");
	}

	@Override
	public String getOID() {
		return "2.5.29.19";
	}

	@Override
	public String getStringValue(X509Extension extension) throws IOException {
		BasicConstraints basicConstraints = BasicConstraints.getInstance(CertificateTools.getExtensionValue(extension, getOID()));
		// A null parse result is returned as null, which the viewer shows as an empty cell.
		if (basicConstraints == null)
			return null;
		StringBuilder sb = new StringBuilder();
		// isCA is appended as a boolean, so a CA with path length 0 gives "CA: true" followed by
		// "Path length: 0".
		sb.append("CA: ").append(basicConstraints.isCA()).append(System.getProperty("line.separator"));
		if (basicConstraints.getPathLenConstraint() != null) {
			sb.append("Path length: ").append(basicConstraints.getPathLenConstraint().toString()).append(
					System.getProperty("line.separator"));
		}
		return sb.toString();
	}

}
