package de.obvara.cloudsuite.gears.conformity.api;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;

import java.io.IOException;
import java.math.BigInteger;
import java.security.cert.CertificateException;
import java.util.Enumeration;
import java.util.regex.Pattern;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.PolicyQualifierInfo;
import org.bouncycastle.asn1.x509.UserNotice;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 'X.509' Certificate model backed by a resolved {@code IX509Certificate}.
 * 
 */
public class CertificateModel {

	private static final Logger Log = LoggerFactory.getLogger(CertificateModel.class);

	/**
	 * OID of the user notice policy qualifier; qualifiers with any other id are skipped in
	 * hasPolicyAndNotice.
	 */
	private static final String id_qt_unotice = "1.3.6.1.5.5.7.2.2";

	private final IX509Certificate impl;

	/**
	 * Not derived from the certificate; only the constructor argument sets it.
	 */
	private boolean usesPseudonym;

	/**
	 * @param impl
	 *          the resolved certificate, may be {@code null}.
	 */
	public CertificateModel(IX509Certificate impl) {
		this(impl, false);
	}

	/**
	 * @param impl
	 *          the resolved certificate, may be {@code null}.
	 * @param usesPseudonym
	 *          flag to mark this certificate as containing a pseudonym.
	 */
	public CertificateModel(IX509Certificate impl, boolean usesPseudonym) {
		this.impl = impl;
		this.usesPseudonym = usesPseudonym;
	}

	public IX509Certificate getCertificate() {
		return getImpl();
	}

	protected IX509Certificate getImpl() {
		return impl;
	}

	/**
	 * Null when no certificate was resolved.
	 */
	public DistinguishedNameModel getIssuer() {
		final IX509Certificate signerCertificate = getImpl();
		if (signerCertificate == null) {
			return null;
		}

		final X500Principal issuerPrincipal = signerCertificate.getIssuerX500Principal();
		return new DistinguishedNameModel(issuerPrincipal);
	}

	/**
	 * Null when no certificate was resolved.
	 */
	public DistinguishedNameModel getSubject() {
		final IX509Certificate signerCertificate = getImpl();
		if (signerCertificate == null) {
			return null;
		}

		final X500Principal subjectPrincipal = signerCertificate.getSubjectX500Principal();
		return new DistinguishedNameModel(subjectPrincipal);
	}

	/**
	 * Evaluates whether the certificate has a matching issuer DN, either equal
	 * as principal or matched as regular expression.
	 * 
	 * @param issuerDN
	 *          The DN or pattern to compare the issuer DN in certificate against.
	 * 
	 * @return <code>true</code> if the issuer of the certificate corresponds to
	 *         {@code issuerDN}, <code>false</code> otherwise.
	 * @throws CertificateException
	 */
	public boolean hasIssuer(String issuerDN) throws CertificateException {
		final IX509Certificate signerCertificate = getImpl();
		if (signerCertificate == null) {
			return false;
		}

		// First attempt: parse issuerDN as a DN and compare the principals, which ignores
		// formatting differences. A string that is not a valid DN throws here; that is logged and
		// the regex attempt still runs.
		try {
			if (new X500Principal(issuerDN).equals(signerCertificate.getIssuerX500Principal())) {
				return true;
			}
		} catch (Exception e) {
			Log.debug(e.getMessage(), e);
		}

		// Second attempt: treat issuerDN as a regular expression that must match the whole RFC
		// 2253 name string. An invalid pattern counts as no match.
		try {
			if (!Pattern.matches(issuerDN, signerCertificate.getIssuerX500Principal().getName())) {
				return false;
			}
		} catch (Exception e) {
			Log.debug(e.getMessage(), e);
			return false;
		}

		return true;
	}

	/**
	 * Evaluates whether the certificate has the Certificate Policy {@code oid}
	 * annotated.
	 * 
	 * @param oid
	 *          The policy to look for
	 * 
	 * @return <code>true</code> if the policy {@code oid} is present,
	 *         <code>false</code> otherwise.
	 * @throws IOException
	 * @throws CertificateException
	 */
	public boolean hasPolicy(String oid) throws IOException, CertificateException {
		final IX509Certificate signerCertificate = getImpl();
		if (signerCertificate == null) {
			return false;
		}

		// An oid that is not a valid dotted OID makes ASN1ObjectIdentifier throw
		// IllegalArgumentException.
		return CertificateTools.hasPolicy(signerCertificate, new ASN1ObjectIdentifier(oid));
	}

