/*
 * Turns the authority information access extension (OID 1.3.6.1.5.5.7.1.1) into text, one block
 * per access description: a method line when the method is known, then a location line, then a
 * blank line.
 */
package de.obvara.security.extension.common;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.extension.CommonX509ExtensionHandler;
import de.obvara.tools.message.MessageBundle;

import java.io.IOException;
import java.security.cert.X509Extension;

import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.GeneralName;

public class AuthorityInfoAccessHandler extends CommonX509ExtensionHandler {
	private static final MessageBundle Msg = PACKAGE.Messages;

	@Override
	public String getLabel() {
		return Msg.getString("AuthorityInfoAccessHandler.Label");
	}

	@Override
	public String getOID() {
		return "1.3.6.1.5.5.7.1.1";
	}

	@Override
	public String getStringValue(X509Extension extension) throws IOException {
		AuthorityInformationAccess authInfoAccess = AuthorityInformationAccess
				.getInstance(CertificateTools.getExtensionValue(extension, getOID()));
		// A null parse result is returned as null, which the viewer shows as an empty cell.
		if (authInfoAccess == null)
			return null;
		AccessDescription[] relatedOids = authInfoAccess.getAccessDescriptions();
		if (relatedOids == null)
			return "";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < relatedOids.length; i++) {
			AccessDescription oid = relatedOids[i];
			// Only the OCSP and CA issuers methods get a method line; a description with any other
			// method still prints its location, just without a method line.
			if (oid.getAccessMethod().equals(AccessDescription.id_ad_ocsp)) {
				sb.append("Access method: ").append("OCSP").append(System.getProperty("line.separator"));
			}
			if (oid.getAccessMethod().equals(AccessDescription.id_ad_caIssuers)) {
				sb.append("Access method: ").append("CA Issuers").append(System.getProperty("line.separator"));
			}
			// The location is formatted by CertificateTools.toString, so an OCSP entry gives
			// "Access method: OCSP", "Access location: " plus that text, and an empty line.
			GeneralName gn = oid.getAccessLocation();
			sb.append("Access location: ").append(CertificateTools.toString(gn))
					.append(System.getProperty("line.separator"));
			sb.append(System.getProperty("line.separator"));
		}
		return sb.toString();
	}
}
