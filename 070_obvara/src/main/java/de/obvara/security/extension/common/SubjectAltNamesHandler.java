/*
 * Renders the subject alternative names extension as text, one line per name. Each line holds a
 * prefix chosen by the name's tag, followed by CertificateTools.toString of the name. When the
 * names cannot be read, the result is an empty string rather than null.
 */
package de.obvara.security.extension.common;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.extension.CommonX509ExtensionHandler;
import de.obvara.tools.message.MessageBundle;

import java.io.IOException;
import java.security.cert.X509Extension;

import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;

public class SubjectAltNamesHandler extends CommonX509ExtensionHandler {

	private static final MessageBundle Msg = PACKAGE.Messages;

	@Override
	public String getLabel() {
		return Msg.getString("SubjectAltNamesHandler.Label");
	}

	@Override
	public String getOID() {
		return "2.5.29.17";
	}

	@Override
	public String getStringValue(X509Extension value) throws IOException {
		GeneralNames gns = GeneralNames.getInstance(CertificateTools
				.getExtensionValue(value, getOID()));
		StringBuilder result = new StringBuilder();
		// A null parse result leaves the builder empty, so callers get "" instead of null.
		if (gns != null) {
			GeneralName[] names = gns.getNames();
			if (names != null) {
				for (int i = 0; i < names.length; i++) {
					GeneralName gn = names[i];
					// The tag only selects the prefix. A tag not listed here gets no prefix, but
					// its value is still written below.
					switch (gn.getTagNo()) {
					case GeneralName.otherName:
						result.append("Other Name: ");
						break;
					case GeneralName.rfc822Name:
						result.append("RFC822 Name: ");
						break;
					case GeneralName.dNSName:
						result.append("DNS Name: ");
						break;
					case GeneralName.x400Address:
						result.append("X400 address: ");
						break;
					case GeneralName.directoryName:
						result.append("Directory Name: ");
						break;
					case GeneralName.ediPartyName:
						result.append("EDI Party Name: ");
						break;
					case GeneralName.uniformResourceIdentifier:
						result.append("URI: ");
						break;
					case GeneralName.iPAddress:
						result.append("IP address: ");
						break;
					case GeneralName.registeredID:
						result.append("registered ID: ");
						break;
					default:
						break;
					}
					// The value is appended for every tag, so each name produces exactly one line
					// ending in the platform line separator.
					result.append(CertificateTools.toString(gn)).append(
							System.getProperty("line.separator"));
				}
			}
		}
		return result.toString();
	}
}