	/**
	 * Evaluates whether the certificate has a matching Certificate Policy and
	 * (at least) one of its user notice texts matches {@code noticeRegex}.
	 * 
	 * @param oid
	 *          The policy to look for
	 * @param noticeRegex
	 *          The user notice text to compare against.
	 * @return <code>true</code> if at least one policy user notice text matches
	 *         {@code noticeRegex}, <code>false</code> otherwise.
	 * @throws IOException
	 * @throws CertificateException
	 */
	public boolean hasPolicyAndNotice(String oid, final String noticeRegex)
			throws IOException, CertificateException {

		final IX509Certificate signerCertificate = getImpl();
		if (signerCertificate == null) {
			return false;
		}

		final PolicyInformation policyInformation = CertificateTools
				.getPolicy(signerCertificate, new ASN1ObjectIdentifier(oid));

		if (policyInformation == null) {
			return false;
		}

		// A policy without qualifiers cannot carry a user notice, so the result is false.
		final ASN1Sequence derPolicyQualifiers = policyInformation.getPolicyQualifiers();
		if (derPolicyQualifiers == null) {
			return false;
		}

		// Compiled once for all qualifiers. An invalid regex throws PatternSyntaxException to the
		// caller, unlike in hasIssuer and hasSubject.
		final Pattern noticePattern = Pattern.compile(noticeRegex);

		final Enumeration en = derPolicyQualifiers.getObjects();
		while (en.hasMoreElements()) {
			final ASN1Encodable derPolicyQualifier = (ASN1Encodable) en.nextElement();
			final PolicyQualifierInfo policyQualifierInfo = PolicyQualifierInfo
					.getInstance(derPolicyQualifier);

			final String id = policyQualifierInfo.getPolicyQualifierId().getId();

			if (id_qt_unotice.equals(id)) {
				final UserNotice notice = UserNotice.getInstance(policyQualifierInfo.getQualifier());
				// Notices that have only a notice reference and no explicit text are ignored.
				if (notice.getExplicitText() != null) {
					final String text = notice.getExplicitText().getString();
					// matches() requires the whole notice text to match, not just a substring.
					if (noticePattern.matcher(text).matches()) {
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * Evaluates whether the certificate has a matching serial number.
	 * 
	 * @param serialNumber
	 *          The serial number to compare the certificate serial number
	 *          against.
	 * 
	 * @return <code>true</code> if the serial number of the certificate
	 *         corresponds to {@code serialNumber}, <code>false</code> otherwise.
	 * @throws CertificateException
	 */
	public boolean hasSerialNumber(BigInteger serialNumber) throws CertificateException {
		final IX509Certificate signerCertificate = getImpl();
		if (signerCertificate == null) {
			return false;
		}

		// A null serialNumber throws NullPointerException when a certificate is present.
		return serialNumber.equals(signerCertificate.getSerialNumber());
	}

	/**
	 * Evaluates whether the certificate has a matching subject DN, either equal
	 * as principal or matched as regular expression.
	 * 
	 * @param subjectDN
	 *          The DN or pattern to compare the subject DN in certificate against.
	 * 
	 * @return <code>true</code> if the subject DN in the certificate corresponds
	 *         to {@code subjectDN}, <code>false</code> otherwise.
	 * @throws CertificateException
	 */
	public boolean hasSubject(String subjectDN) throws CertificateException {
		final IX509Certificate signerCertificate = getImpl();
		if (signerCertificate == null) {
			return false;
		}

		// Same two-step comparison as hasIssuer: principal equality first, then a full regex match
		// on the RFC 2253 name.
		try {
			if (new X500Principal(subjectDN).equals(signerCertificate.getSubjectX500Principal())) {
				return true;
			}
		} catch (Exception e) {
			Log.debug(e.getMessage(), e);
		}

		try {
			if (!Pattern.matches(subjectDN, signerCertificate.getSubjectX500Principal().getName())) {
				return false;
			}
		} catch (Exception e) {
			Log.debug(e.getMessage(), e);
			return false;
		}

		return true;
	}

	public boolean usesPseudonym() {
		return usesPseudonym;
	}

}
