package de.obvara.security.standard.validation;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509CertificatePath;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.isismtt.ISISMTTObjectIdentifiers;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.qualified.QCStatement;

/**
 * Tools for digital certificates.
 */
public class QCTools {
	/**
	 * OID of the X.509 certificate policies extension. Its value is read as a sequence of
	 * PolicyInformation entries.
	 */
	private static final String CERTIFICATE_POLICIES = "2.5.29.32";

	/**
	 * OID of the qcStatements extension. Its value is read as a sequence of QCStatement entries.
	 */
	private static final String QC_STATEMENTS = "1.3.6.1.5.5.7.1.3";

	/** regulatory entity (BNetzA) for qualified certificates in germany. */
	private static final Set BNETZA_PRINCIPALS = new HashSet();

	static {
		// Entries are matched by exact, case-sensitive string equality against
		// X500Principal.getName("RFC1779"). Each one must therefore be spelled exactly as that
		// method renders a name, with a space after each comma, " + " between the parts of a
		// multi-valued RDN, and an OID prefix on attribute types that have no keyword.
		BNETZA_PRINCIPALS
				.add("OID.0.2.262.1.10.7.20=1 + CN=3R-CA 1:PN, O=Regulierungsbeh\u00c8orde f\u00c8ur Telekommunikation und Post, C=DE");
		BNETZA_PRINCIPALS
				.add("OID.0.2.262.1.10.7.20=1 + CN=4R-CA 1:PN, O=Regulierungsbeh\u00c8orde f\u00c8ur Telekommunikation und Post, C=DE");
		BNETZA_PRINCIPALS
				.add("OID.0.2.262.1.10.7.20=1 + CN=5R-CA 1:PN, O=Regulierungsbeh\u00c8orde f\u00c8ur Telekommunikation und Post, C=DE");
		BNETZA_PRINCIPALS
				.add("OID.0.2.262.1.10.7.20=1 + CN=6R-Ca 1:PN, O=Regulierungsbeh\u00c8orde f\u00c8ur Telekommunikation und Post, C=DE");
		BNETZA_PRINCIPALS
				.add("OID.0.2.262.1.10.7.20=1 + CN=7R-CA 1:PN, O=Regulierungsbeh\u00c8orde f\u00c8ur Telekommunikation und Post, C=DE");
		BNETZA_PRINCIPALS
				.add("CN=8R-CA 1:PN, O=Regulierungsbeh\u00f6rde f\u00fcr Telekommunikation und Post, C=DE");
		BNETZA_PRINCIPALS
				.add("CN=9R-CA 1:PN, O=Regulierungsbeh\u00f6rde f\u00fcr Telekommunikation und Post, C=DE");
		BNETZA_PRINCIPALS
				.add("CN=10R-CA 1:PN, O=Bundesnetzagentur, C=DE");
		BNETZA_PRINCIPALS
						.add("CN=11R-CA 1:PN, O=Bundesnetzagentur, C=DE");
	}

