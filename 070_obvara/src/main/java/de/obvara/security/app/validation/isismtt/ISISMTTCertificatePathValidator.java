/*
 * Validates an X.509 certificate path one certificate at a time, from the root at index 1 down to
 * the leaf at index n. For each certificate it checks the signature, the validity period,
 * revocation, chaining, CA constraints, name constraints, policies and remaining critical
 * extensions, and records a VSCertificate state. Name subtrees, accepted policies and two policy
 * counters carry state from each certificate to the next within one run. The public entry point
 * picks a validity model and may run the whole path a second time under the chain model. OCSP, CRL
 * services and extra checkers are injected through setters before validation.
 */
package de.obvara.security.app.validation.isismtt;

import de.obvara.security.app.validation.EnumValidityModel;
import de.obvara.security.app.validation.ICRLService;
import de.obvara.security.app.validation.ICertificateChecker;
import de.obvara.security.app.validation.ICertificatePathValidator;
import de.obvara.security.app.validation.IOCSPService;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.app.validation.X509SignatureValidator;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509CertificatePath;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.common.X509CertificatePath;
import de.obvara.security.extension.common.ValidityModel;
import de.obvara.security.oid.OIDTools;
import de.obvara.security.standard.validation.CommonValidationMessages;
import de.obvara.security.standard.validation.DefaultValidationState;
import de.obvara.security.standard.validation.QCTools;
import de.obvara.security.standard.validation.VSCRL;
import de.obvara.security.standard.validation.VSCertificate;
import de.obvara.security.standard.validation.VSCertificatePath;
import de.obvara.security.standard.validation.VSOCSP;
import de.obvara.security.standard.validation.ValidationMessage;
import de.obvara.security.standard.validation.ValidationState;
import de.obvara.security.standard.validation.isismtt.ISISMTTCertificatePathValidatorTools;
import de.obvara.security.validation.IVSCRL;
import de.obvara.security.validation.IVSCertificatePath;
import de.obvara.security.validation.IVSOCSP;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.digest.DigestEnvironment;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.message.MessageBundle;

import java.io.IOException;
import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERGeneralizedTime;
import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.isismtt.ISISMTTObjectIdentifiers;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralSubtree;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.NameConstraints;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.qualified.QCStatement;

