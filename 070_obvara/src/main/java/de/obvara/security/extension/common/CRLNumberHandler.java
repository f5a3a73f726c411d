package de.obvara.security.extension.common;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.extension.CommonX509ExtensionHandler;
import de.obvara.tools.message.MessageBundle;

import java.io.IOException;
import java.security.cert.X509Extension;

import org.bouncycastle.asn1.ASN1Integer;

public class CRLNumberHandler extends CommonX509ExtensionHandler {
	private static final MessageBundle Msg = PACKAGE.Messages;

	@Override
	public String getLabel() {
		return Msg.getString("CRLNumberHandler.Label");
	}

	@Override
	public String getOID() {
		return "2.5.29.20";
	}

	@Override
	public String getStringValue(X509Extension extension) throws IOException {
		ASN1Integer crlNumber = ASN1Integer.getInstance(CertificateTools.getExtensionValue(extension, getOID()));
		if (crlNumber == null)
			return null;
		// getPositiveValue reads the integer's bytes as unsigned, so the result is never negative;
		// a value encoded as the single byte 0xFF prints as 255 rather than -1.
		return crlNumber.getPositiveValue().toString();
	}
}
