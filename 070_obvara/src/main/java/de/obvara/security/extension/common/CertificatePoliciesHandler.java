package de.obvara.security.extension.common;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.extension.CommonX509ExtensionHandler;
import de.obvara.tools.message.MessageBundle;

import java.io.IOException;
import java.security.cert.X509Extension;
import java.util.Enumeration;

import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.x509.NoticeReference;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.PolicyQualifierInfo;
import org.bouncycastle.asn1.x509.UserNotice;

public class CertificatePoliciesHandler extends CommonX509ExtensionHandler {

	private static final MessageBundle Msg = PACKAGE.Messages;

	/**
	 * Qualifier IDs in dotted form, compared as strings with each qualifier's policy qualifier ID.
	 */
	private static final String id_qt_cps = "1.3.6.1.5.5.7.2.1";
	private static final String id_qt_unotice = "1.3.6.1.5.5.7.2.2";

	public CertificatePoliciesHandler() {
		super();
	}

	@Override
	public String getLabel() {
		return Msg.getString("CertificatePoliciesHandler.Label");
	}

	@Override
	public String getOID() {
		return "2.5.29.32";
	}

	@Override
	public String getStringValue(X509Extension extension) throws IOException {
		// The extension value is used directly as the sequence of policy entries; a null value
		// returns null, which the viewer shows as an empty cell.
		ASN1Sequence policies = (ASN1Sequence) (Object) CertificateTools.getExtensionValue(extension, getOID());
		if (policies == null)
			return null;

		StringBuilder sb = new StringBuilder();

		Enumeration e = policies.getObjects();
		while (e.hasMoreElements()) {

			// Each element of the sequence is converted into PolicyInformation so that its
			// identifier and optional qualifiers can be read.
			PolicyInformation p = PolicyInformation.getInstance((ASN1Primitive) e.nextElement());
			String policy = p.getPolicyIdentifier().getId();
			if (policy != null)
				sb.append("ID: ").append(policy).append(System.getProperty("line.separator"));

			ASN1Sequence pq = p.getPolicyQualifiers();
			if (pq != null) {

				Enumeration e2 = pq.getObjects();

				while (e2.hasMoreElements()) {
					PolicyQualifierInfo qualifier = PolicyQualifierInfo.getInstance((ASN1Primitive) e2.nextElement());
					String qualifierId = qualifier.getPolicyQualifierId().getId();

					if (id_qt_cps.equals(qualifierId)) {
						// A CPS qualifier is read as an IA5 string, and its text is printed after
						// "CPS: ".
						DERIA5String cps = (DERIA5String) qualifier.getQualifier();
						sb.append("CPS: ").append(cps.getString()).append(System.getProperty("line.separator"));
					} else if (id_qt_unotice.equals(qualifierId)) {
						UserNotice un = UserNotice.getInstance(qualifier.getQualifier());
						// Explicit text and notice reference are independent, so a notice may
						// print one, both or neither of these lines.
						if (un.getExplicitText() != null) {
							String explicitText = un.getExplicitText().getString();
							sb.append("User notice: ").append(explicitText).append(System.getProperty("line.separator"));
						}
						if (un.getNoticeRef() != null) {
							NoticeReference nr = un.getNoticeRef();
							// A missing organization becomes an empty string, so the reference
							// line is still printed.
							String org = nr.getOrganization() == null ? "" : nr.getOrganization().getString();
							String noticeNumbers = "";
							if (nr.getNoticeNumbers() != null) {
								StringBuilder sbNotice = new StringBuilder();
								// The notice numbers are wrapped in a sequence only so they can be
								// walked with an Enumeration.
								Enumeration e3 = new DERSequence(nr.getNoticeNumbers()).getObjects();
								while (e3.hasMoreElements()) {
									// Numbers are separated by ", ", so notice numbers 1
									// and 2 print as "1, 2".
									if (sbNotice.length() > 0)
										sbNotice.append(", ");
									sbNotice.append(((ASN1Integer) e3.nextElement()).getValue().intValue());
								}
								noticeNumbers = sbNotice.toString();
							}
							// With organization "Org" and numbers 1 and 2 the line reads "User
							// notice ref: --> Org / 1, 2"; with no numbers nothing follows "/ ".
							StringBuilder sbRef = new StringBuilder();
							sbRef.append("--> ");
							sbRef.append(org);
							sbRef.append(" / ");
							sbRef.append(noticeNumbers);
							sb.append("User notice ref: ").append(sbRef).append(System.getProperty("line.separator"));
						}
					}
				}

			}
			// Ends each policy block with a blank line, whether or not it had qualifiers.
			sb.append(System.getProperty("line.separator"));

		}
		return sb.toString();
	}

}
