/*
 * Renders the policy constraints extension by walking its SEQUENCE of context-tagged INTEGERs. It
 * prints one named line per recognised tag.
 */
package de.obvara.security.extension.common;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.extension.CommonX509ExtensionHandler;
import de.obvara.tools.message.MessageBundle;

import java.io.IOException;
import java.security.cert.X509Extension;
import java.util.Enumeration;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.ASN1Integer;

/**
 * Handler for X509Extension with oid = 2.5.29.36
 * 
 */
public class PolicyConstraintsHandler extends CommonX509ExtensionHandler {

	private static final MessageBundle Msg = PACKAGE.Messages;

	@Override
	public String getLabel() {
		return Msg.getString("PolicyConstraintsHandler.Label");
	}

	@Override
	public String getOID() {
		return "2.5.29.36";
	}

	@Override
	public String getStringValue(X509Extension extension) throws IOException {
		// The value must decode to a SEQUENCE whose elements are tagged objects, because both this
		// cast and the one below are unchecked.
		ASN1Sequence constraintValue = (ASN1Sequence)CertificateTools
				.getExtensionValue(extension, getOID());
		if (constraintValue == null) {
			return null;
		}
		StringBuilder result = new StringBuilder();
		for (Enumeration entryEnum = constraintValue.getObjects(); entryEnum.hasMoreElements();) {
			ASN1TaggedObject entry = (ASN1TaggedObject) entryEnum.nextElement();
			// Tag 0 is requireExplicitPolicy and tag 1 is inhibitPolicyMapping. Any other tag is
			// skipped without output.
			switch (entry.getTagNo()) {
			case 0: {
				// Passing false selects implicit tagging, so the tag's content is read directly as
				// an INTEGER. For example, [0] holding 2 prints "requireExplicitPolicy: 2".
				int value = ASN1Integer.getInstance(entry, false).getValue().intValue();
				result.append("requireExplicitPolicy: ").append(value);
				result.append(System.getProperty("line.separator"));
				break;
			}
			case 1: {
				int value = ASN1Integer.getInstance(entry, false).getValue().intValue();
				result.append("inhibitPolicyMapping: ").append(value);
				result.append(System.getProperty("line.separator"));
				break;
			}
			}
		}
		return result.toString();
	}
}
