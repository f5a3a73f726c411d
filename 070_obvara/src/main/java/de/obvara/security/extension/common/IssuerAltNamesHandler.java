/*
 * Renders the issuer alternative name extension as one line per GeneralName, each formatted by
 * CertificateTools.toString.
 */
package de.obvara.security.extension.common;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.extension.CommonX509ExtensionHandler;
import de.obvara.tools.message.MessageBundle;

import java.io.IOException;
import java.security.cert.X509Extension;

import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;

/**
 * Handler for X509Extension with oid = 2.5.29.18
 * 
 */
public class IssuerAltNamesHandler extends CommonX509ExtensionHandler {

	private static final MessageBundle Msg = PACKAGE.Messages;

	@Override
	public String getLabel() {
		return Msg.getString("IssuerAltNamesHandler.Label");
	}

	@Override
	public String getOID() {
		return "2.5.29.18";
	}

	@Override
	public String getStringValue(X509Extension extension) throws IOException {
		GeneralNames names = GeneralNames.getInstance(CertificateTools.getExtensionValue(extension, getOID()));
		// A missing or empty name list yields an empty string rather than null, because the
		// builder is returned unconditionally.
		StringBuilder result = new StringBuilder();
		if (names != null) {
			GeneralName[] nameArray = names.getNames();
			if (nameArray != null) {
				for (int i = 0; i < nameArray.length; i++) {
					// Names keep their encoded order, and each line ends with the platform line
					// separator.
					result.append(CertificateTools.toString(nameArray[i]))
							.append(System.getProperty("line.separator"));
				}
			}
		}
		return result.toString();
	}

}
