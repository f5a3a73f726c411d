/*
 * Renders the delta CRL indicator extension. The stored INTEGER is shown as the base CRL number on
 * one line, with the label taken from the package message bundle.
 */
package de.obvara.security.extension.common;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.extension.CommonX509ExtensionHandler;
import de.obvara.tools.message.MessageBundle;

import java.io.IOException;
import java.security.cert.X509Extension;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Primitive;

/**
 * Handler for X509Extension with oid = 2.5.29.27
 * 
 */
public class DeltaCRLIndicatorHandler extends CommonX509ExtensionHandler {

	private static final MessageBundle Msg = PACKAGE.Messages;

	@Override
	public String getLabel() {
		return Msg.getString("DeltaCRLIndicatorHandler.Label");
	}

	@Override
	public String getOID() {
		return "2.5.29.27";
	}

	@Override
	public String getStringValue(X509Extension extension) throws IOException {
		ASN1Primitive derValue = CertificateTools.getExtensionValue(extension,
				getOID());
		ASN1Integer number = ASN1Integer.getInstance(derValue);
		// BouncyCastle's getInstance passes a null input through as null, so a missing value
		// returns null rather than text.
		if (number == null) {
			return null;
		}
		StringBuilder result = new StringBuilder();
		// getPositiveValue reads the integer as unsigned. A value of 42 yields "BaseCRLNumber: 42"
		// followed by the platform line separator.
		result.append("BaseCRLNumber: ").append(
				number.getPositiveValue().toString());
		result.append(System.getProperty("line.separator"));
		return result.toString();
	}
}
