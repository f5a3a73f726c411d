/*
 * Renders the key usage extension as one English line per set usage bit. The BIT STRING is parsed
 * and packed into an int. Each of the nine BouncyCastle KeyUsage masks is then tested in the fixed
 * order below.
 */
package de.obvara.security.extension.common;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.extension.CommonX509ExtensionHandler;
import de.obvara.tools.message.MessageBundle;

import java.io.IOException;
import java.security.cert.X509Extension;

import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.x509.KeyUsage;

/**
 * Handler for X509Extension with oid = 2.5.29.15
 * 
 */
public class KeyUsageHandler extends CommonX509ExtensionHandler {

	private static final MessageBundle Msg = PACKAGE.Messages;

	@Override
	public String getLabel() {
		return Msg.getString("KeyUsageHandler.Label");
	}

	@Override
	public String getOID() {
		return "2.5.29.15";
	}

	@Override
	public String getStringValue(X509Extension extension) throws IOException {
		ASN1BitString usage = ASN1BitString.getInstance(CertificateTools.getExtensionValue(extension, getOID()));
		// getInstance returns null for a null value, and the method hands that back as null.
		if (usage == null) {
			return null;
		}
		// intValue puts the first encoded byte in the low eight bits and the second byte above it.
		// This matches the KeyUsage constants, where digitalSignature is 0x80 and decipherOnly is
		// 0x8000.
		int usageValue = usage.intValue();
		StringBuilder result = new StringBuilder();
		// Example: a first byte of 0x86 sets digitalSignature (0x80), keyCertSign (0x04) and
		// cRLSign (0x02). That gives the lines "Digital signature", "Certificate signing" and "CRL
		// signing".
		if ((usageValue & KeyUsage.digitalSignature) != 0) {
			result.append("Digital signature").append(
					System.getProperty("line.separator"));
		}
		if ((usageValue & KeyUsage.nonRepudiation) != 0) {
			result.append("Non-repudiation").append(
					System.getProperty("line.separator"));
		}
		if ((usageValue & KeyUsage.keyEncipherment) != 0) {
			result.append("Encipherment").append(
					System.getProperty("line.separator"));
		}
		if ((usageValue & KeyUsage.dataEncipherment) != 0) {
			result.append("Data encipherment").append(
					System.getProperty("line.separator"));
		}
		if ((usageValue & KeyUsage.keyAgreement) != 0) {
			result.append("Agreement").append(
					System.getProperty("line.separator"));
		}
		if ((usageValue & KeyUsage.keyCertSign) != 0) {
			result.append("Certificate signing").append(
					System.getProperty("line.separator"));
		}
		if ((usageValue & KeyUsage.cRLSign) != 0) {
			result.append("CRL signing").append(
					System.getProperty("line.separator"));
		}
		if ((usageValue & KeyUsage.encipherOnly) != 0) {
			result.append("Encipher only").append(
					System.getProperty("line.separator"));
		}
		if ((usageValue & KeyUsage.decipherOnly) != 0) {
			result.append("Decipher only").append(
					System.getProperty("line.separator"));
		}
		// If no bits are set, the result is an empty string.
		return result.toString();
	}

}
