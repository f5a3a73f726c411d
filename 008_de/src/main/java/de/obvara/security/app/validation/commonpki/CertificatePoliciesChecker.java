/*
 * Reads the certificatePolicies extension and turns each policy into one or more labelled Info
 * entries. An entry holds the policy OID alone, or the OID paired with a CPS text, a user-notice
 * text or a notice-reference summary. The entries are grouped in one InfoSet, which is attached to
 * the validation result only when it holds at least one entry. checkCertificate runs
 * collectPolicies and then removes the extension OID from the unhandled set. A null certificate
 * skips both steps, and a read error invalidates the certificate.
 */
package de.obvara.security.app.validation.commonpki;

import de.obvara.security.app.validation.ICertificateChecker;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.standard.validation.CommonValidationMessages;
import de.obvara.security.standard.validation.Info;
import de.obvara.security.standard.validation.InfoSet;
import de.obvara.security.standard.validation.VSCertificate;
import de.obvara.tools.message.MessageBundle;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Set;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.x509.NoticeReference;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.PolicyQualifierInfo;
import org.bouncycastle.asn1.x509.UserNotice;

/**
 * A Checker that collects the certificate policies of a certificate as
 * additional validation info.
 * 
 */
@SuppressWarnings("deprecation")
public class CertificatePoliciesChecker implements ICertificateChecker {

	private static final String CERTIFICATE_POLICIES = "2.5.29.32";

	private static final String id_qt_cps = "1.3.6.1.5.5.7.2.1";

	private static final String id_qt_unotice = "1.3.6.1.5.5.7.2.2";

	private static final MessageBundle Msg = PACKAGE.Messages;

	public CertificatePoliciesChecker() {
		super();
	}

	@Override
	public void checkCertificate(IX509Certificate certificate,
			IValidationParameters params, Set<String> unhandledExtensionOIDs,
			VSCertificate vsCert) {

		// Returning here also skips removeSupportedExtensions, so the policies OID stays in the
		// caller's unhandled set.
		if (certificate == null) {
			return;
		}
		collectPolicies(certificate, vsCert);
		removeSupportedExtensions(unhandledExtensionOIDs);
	}

	protected void collectPolicies(IX509Certificate certificate,
			VSCertificate vsCert) {
		ASN1Sequence certPolicies = null;
		try {
			certPolicies = (ASN1Sequence) CertificateTools.getExtensionValue(
					certificate, CERTIFICATE_POLICIES);
		} catch (IOException e) {
			// Invalidation does not throw, so certPolicies stays null and the check below ends
			// collection with nothing added.
			vsCert.invalidate(CommonValidationMessages
					.ERROR_IO_EXTENSION(e, CERTIFICATE_POLICIES));
		}
		if (certPolicies == null) {
			return;
		}

		InfoSet infoSet = new InfoSet(
				Msg.getString("CertificatePoliciesChecker.LabelPolicies")); //$NON-NLS-1$
		Enumeration<?> e = certPolicies.getObjects();
		while (e.hasMoreElements()) {
			PolicyInformation policyInfo = PolicyInformation
					.getInstance((ASN1Encodable) e.nextElement());
			String oidStr = policyInfo
					.getPolicyIdentifier().getId();
			ASN1Sequence pQualifiers = policyInfo.getPolicyQualifiers();
			// A policy without qualifiers is listed by its OID alone.
			if (pQualifiers == null) {
				infoSet.addInfo(new Info(oidStr));
				continue;
			}
			// collect qualifiers (CPS, Usernotice)
			Enumeration<?> pQ = pQualifiers.getObjects();

			// If a policy has qualifiers but none with the CPS or user-notice id, it adds no
			// entry, so its OID does not appear at all.
			while (pQ.hasMoreElements()) {
				PolicyQualifierInfo pQI = PolicyQualifierInfo
						.getInstance((ASN1Encodable) pQ.nextElement());
				String qoidStr = pQI.getPolicyQualifierId().getId();
				if (id_qt_cps.equals(qoidStr)) {
					// The CPS qualifier is read as an IA5 string and paired with the policy OID.
					DERIA5String cpsStr = (DERIA5String) pQI.getQualifier();
					infoSet.addInfo(new Info(oidStr, cpsStr.getString()));
				} else if (id_qt_unotice.equals(qoidStr)) {
					UserNotice uNotice = UserNotice.getInstance(pQI
							.getQualifier());
					// One user notice can add two entries: one for the explicit text and one for
					// the notice reference.
					if (uNotice.getExplicitText() != null) {
						String uNoticeStr = uNotice.getExplicitText()
								.getString();
						infoSet.addInfo((new Info(oidStr, uNoticeStr)));
					}
					if (uNotice.getNoticeRef() != null) {
						NoticeReference nReference = uNotice.getNoticeRef();
						// A missing organization becomes an empty string, so the summary still has
						// a fixed shape.
						String org = nReference.getOrganization() == null ? "" : nReference //$NON-NLS-1$
								.getOrganization().getString();
						String nNumbersNum = ""; //$NON-NLS-1$
						if (nReference.getNoticeNumbers() != null) {
							StringBuilder nNumbers = new StringBuilder();
							for (ASN1Integer asn1Integer : nReference
									.getNoticeNumbers()) {
								// Notice numbers are separated by ", ", so 1 and 23 become
								// "1, 23".
								if (nNumbers.length() > 0) {
									nNumbers.append(", "); //$NON-NLS-1$
								}
								nNumbers.append(asn1Integer.getValue()
										.intValue());
							}
							nNumbersNum = nNumbers.toString();
						}
						// Example: organization "O" with notice numbers 1 and 23 gives "--> O / 1,
						// 23", and with no notice numbers it gives "--> O / ".
						StringBuilder infoStr = new StringBuilder();
						infoStr.append("--> ");  //$NON-NLS-1$
						infoStr.append(org);
						infoStr.append(" / "); //$NON-NLS-1$
						infoStr.append(nNumbersNum);
						infoSet.addInfo((new Info(oidStr, infoStr.toString())));
					}
				}
			}
		}
		// An empty set is not attached, so a certificate whose policies yield no entries gets no
		// extra info object.
		if (infoSet.size() > 0) {
			vsCert.addAdditionalInfoObject(infoSet);
		}
	}

	protected void removeSupportedExtensions(Set<String> unhandledExtensionOIDs) {
		// mark the supported extensions as "handled"
		unhandledExtensionOIDs.remove(CERTIFICATE_POLICIES);
	}
}
