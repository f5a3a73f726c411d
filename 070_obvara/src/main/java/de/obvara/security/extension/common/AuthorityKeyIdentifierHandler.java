package de.obvara.security.extension.common;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.extension.CommonX509ExtensionHandler;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.message.MessageBundle;

import java.io.IOException;
import java.math.BigInteger;
import java.security.cert.X509Extension;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.GeneralNames;

public class AuthorityKeyIdentifierHandler extends CommonX509ExtensionHandler {
	private static final MessageBundle Msg = PACKAGE.Messages;

	@Override
	public String getLabel() {
		return Msg.getString("AuthorityKeyIdentifierHandler.Label");
	}

	@Override
	public String getOID() {
		return "2.5.29.35";
	}

	@Override
	public String getStringValue(X509Extension extension) throws IOException {
		AuthorityKeyIdentifier authKeyID = AuthorityKeyIdentifier.getInstance(CertificateTools.getExtensionValue(extension, getOID()));
		if (authKeyID == null)
			return null;
		GeneralNames authCertIssuer = authKeyID.getAuthorityCertIssuer();
		BigInteger authCertSerial = authKeyID.getAuthorityCertSerialNumber();
		byte[] keyIdent = authKeyID.getKeyIdentifier();
		StringBuilder sb = new StringBuilder();
		// If parsePrincipals returns null, no issuer lines are written, but the serial and key
		// identifier lines still are.
		if (authCertIssuer != null) {
			X500Principal[] principals = CertificateTools.parsePrincipals(authCertIssuer);
			if (principals != null) {
				for (int i = 0; i < principals.length; i++) {
					X500Principal principal = principals[i];
					sb.append("AuthorityCertIssuer: ").append(principal.toString()).append(
							System.getProperty("line.separator"));
				}
			}
		}
		if (authCertSerial != null) {
			// The serial is printed in decimal by BigInteger.toString, so a serial of 255 gives
			// "AuthorityCertSerialNumber: 255".
			sb.append("AuthorityCertSerialNumber: ").append(authCertSerial.toString()).append(
					System.getProperty("line.separator"));
		}
		if (keyIdent != null) {
			// The key identifier uses the same '#' plus hex form as the common fallback in
			// CommonX509ExtensionHandler.
			sb.append("KeyIdentifier: ").append("#").append(HexTools.bytesToHexString(keyIdent)).append(
					System.getProperty("line.separator"));
		}
		// When no field is present the result is an empty string, not null.
		return sb.toString();
	}
}
