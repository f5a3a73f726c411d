/*
 * Renders the issuing distribution point CRL extension as four labelled true/false lines, one for
 * the indirect-CRL flag and three for the only-contains flags.
 */
package de.obvara.security.extension.common;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.extension.CommonX509ExtensionHandler;
import de.obvara.tools.message.MessageBundle;

import java.io.IOException;
import java.security.cert.X509Extension;

import org.bouncycastle.asn1.x509.IssuingDistributionPoint;

/**
 * Handler for X509Extension with oid = 2.5.29.28
 * 
 */

public class IssuingDistributionPointHandler extends CommonX509ExtensionHandler {

	private static final MessageBundle Msg = PACKAGE.Messages;

	@Override
	public String getLabel() {
		return Msg.getString("IssuingDistributionPointHandler.Label");
	}

	@Override
	public String getOID() {
		return "2.5.29.28";
	}

	@Override
	public String getStringValue(X509Extension extension) throws IOException {
		// This OID literal equals getOID's value. Changing one without the other would make the
		// handler read a different extension.
		IssuingDistributionPoint dist = IssuingDistributionPoint
				.getInstance(CertificateTools.getExtensionValue(extension,
						"2.5.29.28"));
		// A null from getInstance means there is no extension data, and the method returns null.
		if (dist == null) {
			return null;
		}
		StringBuilder result = new StringBuilder();
		// StringBuilder.append(boolean) writes "true" or "false". Every non-null result therefore
		// has exactly four lines, starting with, for example, "Indirect CRL: false".
		result.append("Indirect CRL: ").append(dist.isIndirectCRL()).append(
				System.getProperty("line.separator"));
		result.append("Only CA certs: ").append(dist.onlyContainsCACerts())
				.append(System.getProperty("line.separator"));
		result.append("Only user certs: ").append(
				dist.onlyContainsUserCerts()).append(
				System.getProperty("line.separator"));
		result.append("Only attribute certs: ").append(
				dist.onlyContainsAttributeCerts()).append(
				System.getProperty("line.separator"));
		return result.toString();
	}
}