	/**
	 * Check if certificate has ETSI qualified certificate extension with
	 * complianceStatement (indicating that the CSP claims for this certificate
	 * to be issued for natural persons only and to be of a qualified
	 * certificate)
	 * 
	 * @param certificate
	 *            certificate
	 * @return true if certificate has ETSI qualified certificate extension
	 *         indicating a qualified certificate
	 * @throws IOException
	 */
	public static boolean hasETSIQCComplianceStatement(
			IX509Certificate certificate) throws IOException {
		// A null result means the extension is absent, and the method then returns false. A
		// present value is expected to decode to a sequence.
		ASN1Sequence seq = (ASN1Sequence) CertificateTools.getExtensionValue(
				certificate, QC_STATEMENTS);
		if (seq != null) {
			// walk all qcStatements
			for (Enumeration e = seq.getObjects(); e.hasMoreElements();) {
				// The first compliance statement ends the search, so the remaining statements are
				// never examined.
				QCStatement statement = QCStatement.getInstance((ASN1Primitive) e
						.nextElement());
				if (QCStatement.id_etsi_qcs_QcCompliance
						.equals(statement.getStatementId())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * <p>
	 * Checks if a certificate holds the ISIS-MTT PROFILE policy-statement
	 * (certificate policy: accredited), which indicates that the certificate
	 * fulfills all criteria given by the signature law for the assurance of
	 * qualified electronic signatures.
	 * </p>
	 * <p>
	 * This indicates that the certificate should be treated as a qualified
	 * certificate. This certificate is typically issued by an accredited CA for
	 * natural persons only.
	 * </p>
	 * <p>
	 * The signature law of a country has to be taken into consideration as well
	 * in case of qualified electronic signatures.
	 * </p>
	 * 
	 * @param certificate
	 *            a certificate for which it shall be checked whether it holds
	 *            the ISIS-MTT PROFILE policy-statement or not.
	 * @return true if the certificate holds this policy-statement, false if it
	 *         doesn't.
	 */
	public static boolean hasISISMTTAccreditedAccreditedPolicy(
			IX509Certificate certificate) throws IOException {
		// A certificate without a policies extension is reported as not accredited, and nothing is
		// parsed.
		ASN1Sequence seq = (ASN1Sequence) CertificateTools.getExtensionValue(
				certificate, CERTIFICATE_POLICIES);
		if (seq == null) {
			return false;
		}
		if (seq != null) {
			for (Enumeration e = seq.getObjects(); e.hasMoreElements();) {
				PolicyInformation info = PolicyInformation
						.getInstance((ASN1Primitive) e.nextElement());
				ASN1ObjectIdentifier pi = info.getPolicyIdentifier();
				// Only the policy identifier is compared; policy qualifiers play no part.
				if (pi.equals(ISISMTTObjectIdentifiers.id_isismtt_cp_accredited)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Check if the subject of the certificate is one of the German regulatory
	 * authority's CAs according to the german butterfly format.
	 * 
	 * @param certificate
	 *            certificate
	 * @return true if certificate belongs to BNetzA
	 */
	public static boolean isBNETZACertificate(IX509Certificate certificate) {
		X500Principal subjectPrincipal = certificate.getSubjectX500Principal();
		if (subjectPrincipal != null) {
			// A name that differs from a listed entry only in attribute order or spelling does not
			// match.
			String principal = subjectPrincipal.getName("RFC1779");
			if (BNETZA_PRINCIPALS.contains(principal)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Check if the certificate is issued by the German regulatory authority
	 * according to the german butterfly format.
	 * 
	 * @param certificate
	 *            certificate
	 * @return true if certificate is issued by BNetzA
	 */
	public static boolean isBNETZAIssued(IX509Certificate certificate) {
		// The subject is checked as well, so one of the listed CAs counts as issued by the
		// authority whatever its issuer is.
		X500Principal subjectPrincipal = certificate.getSubjectX500Principal();
		if (subjectPrincipal != null) {
			String principal = subjectPrincipal.getName("RFC1779");
			if (BNETZA_PRINCIPALS.contains(principal)) {
				return true;
			}
		}
		// Reached only when the subject did not match.
		X500Principal issuerPrincipal = certificate.getIssuerX500Principal();
		if (issuerPrincipal != null) {
			String principal = issuerPrincipal.getName("RFC1779");
			if (BNETZA_PRINCIPALS.contains(principal)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Check if certificate path contains a certificate issued by the German
	 * regulatory authority according to the German butterfly format.
	 * 
	 * @param x509CertPath
	 *            the certificate path
	 * @return true if the certificate path contains a certificate issued by
	 *         BNetzA
	 */
	public static boolean isBNETZAIssued(IX509CertificatePath x509CertPath) {
		// A null or empty path yields false without touching getPath().
		if ((x509CertPath == null) || x509CertPath.size() == 0) {
			return false;
		}
		// Every certificate in the path is tested, end entity and root included, and the first hit
		// returns.
		Iterator it = x509CertPath.getPath().iterator();
		while (it.hasNext()) {
			IX509Certificate cert = (IX509Certificate) it.next();
			if (isBNETZAIssued(cert)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns true if the certificate has an ETSI qualified certificate
	 * extension with complianceStatement or an ISIS-MTT CertificatePolicy
	 * indicating a qualified certificate.
	 * 
	 * @param certificate
	 *            certificate
	 * @return true if the certificate has an ETSI qualified certificate
	 *         extension or an ISIS-MTT CertificatePolicy indicating a qualified
	 *         certificate
	 * @throws IOException
	 */
	public static boolean isQualificationPostulated(
			IX509Certificate certificate) throws IOException {
		// Because of the short circuit, the policies extension is parsed only when no compliance
		// statement is found. An IOException from that parse can therefore arise only in that
		// case.
		return (hasETSIQCComplianceStatement(certificate) || hasISISMTTAccreditedAccreditedPolicy(certificate));
	}

	/**
	 * Returns true if the certificate path contains a certificate with an ETSI
	 * qualified certificate extension with complianceStatement or an ISIS-MTT
	 * CertificatePolicy indicating a qualified certificate.
	 * 
	 * @param x509CertPath
	 *            the certificate path
	 * @return true if the certificate path contains a certificate with an ETSI
	 *         qualified certificate extension or an ISIS-MTT
	 *         CertificatePolicy indicating a qualified certificate
	 * @throws IOException
	 */
	public static boolean isQualificationPostulated(
			IX509CertificatePath x509CertPath) throws IOException {
		if ((x509CertPath == null) || x509CertPath.size() == 0) {
			return false;
		}
		// One certificate carrying either marker anywhere in the path is enough; it need not be
		// the end entity.
		Iterator it = x509CertPath.getPath().iterator();
		while (it.hasNext()) {
			IX509Certificate cert = (IX509Certificate) it.next();
			if (isQualificationPostulated(cert)) {
				return true;
			}

		}
		return false;
	}

}