public class ISISMTTCertificatePathValidator implements
		ICertificatePathValidator {

	/**
	 * An internal class to mantain the valid constraints of all subtrees
	 */
	private static class Subtrees {
		/**
		 * Constraint values per name kind, shared across one path run: permitted sets are narrowed
		 * with the tools' intersect* calls and excluded sets widened with union* calls in
		 * updateNameSubtrees, then read by checkNames for later certificates.
		 */
		private Set email;
		private Set dns;
		private Set uri;
		private Set ip;
		private Set dirName;

		Subtrees() {
			super();
			email = new HashSet();
			dns = new HashSet();
			uri = new HashSet();
			ip = new HashSet();
			dirName = new HashSet();
		}
	}

	/**
	 * Extension OID strings used both for lookups through CertificateTools and for removing
	 * handled OIDs from a certificate's critical extension set.
	 */
	protected static final String CERTIFICATE_POLICIES = "2.5.29.32"; //$NON-NLS-1$

	protected static final String POLICY_MAPPINGS = "2.5.29.33"; //$NON-NLS-1$

	protected static final String POLICY_CONSTRAINTS = "2.5.29.36"; //$NON-NLS-1$

	protected static final String BASIC_CONSTRAINTS = "2.5.29.19"; //$NON-NLS-1$

	protected static final String SUBJECT_ALTERNATIVE_NAME = "2.5.29.17"; //$NON-NLS-1$

	protected static final String NAME_CONSTRAINTS = "2.5.29.30"; //$NON-NLS-1$

	protected static final String KEY_USAGE = "2.5.29.15"; //$NON-NLS-1$

	protected static final String EXTENDED_KEY_USAGE = "2.5.29.37"; //$NON-NLS-1$

	protected static final String QC_STATEMENTS = "1.3.6.1.5.5.7.1.3"; //$NON-NLS-1$

	protected static final String AUTHORITY_INFO_ACCESS = "1.3.6.1.5.5.7.1.1"; //$NON-NLS-1$

	protected static final String OCSP_NOCHECK = "1.3.6.1.5.5.7.48.1.5"; //$NON-NLS-1$

	/**
	 * Bundle for the localized error and info texts, looked up by
	 * "ISISMTTCertificatePathValidator.*" keys.
	 */
	private static final MessageBundle Msg = PACKAGE.Messages;

	/**
	 * Shared by all instances; every format call below clones it first, because DateFormat
	 * instances are not synchronized and may be used by several validations at once.
	 */
	private static DateFormat DATE_FORMAT = DateFormat.getDateInstance();

	private IOCSPService ocspService;

	private ICRLService crlService;

	/**
	 * Checkers run in insertion order by checkCriticalExtensions; getCertificateCheckers hands out
	 * this same list, so callers can also add to or remove from it directly.
	 */
	private List certificateCheckers = new ArrayList();

	public ISISMTTCertificatePathValidator() {
		super();
	}

	public void addCertificateChecker(ICertificateChecker checker) {
		certificateCheckers.add(checker);
	}

	/**
	 * Result is always both an OCSP and a CRL state on certificateState: a null from either
	 * service becomes a state object built with -1.
	 */
	protected void basicCheckRevocationStatus(IX509Certificate certificate,
			IX509CertificatePath path, VSCertificate certificateState,
			IValidationParameters parameters) {
		IVSOCSP ocspState = checkRevocationStatusOCSP(certificate, path,
				parameters);
		if (ocspState == null)
			ocspState = new VSOCSP(-1);

		// Fall back to CRL only if OCSP gave no result. If a CRL service is
		// available, the severity of the OCSP state is lowered.
		IVSCRL crlState = null;
		// The severity downgrade casts to ValidationState, so the OCSP service must return that
		// implementation here or a ClassCastException follows. The CRL is consulted only in this
		// branch; a definite OCSP answer leaves the CRL state as the -1 object.
		if (ocspState.isUndefined() || ocspState.isUnknown()) {
			if (getCrlService() != null) {
				((ValidationState) ocspState)
						.setSeverity(IValidationState.SEVERITY_WARNING);
			}
			crlState = checkRevocationStatusCRL(certificate, path, parameters);
		}

		certificateState.setOCSPState(ocspState);
		if (crlState == null)
			crlState = new VSCRL(-1);
		certificateState.setCRLState(crlState);
	}

	/**
	 * Process all named critical extensions (through externally implemented
	 * checkers)
	 * 
	 * @param certificate
	 * @param parameters
	 * @param criticalExtensions
	 * @param certificateState
	 */
	protected void checkCriticalExtensions(IX509Certificate certificate,
			IValidationParameters parameters, Set criticalExtensions,
			VSCertificate certificateState) {
		// Each checker receives the same mutable set of still-unhandled critical OIDs;
		// validateCertificatePath reports every OID left in it afterwards, so a checker that
		// handles an extension has to remove it from the set.
		for (Iterator iter = getCertificateCheckers().iterator(); iter
				.hasNext();) {
			ICertificateChecker checker = (ICertificateChecker) iter.next();
			checker.checkCertificate(certificate, parameters,
					criticalExtensions, certificateState);
		}
	}

	/**
	 * Checks the subject DN and the subjectAltName entries of one certificate against the subtrees
	 * collected from the certificates above it. Failures only invalidate certificateState and do
	 * not stop the remaining checks.
	 */
	protected void checkNames(IX509Certificate certificate, Subtrees permitted,
			Subtrees excluded, VSCertificate certificateState) {
		X500Principal subjectPrincipal = certificate
				.getSubjectX500Principal();
		// The subject principal is re-parsed from its DER encoding so the tools can compare it as
		// an ASN.1 sequence of RDNs.
		ASN1InputStream ais = new ASN1InputStream(subjectPrincipal.getEncoded());
		ASN1Primitive someObject = null;
		try {
			someObject = ais.readObject();
			ASN1Sequence subject = (ASN1Sequence) someObject;
			if (!ISISMTTCertificatePathValidatorTools.checkPermittedDirName(
					permitted.dirName, subject)) {
				certificateState
						.invalidate(Msg
								.getString("ISISMTTCertificatePathValidator.ErrorPermittedSubtreeDirName")); //$NON-NLS-1$
			}
			if (!ISISMTTCertificatePathValidatorTools.checkExcludedDirName(
					excluded.dirName, subject)) {
				certificateState
						.invalidate(Msg
								.getString("ISISMTTCertificatePathValidator.ErrorPermittedSubtreeDirName")); //$NON-NLS-1$
			}
		} catch (IOException ex) {
			certificateState
					.invalidate(CommonValidationMessages.ERROR_IO(ex));
		}
		ASN1Primitive altName = null;
		try {
			// Returns null when the certificate has no subjectAltName, in which case only the DN
			// was checked.
			altName = CertificateTools.getExtensionValue(certificate,
					SUBJECT_ALTERNATIVE_NAME);
			if (altName != null) {
				ASN1Sequence seq = (ASN1Sequence) altName;
				for (int j = 0; j < seq.size(); j++) {
					ASN1TaggedObject o = (ASN1TaggedObject) seq
							.getObjectAt(j);
					// Switches on the GeneralName tag: 1 is an email, 2 a DNS name, 6 a URI and 7
					// an IP address. Any other tag, including directory names, is not checked
					// against the subtrees.
					switch (o.getTagNo()) {
					case 1: {
						String email = DERIA5String.getInstance(o, true)
								.getString();
						if (!ISISMTTCertificatePathValidatorTools
								.checkPermittedEmail(permitted.email, email)) {
							certificateState
									.invalidate(Msg
											.getString("ISISMTTCertificatePathValidator.ErrorPermittedSubtreeEMail")); //$NON-NLS-1$
						}
						if (!ISISMTTCertificatePathValidatorTools
								.checkExcludedEmail(excluded.email, email)) {
							certificateState
									.invalidate(Msg
											.getString("ISISMTTCertificatePathValidator.ErrorPermittedSubtreeEMail")); //$NON-NLS-1$
						}
						break;
					}
					case 2: {
						String dns = DERIA5String.getInstance(o, true)
								.getString();
						if (!ISISMTTCertificatePathValidatorTools
								.checkPermittedDNS(permitted.dns, dns)) {
							certificateState
									.invalidate(Msg
											.getString("ISISMTTCertificatePathValidator.ErrorPermittedSubtreeDNS")); //$NON-NLS-1$
						}
						if (!ISISMTTCertificatePathValidatorTools
								.checkExcludedDNS(excluded.dns, dns)) {
							certificateState
									.invalidate(Msg
											.getString("ISISMTTCertificatePathValidator.ErrorPermittedSubtreeDNS")); //$NON-NLS-1$
						}
						break;
					}
					case 6: {
						String uri = DERIA5String.getInstance(o, true)
								.getString();
						if (!ISISMTTCertificatePathValidatorTools
								.checkPermittedURI(permitted.uri, uri)) {
							certificateState
									.invalidate(Msg
											.getString("ISISMTTCertificatePathValidator.ErrorPermittedSubtreeURI")); //$NON-NLS-1$
						}
						if (!ISISMTTCertificatePathValidatorTools
								.checkExcludedURI(excluded.uri, uri)) {
							certificateState
									.invalidate(Msg
											.getString("ISISMTTCertificatePathValidator.ErrorPermittedSubtreeURI")); //$NON-NLS-1$
						}
						break;
					}
					case 7: {
						// IP entries are compared as raw octets, with no string form.
						byte[] ip = ASN1OctetString.getInstance(o, true)
								.getOctets();
						if (!ISISMTTCertificatePathValidatorTools
								.checkPermittedIP(permitted.ip, ip)) {
							certificateState
									.invalidate(Msg
											.getString("ISISMTTCertificatePathValidator.ErrorPermittedSubtreeIP")); //$NON-NLS-1$
						}
						if (!ISISMTTCertificatePathValidatorTools
								.checkExcludedIP(excluded.ip, ip)) {
							certificateState
									.invalidate(Msg
											.getString("ISISMTTCertificatePathValidator.ErrorPermittedSubtreeIP")); //$NON-NLS-1$
						}
						break;
					}
					}
				}
			}
		} catch (IOException e) {
			certificateState
					.invalidate(CommonValidationMessages.ERROR_IO_EXTENSION(
							e, SUBJECT_ALTERNATIVE_NAME));
		}

	}

	/**
	 * Self-signed certificates and those carrying the OCSP no-check extension, critical or not,
	 * get neither an OCSP nor a CRL state set here.
	 */
	protected void checkRevocationStatus(IX509Certificate certificate,
			IX509CertificatePath path, IValidationParameters parameters,
			VSCertificate certificateState) {

		// check if certificate is self signed, do not check for self-signed
		// certificates.
		if (CertificateTools.isSelfSigned(certificate))
			return;
		if (certificate.getExtensionValue(OCSP_NOCHECK) != null)
			return;

		// check all other certificates, no checks about OCSP/CRL
		// availability
		basicCheckRevocationStatus(certificate, path, certificateState,
				parameters);
	}

	/**
	 * Null means no CRL service is configured, not that the certificate is unrevoked.
	 */
	protected IVSCRL checkRevocationStatusCRL(IX509Certificate certificate,
			IX509CertificatePath path, IValidationParameters parameters) {
		if (getCrlService() == null)
			return null;
		return getCrlService().validateCertificate(certificate, path,
				parameters);
	}

	/**
	 * Null means no OCSP service is configured; basicCheckRevocationStatus turns it into a -1
	 * state.
	 */
	protected IVSOCSP checkRevocationStatusOCSP(IX509Certificate certificate,
			IX509CertificatePath path, IValidationParameters parameters) {
		if (getOcspService() == null)
			return null;
		return getOcspService().validateCertificate(certificate, path,
				parameters);
	}

	/**
	 * Null when the certificate has no basic constraints extension; decoding errors propagate as
	 * IOException.
	 */
	protected BasicConstraints getBasicConstraints(IX509Certificate certificate)
			throws IOException {
		ASN1Primitive obj = CertificateTools.getExtensionValue(certificate,
				BASIC_CONSTRAINTS);
		if (obj == null)
			return null;
		return BasicConstraints.getInstance(obj);
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List getCertificateCheckers() {
		return certificateCheckers;
	}

	public ICRLService getCrlService() {
		return crlService;
	}

	/**
	 * Used by the chain model to get the moment a child certificate was issued. It prefers the
	 * ISIS-MTT dateOfCertGen extension and falls back to notBefore when that is absent.
	 */
	protected Date getDateOfIssue(IX509Certificate certificate)
			throws IOException {
		ASN1Primitive idate = CertificateTools.getExtensionValue(certificate,
				ISISMTTObjectIdentifiers.id_isismtt_at_dateOfCertGen.getId());
		ASN1GeneralizedTime date = ASN1GeneralizedTime.getInstance(idate);
		if (date != null) {
			try {
				return date.getDate();
			} catch (ParseException e) {
				// The ParseException is wrapped so the caller's single IOException handler also
				// covers a malformed time value.
				IOException e2 = new IOException();
				e2.initCause(e);
				throw e2;
			}
		}
		return certificate.getNotBefore();
	}

	/**
	 * Hashes the certificate's to-be-signed part with the digest implied by its signature
	 * algorithm name. For example, an algorithm whose name yields a digest name has that digest
	 * created through DigestEnvironment. If no digest name can be derived,
	 * NoSuchAlgorithmException carries the algorithm name.
	 */
	public IDigest getDigest(IX509Certificate certificate)
			throws NoSuchAlgorithmException, CertificateEncodingException {
		String digestAlgoName;
		digestAlgoName = OIDTools.deriveDigestName(certificate.getSigAlgName());
		if (digestAlgoName == null)
			throw new NoSuchAlgorithmException(certificate.getSigAlgName());
		return DigestEnvironment.get().createDigester(digestAlgoName)
				.digest(certificate.getCertificateInfo());
	}

	/**
	 * Collects the certificate policy OIDs and also the QC statement IDs into one set, so QC
	 * statements take part in policy matching like ordinary policies. With neither extension
	 * present the set is empty, which isAnyPolicy treats as "any policy".
	 */
	protected Set getExplicitPolicies(IX509Certificate certificate)
			throws IOException {
		Set result = new HashSet();
		ASN1Sequence extCerPolicies = (ASN1Sequence) CertificateTools
				.getExtensionValue(certificate, CERTIFICATE_POLICIES);
		if (extCerPolicies != null) {
			for (Enumeration it = extCerPolicies.getObjects(); it
					.hasMoreElements();) {
				PolicyInformation pi = PolicyInformation
						.getInstance(it.nextElement());
				result.add(pi.getPolicyIdentifier().getId());
			}
		}
		ASN1Sequence qcStatement = (ASN1Sequence) CertificateTools
				.getExtensionValue(certificate, QC_STATEMENTS);
		if (qcStatement != null) {
			for (Enumeration it = qcStatement.getObjects(); it.hasMoreElements();) {
				QCStatement qcs = QCStatement.getInstance(it.nextElement());
				result.add(qcs.getStatementId().getId());
			}
		}

		return result;
	}

	/**
	 * Maps issuer-domain policies to subject-domain policies. For a mapping pair (A, B) and
	 * policies {A}, the result is {B}; pairs whose issuer policy is not in policies are dropped.
	 * An empty policies set therefore always yields an empty result.
	 */
	protected Set getMappedPolicies(IX509Certificate certificate, Set policies)
			throws IOException {
		Set result = new HashSet();
		ASN1Sequence seq = (ASN1Sequence) CertificateTools.getExtensionValue(
				certificate, POLICY_MAPPINGS);
		if (seq != null) {
			Enumeration en = seq.getObjects();
			while (en.hasMoreElements()) {
				// Each mapping entry is read positionally: element 0 is the issuer-domain policy
				// and element 1 the subject-domain policy.
				ASN1Sequence policy = (ASN1Sequence) en.nextElement();
				ASN1ObjectIdentifier issuerPolicy = (ASN1ObjectIdentifier) policy
						.getObjectAt(0);
				ASN1ObjectIdentifier subjectPolicy = (ASN1ObjectIdentifier) policy
						.getObjectAt(1);
				String sPolicy = subjectPolicy.getId();
				String iPolicy = issuerPolicy.getId();
				if (policies.contains(iPolicy)) {
					result.add(sPolicy);
				}
			}
		}
		return result;
	}

	public IOCSPService getOcspService() {
		return ocspService;
	}

	/**
	 * Builds the path prefix from the root down to and including certificate, used as revocation
	 * context. For [root, ca, leaf] and certificate ca this gives [root, ca]. A certificate not
	 * found by equals gives a one-element path holding just that certificate.
	 */
	protected IX509CertificatePath getPathSegment(
			IX509Certificate certificate, IX509CertificatePath path) {
		List certs = new ArrayList();
		boolean found = false;
		for (int i = 1; i <= path.size(); i++) {
			IX509Certificate tmp = path.getCertificate(i);
			certs.add(tmp);
			if (tmp.equals(certificate)) {
				found = true;
				break;
			}
		}
		if (!found) {
			certs = new ArrayList();
			certs.add(certificate);
		}
		return new X509CertificatePath(certs);
	}

	/**
	 * Policy-set intersection where null or empty means "any policy". If both are any, it returns
	 * a new empty set, which again reads as any. If one is any, it returns the other set itself,
	 * not a copy. Otherwise {A,B} and {B,C} give {B}. Callers test isEmpty right after a call to
	 * detect that two concrete sets did not overlap.
	 */
	protected Set intersection(Set set1, Set set2) {
		if (isAnyPolicy(set1)) {
			if (isAnyPolicy(set2))
				return new HashSet();
			return set2;
		} else if (isAnyPolicy(set2)) {
			return set1;
		}
		Set result = new HashSet();
		for (Iterator i = set1.iterator(); i.hasNext();) {
			String oid = (String) i.next();
			if (set2.contains(oid))
				result.add(oid);
		}
		for (Iterator i = set2.iterator(); i.hasNext();) {
			String oid = (String) i.next();
			if (set1.contains(oid))
				result.add(oid);
		}

		return result;
	}

	/**
	 * The single rule for "any policy" used by intersection, union and the policy checks: null or
	 * empty.
	 */
	protected boolean isAnyPolicy(Set set) {
		return set == null || set.isEmpty();
	}

	/**
	 * check if a chain model is supposed to be applicable. A chain model is
	 * possible for QC relevant certificates.
	 * 
	 * @param path
	 * @return
	 */
	protected boolean isChainModelApplicable(IX509CertificatePath path) {
		// Decides whether the fallback to the chain model may run: true when QCTools reports a
		// postulated qualification or isBNETZAIssued for the path. A read error counts as not
		// applicable.
		try {
			if (QCTools.isQualificationPostulated(path)) {
				return true;
			}
			return QCTools.isBNETZAIssued(path);
		} catch (IOException e) {
			// not applicable...
			return false;
		}
	}

	/**
	 * Always false in this class; being protected and non-final, it can be overridden.
	 */
	protected boolean isChainModelApplicableRevoc(IVSCertificatePath result) {
		return false;
	}

	/**
	 * Answers whether certificate may act as an issuer of certificates. Only public-key
	 * certificates qualify, and key usage is enforced only when marked critical. A critical key
	 * usage that cannot be read counts as a refusal.
	 */
	protected boolean maySignCert(IX509Certificate certificate) {
		if (!(certificate instanceof IX509PublicKeyCertificate))
			return false;
		if (!CertificateTools.isCriticalExtension(certificate, KEY_USAGE))
			return true;
		ASN1Primitive obj = null;
		try {
			obj = CertificateTools.getExtensionValue(certificate, KEY_USAGE);
		} catch (IOException e) {
			return false;
		}
		if (obj == null)
			return false;
		ASN1BitString ku = ASN1BitString.getInstance(obj);
		// True only if the keyCertSign bit is set in the key usage bit string.
		return (ku.intValue() & KeyUsage.keyCertSign) != 0;
	}

	public void setCrlService(ICRLService crlService) {
		this.crlService = crlService;
	}

	public void setOcspService(IOCSPService ocspService) {
		this.ocspService = ocspService;
	}

	/**
	 * Policy-set union with the same "any" rule as intersection. If either side is null or empty,
	 * the other side is returned as is, so union({}, {A}) gives {A}, not "any".
	 */
	protected Set union(Set set1, Set set2) {
		if (isAnyPolicy(set1)) {
			if (isAnyPolicy(set2))
				return new HashSet();
			return set2;
		} else if (isAnyPolicy(set2)) {
			return set1;
		}
		Set result = new HashSet();
		result.addAll(set1);
		result.addAll(set2);
		return result;
	}

	/**
	 * Applies a certificate's own name constraints to the running subtrees, so they affect only
	 * the certificates below it. It must therefore run after checkNames for the same certificate.
	 * Only tags 1, 2, 4, 6 and 7 are used; other tags are skipped.
	 */
	protected void updateNameSubtrees(IX509Certificate certificate,
			Subtrees permitted, Subtrees excluded) throws IOException {
		ASN1Primitive obj = CertificateTools.getExtensionValue(certificate,
				NAME_CONSTRAINTS);
		if (obj != null) {
			NameConstraints nc = NameConstraints.getInstance(obj);
			// The subtree array is wrapped in a DERSequence only to iterate it with an
			// Enumeration; a missing part leaves the matching sets unchanged.
			ASN1Sequence permittedSubTrees = nc.getPermittedSubtrees() == null ? null : new DERSequence(nc.getPermittedSubtrees());
			if (permittedSubTrees != null) {
				for (Enumeration en = permittedSubTrees.getObjects(); en
						.hasMoreElements();) {
					GeneralSubtree subtree = GeneralSubtree.getInstance(en
							.nextElement());
					GeneralName name = subtree.getBase();
					// Permitted constraints accumulate by intersection, so each CA can only narrow
					// what its issuers allowed.
					switch (name.getTagNo()) {
					case 1: {
						permitted.email = ISISMTTCertificatePathValidatorTools
								.intersectEmail(permitted.email, DERIA5String
										.getInstance(name.getName())
										.getString());
						break;
					}
					case 2: {
						permitted.dns = ISISMTTCertificatePathValidatorTools
								.intersectDNS(permitted.dns, DERIA5String
										.getInstance(name.getName())
										.getString());
						break;
					}
					case 4: {
						permitted.dirName = ISISMTTCertificatePathValidatorTools
								.intersectDirName(permitted.dirName,
										(ASN1Sequence) name.getName());
						break;
					}
					case 6: {
						permitted.uri = ISISMTTCertificatePathValidatorTools
								.intersectURI(permitted.uri, DERIA5String
										.getInstance(name.getName())
										.getString());
						break;
					}
					case 7: {
						permitted.ip = ISISMTTCertificatePathValidatorTools
								.intersectIP(permitted.ip, ASN1OctetString
										.getInstance(name.getName()).getOctets());
						break;
					}
					}
				}
			}
			// Excluded constraints accumulate by union, so exclusions from every CA above remain
			// in force.
			ASN1Sequence excludedSubTrees = nc.getExcludedSubtrees() == null ? null : new DERSequence(nc.getExcludedSubtrees());
			if (excludedSubTrees != null) {
				for (Enumeration en = excludedSubTrees.getObjects(); en
						.hasMoreElements();) {
					GeneralSubtree subtree = GeneralSubtree.getInstance(en
							.nextElement());
					GeneralName name = subtree.getBase();
					switch (name.getTagNo()) {
					case 1: {
						excluded.email = ISISMTTCertificatePathValidatorTools
								.unionEmail(excluded.email, DERIA5String
										.getInstance(name.getName())
										.getString());
						break;
					}
					case 2: {
						excluded.dns = ISISMTTCertificatePathValidatorTools
								.unionDNS(excluded.dns, DERIA5String
										.getInstance(name.getName())
										.getString());
						break;
					}
					case 4: {
						excluded.dirName = ISISMTTCertificatePathValidatorTools
								.unionDirName(excluded.dirName,
										(ASN1Sequence) name.getName());
						break;
					}
					case 6: {
						excluded.uri = ISISMTTCertificatePathValidatorTools
								.unionURI(excluded.uri, DERIA5String
										.getInstance(name.getName())
										.getString());
						break;
					}
					case 7: {
						excluded.ip = ISISMTTCertificatePathValidatorTools
								.unionIP(excluded.ip, ASN1OctetString
										.getInstance(name.getName()).getOctets());
						break;
					}
					}
				}
			}
		}
	}

	/**
	 * check the certificate path as specified by RFC5280.
	 * 
	 * @see de.obvara.security.app.validation.ICertificatePathValidator#validateCertificatePath(de.obvara.security.certificate.IX509CertificatePath,
	 *      de.obvara.security.app.validation.IValidationParameters)
	 */
	@Override
	public IVSCertificatePath validateCertificatePath(
			IX509CertificatePath path, IValidationParameters parameters) {
		// Chooses the validity model: an explicit model extension on the leaf wins, otherwise the
		// model from the parameters is used. An unreadable model extension makes the whole path
		// invalid without any per-certificate checks.
		EnumValidityModel validityModel = null;
		IX509Certificate leafCertificate = path.getLeafCertificate();
		try {
			ValidityModel vm = CertificateTools.getValidityModel(leafCertificate);
			if (vm != null)
				validityModel = EnumValidityModel.lookupItem(vm.getId());
		} catch (IOException e) {
			VSCertificatePath result = new VSCertificatePath(path);
			result
					.invalidate(CommonValidationMessages.ERROR_IO_EXTENSION(
							e, "1.3.6.1.4.1.8301.3.5")); //$NON-NLS-1$
			return result;
		}
		// Also taken when the leaf's model ID does not resolve to an EnumValidityModel item.
		if (validityModel == null) {
			validityModel = parameters.getValidityModel();
		}

		// CHAIN, HYBRID and SHELL run once. HYBRID_FALLBACK runs HYBRID first and then CHAIN;
		// SHELL_FALLBACK runs SHELL first and then CHAIN.
		EnumValidityModel firstModel = null;
		EnumValidityModel secondModel = null;
		if (validityModel == EnumValidityModel.CHAIN
				|| validityModel == EnumValidityModel.HYBRID
				|| validityModel == EnumValidityModel.SHELL) {
			firstModel = validityModel;
		} else if (validityModel == EnumValidityModel.HYBRID_FALLBACK) {
			firstModel = EnumValidityModel.HYBRID;
			secondModel = EnumValidityModel.CHAIN;
		} else if (validityModel == EnumValidityModel.SHELL_FALLBACK) {
			firstModel = EnumValidityModel.SHELL;
			secondModel = EnumValidityModel.CHAIN;
		}
		// Only the CHAIN model changes the per-certificate check date. HYBRID and SHELL both run
		// with useChainModel false, so their passes behave the same way here.
		VSCertificatePath result = validateCertificatePath(path, parameters,
				firstModel == EnumValidityModel.CHAIN);
		result.setValidationModel(firstModel.getLabel());
		// The second pass runs only when the first result is invalid and the path qualifies for
		// the chain model. Its result fully replaces the first, including the model label.
		if (secondModel != null && result.isInvalid()
				&& isChainModelApplicable(path)) {
			result = validateCertificatePath(path, parameters,
					secondModel == EnumValidityModel.CHAIN);
			result.setValidationModel(secondModel.getLabel());
		}
		return result;
	}

	/**
	 * Runs every check for each certificate in path order, with index 1 the root and n the leaf,
	 * and returns one state per certificate. Unlike the two-argument overload, it takes the
	 * chain-model choice directly from the caller.
	 */
	public VSCertificatePath validateCertificatePath(
			IX509CertificatePath path, IValidationParameters parameters,
			boolean useChainModel) {
		VSCertificatePath result = new VSCertificatePath(path, 0);
		int n = path.size();

		Subtrees permitted = new Subtrees();
		Subtrees excluded = new Subtrees();
		Set acceptedPolicies = new HashSet();
		// Both counters start past the last index, so the checks guarded by "counter > i" are
		// active for every certificate until a policy constraints extension lowers them.
		int explicitPolicyPathLen = n + 1;
		int inhibitMappingPathLen = n + 1;

		// Once a certificate fails, every later one is added with a -1 state without being
		// checked. The result still holds exactly n certificate states, in path order.
		boolean alive = true;
		for (int i = 1; i <= n; i++) {
			IX509Certificate certificate = path.getCertificate(i);
			if (!alive) {
				result.addCertificateState(new VSCertificate(certificate, -1));
			} else {
				VSCertificate certificateState = new VSCertificate(certificate,
						0);

				// == check basic signature validation (section 6.1, a)
				// determine certificate of issuer
				IX509PublicKeyCertificate issuerCertificate = null;
				// The issuer is always the previous certificate in the path; the cast fails if
				// that certificate is not a public-key certificate.
				if (i > 1) {
					issuerCertificate = (IX509PublicKeyCertificate) path
							.getCertificate(i - 1);
				} else {
					// we are checking the Root-CA
					if (CertificateTools.isSelfSigned(certificate)) {
						// A self-signed root is verified against its own key. A root that is not
						// self-signed has no issuer here, so its signature, revocation and
						// chaining checks are skipped.
						issuerCertificate = (IX509PublicKeyCertificate) certificate;
					}
				}
				if (issuerCertificate != null) {
					verifySignature(certificate, issuerCertificate,
							certificateState);
					if (certificateState.isInvalid()) {
						result.addCertificateState(certificateState);
						alive = false;
						continue;
					}
				}

				// A per-certificate copy keeps the chain-model date change from leaking into the
				// next certificate or back to the caller.
				ValidationParameters currentParameters = ValidationParameters
						.copy(parameters);

				// == chain model: test against the date of issue of the next
				// certificate in the path
				if (useChainModel && i < n) {
					IX509Certificate nextCertificate = path.getCertificate(i + 1);
					Date dateOfIssue = null;
					try {
						dateOfIssue = getDateOfIssue(nextCertificate);
						currentParameters.setDateToTest(dateOfIssue);
					} catch (IOException e) {
						certificateState
								.invalidate(CommonValidationMessages
										.ERROR_IO(e));
						result.addCertificateState(certificateState);
						alive = false;
						continue;
					}
				}

				// == check validity date (section 4.1.2.5)
				Date validationDate = currentParameters.getDateToTest();
				certificateState.setReferenceDate(validationDate);
				DefaultValidationState vsDate = new DefaultValidationState();
				// Both bounds are inclusive: a date equal to notBefore or notAfter falls into the
				// valid branch.
				if (validationDate.before(certificate.getNotBefore())) {
					vsDate
							.invalidate(Msg
									.getString(
											"ISISMTTCertificatePathValidator.ErrorCertificateNotYetValid", ((DateFormat) DATE_FORMAT.clone()).format(validationDate))); //$NON-NLS-1$
				} else if (validationDate.after(certificate.getNotAfter())) {
					vsDate
							.invalidate(Msg
									.getString(
											"ISISMTTCertificatePathValidator.ErrorCertificateExpired", ((DateFormat) DATE_FORMAT.clone()).format(validationDate))); //$NON-NLS-1$
				} else {
					vsDate.increaseState(IValidationState.STATE_VALID);
					vsDate
							.addMessage(ValidationMessage
									.createInfo(Msg
											.getString(
													"ISISMTTCertificatePathValidator.InfoTimeCheckSuccesful", ((DateFormat) DATE_FORMAT.clone()).format(validationDate)))); //$NON-NLS-1$
				}
				certificateState.setValidityPeriodState(vsDate);
				// Relies on the period state just stored making certificateState report invalid.
				if (certificateState.isInvalid()) {
					result.addCertificateState(certificateState);
					alive = false;
					continue;
				}

				// == check revocation (OCSP/CRL) (section 6.1, b)
				if (issuerCertificate != null) {
					// Revocation is checked against the path segment ending at this certificate
					// and at this certificate's test date. It does not stop the loop by itself;
					// only an invalid state at the next check does.
					checkRevocationStatus(certificate,
							getPathSegment(certificate, path),
							currentParameters, certificateState);
				}

				// == check issuer_x = subject_x-1 (section 6.1, c)
				if (issuerCertificate != null) {
					if (!issuerCertificate.getSubjectX500Principal().equals(
							certificate.getIssuerX500Principal())) {
						certificateState
								.invalidate(Msg
										.getString("ISISMTTCertificatePathValidator.ErrorNotCorrectlyChained")); //$NON-NLS-1$
					}
				}
				if (certificateState.isInvalid()) {
					result.addCertificateState(certificateState);
					alive = false;
					continue;
				}

				// == CA checks for all but the leaf certificate
				if (i < n) {
					BasicConstraints basicConstraints = null;
					try {
						basicConstraints = getBasicConstraints(certificate);
					} catch (IOException e) {
						certificateState
								.invalidate(CommonValidationMessages
										.ERROR_IO_EXTENSION(e,
												BASIC_CONSTRAINTS));
					}

					// == check basic constraints (section 6.1, k)
					if (basicConstraints != null) {
						if (!basicConstraints.isCA()) {
							certificateState
									.invalidate(Msg
											.getString("ISISMTTCertificatePathValidator.ErrorCAFlagMissing")); //$NON-NLS-1$
						}

						// check path length (section 6.1, n)
						BigInteger bigPathLenConstraint = basicConstraints
								.getPathLenConstraint();
						if (bigPathLenConstraint != null) {
							int pathLenConstraint = bigPathLenConstraint
									.intValue();
							// n-1-i counts the intermediate certificates below this one, not
							// counting the leaf. With n = 4 and a root (i = 1) whose pathLen is 1,
							// 4-1-1 = 2 > 1 makes the root invalid. Without a basic constraints
							// extension neither the CA flag nor the length is checked.
							if (n - 1 - i > pathLenConstraint) {
								certificateState
										.invalidate(Msg
												.getString("ISISMTTCertificatePathValidator.ErrorFollowingPathTooLong")); //$NON-NLS-1$
							}
						}
					}

					// check if keyUsage is allowed to sign Certs
					if (!maySignCert(certificate)) {
						certificateState
								.invalidate(Msg
										.getString("ISISMTTCertificatePathValidator.ErrorCertificateMustNotSignCerts")); //$NON-NLS-1$
					}
				}
				if (certificateState.isInvalid()) {
					result.addCertificateState(certificateState);
					alive = false;
					continue;
				}

				// check subject/SAN names against name constraints
				// (section 6.1, h)
				if (certificate instanceof IX509PublicKeyCertificate) {
					checkNames(certificate, permitted, excluded,
							certificateState);
				}
				// update name constraints (section 6.1, l)
				try {
					updateNameSubtrees(certificate, permitted, excluded);
				} catch (IOException e) {
					certificateState.invalidate(CommonValidationMessages
							.ERROR_IO(e));
				}
				if (certificateState.isInvalid()) {
					result.addCertificateState(certificateState);
					alive = false;
					continue;
				}

				// == validate policies (section 6.1, j)
				Set currentExplicitPolicies = null;
				try {
					currentExplicitPolicies = getExplicitPolicies(certificate);
				} catch (IOException e) {
					certificateState.invalidate(CommonValidationMessages
							.ERROR_IO(e));
				}
				// Requires overlap with the caller's initial policies while the explicit-policy
				// counter is above i. An empty initial set disables the check.
				if (explicitPolicyPathLen > i) {
					if (!isAnyPolicy(currentParameters.getInitialPolicies())) {
						Set incoming = intersection(currentExplicitPolicies,
								currentParameters.getInitialPolicies());
						if (incoming.isEmpty()) {
							certificateState
									.invalidate(Msg
											.getString("ISISMTTCertificatePathValidator.ErrorInvalidPolicies")); //$NON-NLS-1$
						}
					}
				}
				// Mappings are first evaluated against the policies accepted from the certificates
				// above. Because acceptedPolicies starts empty, the root can never produce a
				// mapping here.
				Set currentMappedPolicies = new HashSet();
				try {
					currentMappedPolicies = getMappedPolicies(certificate,
							acceptedPolicies);
				} catch (IOException e) {
					certificateState.invalidate(CommonValidationMessages
							.ERROR_IO(e));
				}
				// While the inhibit-mapping counter is above i, any mapping that hits an accepted
				// policy invalidates the certificate.
				if (inhibitMappingPathLen > i) {
					if (!currentMappedPolicies.isEmpty()) {
						certificateState
								.invalidate(Msg
										.getString("ISISMTTCertificatePathValidator.ErrorInvalidPolicyMapping")); //$NON-NLS-1$
					}
				}
				// If nothing has been accepted yet (as at the root), validPolicies is this
				// certificate's own set. If the certificate has no policies, it is the accepted
				// set.
				Set validPolicies = intersection(currentExplicitPolicies,
						acceptedPolicies);
				// A critical policies extension must overlap the policies accepted so far, unless
				// those are still "any".
				if (CertificateTools.isCriticalExtension(certificate,
						CERTIFICATE_POLICIES)) {
					// do not allow any policy
					if (!isAnyPolicy(acceptedPolicies) && validPolicies.isEmpty()) {
						certificateState
								.invalidate(Msg
										.getString("ISISMTTCertificatePathValidator.ErrorInvalidPolicies")); //$NON-NLS-1$
					}
				}
				try {
					currentMappedPolicies = getMappedPolicies(certificate,
							validPolicies);
				} catch (IOException e) {
					certificateState.invalidate(CommonValidationMessages
							.ERROR_IO(e));
				}
				// Example: with initial {P} and a root carrying {P, Q}, validPolicies is {P, Q},
				// no mapping applies, acceptedPolicies becomes {P, Q}, and its intersection with
				// {P} is {P}, so the root passes.
				acceptedPolicies = union(currentMappedPolicies, validPolicies);
				Set intersection = intersection(currentParameters
						.getInitialPolicies(), acceptedPolicies);
				if (!isAnyPolicy(currentParameters.getInitialPolicies())
						&& intersection.isEmpty()) {
					certificateState
							.invalidate(Msg
									.getString("ISISMTTCertificatePathValidator.ErrorInvalidPolicies")); //$NON-NLS-1$
				}
				if (certificateState.isInvalid()) {
					result.addCertificateState(certificateState);
					alive = false;
					continue;
				}

				// == process policy constraints
				// policy constraints are updated as last step (section 6.1, l)
				ASN1Sequence policyConstraints = null;
				try {
					policyConstraints = (ASN1Sequence) CertificateTools
							.getExtensionValue(certificate, POLICY_CONSTRAINTS);
				} catch (IOException e) {
					certificateState.invalidate(CommonValidationMessages
							.ERROR_IO_EXTENSION(e, POLICY_CONSTRAINTS));
				}
				// Policy constraints are applied last, so they take effect only from the next
				// certificate on.
				if (policyConstraints != null) {
					for (Enumeration e = policyConstraints.getObjects(); e
							.hasMoreElements();) {
						ASN1TaggedObject constraint = (ASN1TaggedObject) e
								.nextElement();
						// Tag 0 lowers the explicit-policy counter and tag 1 the inhibit-mapping
						// counter, each to i + skipCerts at most. For example, tag 0 with value 0
						// on the root sets the counter to 1, so the initial-policy check is
						// skipped for every later certificate. The min keeps a counter from being
						// raised again.
						switch (constraint.getTagNo()) {
						case 0: {
							int skipAfterCerts = ASN1Integer.getInstance(
									constraint).getValue().intValue();
							explicitPolicyPathLen = Math.min(skipAfterCerts
									+ i, explicitPolicyPathLen);
							break;
						}
						case 1: {
							int skipAfterCerts = ASN1Integer.getInstance(
									constraint).getValue().intValue();
							inhibitMappingPathLen = Math.min(skipAfterCerts
									+ i, inhibitMappingPathLen);
							break;
						}
						}
					}
				}
				if (certificateState.isInvalid()) {
					result.addCertificateState(certificateState);
					alive = false;
					continue;
				}

				// == collect the critical extensions not handled above
				Set recognizedCriticalExtensions = new HashSet();
				if (certificate.getCriticalExtensionOIDs() != null) {
					// note: OIDs are unique, we therefore use a HashSet
					recognizedCriticalExtensions.addAll(certificate
							.getCriticalExtensionOIDs());
				}
				recognizedCriticalExtensions.remove(KEY_USAGE);
				recognizedCriticalExtensions.remove(EXTENDED_KEY_USAGE);
				recognizedCriticalExtensions.remove(CERTIFICATE_POLICIES);
				recognizedCriticalExtensions.remove(POLICY_MAPPINGS);
				recognizedCriticalExtensions.remove(POLICY_CONSTRAINTS);
				recognizedCriticalExtensions.remove(BASIC_CONSTRAINTS);
				recognizedCriticalExtensions.remove(SUBJECT_ALTERNATIVE_NAME);
				recognizedCriticalExtensions.remove(NAME_CONSTRAINTS);
				recognizedCriticalExtensions.remove(AUTHORITY_INFO_ACCESS);
				recognizedCriticalExtensions.remove(QC_STATEMENTS);
				recognizedCriticalExtensions.remove(OCSP_NOCHECK);

				// == check all other critical extensions
				checkCriticalExtensions(certificate, currentParameters,
						recognizedCriticalExtensions, certificateState);
				// Any OID still left after the checkers produces one
				// unprocessed-critical-extension error per OID.
				if (!recognizedCriticalExtensions.isEmpty()) {
					for (Iterator it = recognizedCriticalExtensions.iterator(); it
							.hasNext();) {
						// signal error
						certificateState
								.invalidate(CommonValidationMessages
										.ERROR_UNPROCESSED_CRITICAL_EXTENSION((String) it
												.next()));
					}

				}
				// Unlike the early exits, this is the only point where a certificate that passed
				// every step is added to the result.
				result.addCertificateState(certificateState);

				if (certificateState.isInvalid()) {
					alive = false;
				}
			}
		}
		return result;
	}

	/**
	 * Verify the signature of a certificate with the public key of its issuer
	 * 
	 * @param certificate
	 *            the issued certificate
	 * @param previousCertificate
	 *            The issuer certificate
	 * @param certificateState
	 */
	protected void verifySignature(IX509Certificate certificate,
			IX509PublicKeyCertificate previousCertificate,
			VSCertificate certificateState) {
		// Only stores the signature result; the caller reads certificateState.isInvalid() right
		// afterwards to decide whether to stop.
		certificateState.setSignatureState(X509SignatureValidator
				.createCertificateInstance().validate(certificate,
						previousCertificate));
	}

}
