/*
 * Renders the Netscape certificate type extension as one English line per set flag. It tests eight
 * single-bit masks of the parsed BIT STRING, from 0x80 down to 1, and takes the label from the
 * package message bundle.
 */
package de.obvara.security.extension.common;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.extension.CommonX509ExtensionHandler;
import de.obvara.tools.message.MessageBundle;

import java.io.IOException;
import java.security.cert.X509Extension;

import org.bouncycastle.asn1.ASN1BitString;

/**
 * Handler for X509Extension with oid = 2.16.840.1.113730.1.1
 * 
 */
public class NetscapeCertificateTypeHandler extends CommonX509ExtensionHandler {

	private static final MessageBundle Msg = PACKAGE.Messages;

	@Override
	public String getLabel() {
		return Msg.getString("NetscapeCertificateTypeHandler.Label");
	}

	@Override
	public String getOID() {
		return "2.16.840.1.113730.1.1";
	}

	@Override
	public String getStringValue(X509Extension extension) throws IOException {
		// ASN1BitString.getInstance is used only to parse the BIT STRING. The masks below test its
		// first byte, where the leading bit is 0x80.
		ASN1BitString usage = ASN1BitString.getInstance(CertificateTools.getExtensionValue(extension, getOID()));
		if (usage == null) {
			// getInstance maps a null value to null, which is returned unchanged.
			return null;
		}
		// intValue places the first encoded byte in the low eight bits, which is why these masks
		// all stay below 0x100.
		int usageValue = usage.intValue();
		StringBuilder result = new StringBuilder();
		// Example: a first byte of 0xC4 sets 0x80, 0x40 and 4. That gives "SSL client", "SSL
		// server" and "SSL CA", in that order.
		if ((usageValue & 0x80) != 0) {
			result.append("SSL client").append(
					System.getProperty("line.separator"));
		}
		if ((usageValue & 0x40) != 0) {
			result.append("SSL server").append(
					System.getProperty("line.separator"));
		}
		if ((usageValue & 0x20) != 0) {
			result.append("S/MIME").append(System.getProperty("line.separator"));
		}
		if ((usageValue & 0x10) != 0) {
			result.append("Object signing").append(
					System.getProperty("line.separator"));
		}
		if ((usageValue & 8) != 0) {
			result.append("Reserved").append(System.getProperty("line.separator"));
		}
		if ((usageValue & 4) != 0) {
			result.append("SSL CA").append(System.getProperty("line.separator"));
		}
		if ((usageValue & 2) != 0) {
			result.append("S/MIME CA").append(
					System.getProperty("line.separator"));
		}
		if ((usageValue & 1) != 0) {
			result.append("Object signing CA").append(
					System.getProperty("line.separator"));
		}
		// A value with none of these bits set renders as an empty string.
		return result.toString();
	}

}
