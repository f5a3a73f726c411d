/*
 * Renders the extended key usage extension as one line of fixed English text per recognised key
 * purpose. The value is parsed with BouncyCastle's ExtendedKeyUsage, and then eleven purpose
 * identifiers are tested one after another. The label comes from the package message bundle.
 */
package de.obvara.security.extension.common;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.extension.CommonX509ExtensionHandler;
import de.obvara.tools.message.MessageBundle;

import java.io.IOException;
import java.security.cert.X509Extension;

import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.KeyPurposeId;

/**
 * Handler for X509Extension with oid = 2.5.29.37
 * 
 */
public class ExtendedKeyUsageHandler extends CommonX509ExtensionHandler {

	private static final MessageBundle Msg = PACKAGE.Messages;

	@Override
	public String getLabel() {
		return Msg.getString("ExtendedKeyUsageHandler.Label");
	}

	@Override
	public String getOID() {
		return "2.5.29.37";
	}

	@Override
	public String getStringValue(X509Extension extension) throws IOException {
		ExtendedKeyUsage keyUsage = ExtendedKeyUsage.getInstance(CertificateTools.getExtensionValue(extension, getOID()));
		// getInstance maps a null value to null, and this method passes that on as null rather
		// than an empty string.
		if (keyUsage == null) {
			return null;
		}
		// Purposes outside the eleven tested below produce no line. An extension holding only
		// other OIDs renders as an empty string.
		StringBuilder result = new StringBuilder();
		// Output order follows these checks, not the encoded order. A value listing serverAuth
		// then clientAuth prints "Client authentication" before "Server authentication".
		if (keyUsage.hasKeyPurposeId(KeyPurposeId.anyExtendedKeyUsage)) {
			result.append("Any extended key usage")
					.append(System.getProperty("line.separator"));
		}
		if (keyUsage.hasKeyPurposeId(KeyPurposeId.id_kp_clientAuth)) {
			result.append("Client authentication")
					.append(System.getProperty("line.separator"));
		}
		if (keyUsage.hasKeyPurposeId(KeyPurposeId.id_kp_codeSigning)) {
			result.append("Code signing").append(
					System.getProperty("line.separator"));
		}
		if (keyUsage.hasKeyPurposeId(KeyPurposeId.id_kp_emailProtection)) {
			result.append("Email protection").append(
					System.getProperty("line.separator"));
		}
		if (keyUsage.hasKeyPurposeId(KeyPurposeId.id_kp_ipsecEndSystem)) {
			result.append("ipsec end system").append(
					System.getProperty("line.separator"));
		}
		if (keyUsage.hasKeyPurposeId(KeyPurposeId.id_kp_ipsecTunnel)) {
			result.append("ipsec tunnel").append(
					System.getProperty("line.separator"));
		}
		if (keyUsage.hasKeyPurposeId(KeyPurposeId.id_kp_ipsecUser)) {
			result.append("ipsec user").append(
					System.getProperty("line.separator"));
		}
		if (keyUsage.hasKeyPurposeId(KeyPurposeId.id_kp_OCSPSigning)) {
			result.append("OCSP signing").append(
					System.getProperty("line.separator"));
		}
		if (keyUsage.hasKeyPurposeId(KeyPurposeId.id_kp_serverAuth)) {
			result.append("Server authentication").append(
					System.getProperty("line.separator"));
		}
		if (keyUsage.hasKeyPurposeId(KeyPurposeId.id_kp_smartcardlogon)) {
			result.append("Smartcard logon").append(
					System.getProperty("line.separator"));
		}
		if (keyUsage.hasKeyPurposeId(KeyPurposeId.id_kp_timeStamping)) {
			result.append("Timestamp signing").append(
					System.getProperty("line.separator"));
		}
		// Each present purpose adds one line ending in the platform line separator, so non-empty
		// text always ends with a separator.
		return result.toString();
	}
}
