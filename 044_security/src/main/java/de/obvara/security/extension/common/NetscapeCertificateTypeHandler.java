/*
 * Renders a certificate type extension as readable text, one line for each flag set in its bit
 * string. The value is fetched by OID from the X509Extension, and the label comes from the package
 * message bundle.
 */
package de.obvara.security.extension.common;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.extension.CommonX509ExtensionHandler;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;

import java.io.IOException;
import java.security.cert.X509Extension;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERBitString;

public class NetscapeCertificateTypeHandler extends CommonX509ExtensionHandler {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	@Override
	public String getLabel() {
		return Msg.getString("NetscapeCertificateTypeHandler.Label");
	}

	@Override
	public String getOID() {
		return "2.16.840.1.113730.1.1";
	}

	@Override
	public String getStringValue(X509Extension object) throws IOException {
		ASN1Primitive obj = CertificateTools.getExtensionValue(object, getOID());
		org.bouncycastle.asn1.ASN1BitString derType = DERBitString.getInstance(obj);
		// When no bit string was obtained, the method returns null instead of text.
		if (derType == null) {
			return null;
		}
		// The bits are tested from bit 7 down to bit 0 and appended in that order, each followed
		// by the line separator. For example, an int of 0xC0 (bits 7 and 6) gives "SSL client"
		// then "SSL server", and 0 gives an empty string.
		int type = derType.intValue();
		StringBuilder sb = new StringBuilder();
		if ((type & (1 << 7)) != 0) {
			sb.append("SSL client").append(StringTools.LS); //$NON-NLS-1$
		}
		if ((type & (1 << 6)) != 0) {
			sb.append("SSL server").append(StringTools.LS); //$NON-NLS-1$
		}
		if ((type & (1 << 5)) != 0) {
			sb.append("S/MIME").append(StringTools.LS); //$NON-NLS-1$
		}
		if ((type & (1 << 4)) != 0) {
			sb.append("Object signing").append(StringTools.LS); //$NON-NLS-1$
		}
		if ((type & (1 << 3)) != 0) {
			sb.append("Reserved").append(StringTools.LS); //$NON-NLS-1$
		}
		if ((type & (1 << 2)) != 0) {
			sb.append("SSL CA").append(StringTools.LS); //$NON-NLS-1$
		}
		if ((type & (1 << 1)) != 0) {
			sb.append("S/MIME CA").append(StringTools.LS); //$NON-NLS-1$
		}
		if ((type & (1 << 0)) != 0) {
			sb.append("Object signing CA").append(StringTools.LS); //$NON-NLS-1$
		}
		return sb.toString();
	}
}
