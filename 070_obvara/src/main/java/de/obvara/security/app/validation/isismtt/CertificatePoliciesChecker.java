/*
 * Reads the certificatePolicies extension of a certificate and reports its policies as additional
 * information on the validation state, then removes that extension's OID from the caller's set.
 * collectPolicies walks each PolicyInformation and turns it, or each recognized qualifier, into an
 * Info entry keyed by the policy OID. A policy gives a bare entry when it has no qualifiers, the
 * CPS string for a CPS qualifier, and the explicit text and a notice reference line for a user
 * notice. The entries are grouped in one InfoSet that is attached only when it is not empty.
 */
package de.obvara.security.app.validation.isismtt;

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

import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.x509.NoticeReference;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.PolicyQualifierInfo;
import org.bouncycastle.asn1.x509.UserNotice;

/**
 * Analyse the <code>certificatePolicies</code> extension, collects
 * oids.<br>
 * <br>
 * 
 */
public class CertificatePoliciesChecker implements ICertificateChecker {
	/**
	 * OID of the X.509 certificatePolicies extension, used both to read the extension and as the
	 * entry removed from the set.
	 */
	private static final String CERTIFICATE_POLICIES = "2.5.29.32";

	/**
	 * PKIX policy qualifier ids for a CPS pointer and a user notice; qualifiers with any other id
	 * are skipped.
	 */
	private static final String id_qt_cps = "1.3.6.1.5.5.7.2.1";
	private static final String id_qt_unotice = "1.3.6.1.5.5.7.2.2";

	private final static MessageBundle Msg = PACKAGE.Messages;

	public CertificatePoliciesChecker() {
		super();
	}

	@Override
	public void checkCertificate(IX509Certificate certificate,
			IValidationParameters parameters,
			Set set,
			VSCertificate vsCertificate) {
		// A null certificate returns before the set is touched, so the policies OID stays in it.
		if (certificate == null) {
			return;
		}
		collectPolicies(certificate, vsCertificate);
		// Runs even when the extension is absent or its read failed with an IOException, so for
		// any non-null certificate that gets this far the OID leaves the set.
		removeSupportedExtensions(set);
	}

	/**
	 * Collect the certificate policies as additional info
	 * 
	 * @param certificate
	 * @param vsCertificate
	 */
	protected void collectPolicies(IX509Certificate certificate,
			VSCertificate vsCertificate) {
		ASN1Sequence extensionValue = null;
		try {
			// The extension value is cast to a SEQUENCE; an IOException invalidates the state and
			// leaves the value null, so the method returns without adding info.
			extensionValue = (ASN1Sequence) CertificateTools.getExtensionValue(
					certificate, CERTIFICATE_POLICIES);
		} catch (IOException e) {
			vsCertificate
					.invalidate(CommonValidationMessages.ERROR_IO_EXTENSION(e,
							CERTIFICATE_POLICIES));
		}
		if (extensionValue == null) {
			return;
		}
		InfoSet infoSet = new InfoSet(Msg
				.getString("CertificatePoliciesChecker.LabelPolicies")); //$NON-NLS-1$
		for (Enumeration e = extensionValue.getObjects(); e.hasMoreElements();) {
			PolicyInformation policyInformation = PolicyInformation
					.getInstance((ASN1Primitive) e.nextElement());
			String policyIdentifier = policyInformation.getPolicyIdentifier()
					.getId();
			ASN1Sequence qualifiers = policyInformation.getPolicyQualifiers();
			if (qualifiers == null) {
				// A policy with no qualifiers yields one Info holding only its OID.
				Info info = new Info(policyIdentifier);
				infoSet.addInfo(info);
			} else {
				// Each qualifier is handled on its own, so one policy can add several entries, and
				// a policy whose qualifiers all have other ids adds none.
				for (Enumeration e2 = qualifiers.getObjects(); e2
						.hasMoreElements();) {
					PolicyQualifierInfo policyQualifierInfo = PolicyQualifierInfo
							.getInstance((ASN1Primitive) e2.nextElement());
					String id = policyQualifierInfo.getPolicyQualifierId()
							.getId();
					if (id_qt_cps.equals(id)) {
						// The CPS qualifier is cast to an IA5String, the form the PKIX profile
						// gives a CPS URI.
						DERIA5String cps = (DERIA5String) policyQualifierInfo
								.getQualifier();
						Info info = new Info(policyIdentifier, cps.getString());
						infoSet.addInfo(info);
					} else if (id_qt_unotice.equals(id)) {
						UserNotice notice = UserNotice.getInstance(policyQualifierInfo
										.getQualifier());
						// Explicit text and notice reference are checked independently, so one
						// user notice can add zero, one or two entries.
						if (notice.getExplicitText() != null) {
							String text = notice.getExplicitText().getString();
							Info info = new Info(policyIdentifier, text);
							infoSet.addInfo(info);
						}
						if (notice.getNoticeRef() != null) {
							NoticeReference ref = notice.getNoticeRef();
							// A missing organization or missing numbers become empty strings.
							// Numbers are separated by ", ", e.g. organization "X" with
							// numbers 1 and 2 gives "--> X / 1, 2".
							String org = ref.getOrganization() == null ? ""
									: ref.getOrganization().getString();
							String notices = "";
							if (ref.getNoticeNumbers() != null) {
								StringBuilder sb = new StringBuilder();
								for (Enumeration e2a = new DERSequence(ref.getNoticeNumbers())
										.getObjects(); e2a.hasMoreElements();) {
									ASN1Integer num = (ASN1Integer) e2a
											.nextElement();
									if (sb.length() > 0) {
										sb.append(", ");
									}
									sb.append(num.getValue().intValue());
								}
								notices = sb.toString();
							}
							// For example, organization "X" with no notice numbers gives "--> X /
							// ".
							StringBuilder sb = new StringBuilder();
							sb.append("--> ");
							sb.append(org);
							sb.append(" / ");
							sb.append(notices);
							Info info = new Info(policyIdentifier, sb
									.toString());
							infoSet.addInfo(info);
						}

					}
				}
			}
		}
		// When no policy produced an entry, nothing is attached to the certificate state.
		if (infoSet.size() > 0) {
			vsCertificate.addAdditionalInfoObject(infoSet);
		}
	}

	/**
	 * Remove the supported extensions from the set
	 * 
	 * @param set
	 */
	protected void removeSupportedExtensions(Set set) {
		set.remove(CERTIFICATE_POLICIES);
	}

}
