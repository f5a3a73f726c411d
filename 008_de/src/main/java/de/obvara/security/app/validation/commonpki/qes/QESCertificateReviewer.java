/*
 * Decides whether a signer certificate's chain meets a qualified-signature profile and records the
 * outcome as a VSQCState on a new VSCertificate. review returns the given state unchanged for a
 * null signer, for OCSP or CRL signing purposes, and when there is no certificate path. Otherwise
 * validate walks the path in reverse, runs end-entity checks on the signer and issuer checks on
 * the others, and stops at the first certificate the root provider holds. It then searches the
 * path for a stored root and may swap the trust anchor. One VSQCState collects every message and
 * state change, and subclasses supply the policy and may fill the empty hooks.
 */
package de.obvara.security.app.validation.commonpki.qes;

import de.obvara.security.app.validation.EnumKeyPurpose;
import de.obvara.security.app.validation.ICertificateReviewer;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509CertificatePath;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.provider.standard.RootCertificateProvider;
import de.obvara.security.certificate.provider.standard.StandardCertificateProviderTools;
import de.obvara.security.standard.validation.CommonValidationMessages;
import de.obvara.security.standard.validation.QCInfo;
import de.obvara.security.standard.validation.VSCertificate;
import de.obvara.security.standard.validation.VSCertificatePath;
import de.obvara.security.standard.validation.VSQCState;
import de.obvara.security.standard.validation.ValidationMessage;
import de.obvara.security.standard.validation.ValidationState;
import de.obvara.security.validation.IQCInfo;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSCertificatePath;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.collection.ReverseListIterator;
import de.obvara.tools.currency.Iso4217;
import de.obvara.tools.message.MessageBundle;

import java.io.IOException;
import java.security.cert.X509Extension;
import java.util.Enumeration;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.x509.qualified.Iso4217CurrencyCode;
import org.bouncycastle.asn1.x509.qualified.MonetaryValue;
import org.bouncycastle.asn1.x509.qualified.QCStatement;

/**
 * A qualified certificate validator
 * 
 */
public abstract class QESCertificateReviewer implements ICertificateReviewer {
	private static final MessageBundle Msg = PACKAGE.Messages;

	/**
	 * Read through CertificateTools.getExtensionValue in eeCheckQCStatements and also passed into
	 * the error messages so they can name the extension.
	 */
	private static final String QC_STATEMENTS = "1.3.6.1.5.5.7.1.3"; //$NON-NLS-1$

	private static final String KEY_USAGE = "2.5.29.15"; //$NON-NLS-1$

	private static final String BASIC_CONSTRAINTS = "2.5.29.19"; //$NON-NLS-1$

	/**
	 * Set on the VSQCState in validate and on each extension-profile result in checkCompliance;
	 * the no-argument constructor uses 0.
	 */
	private int severity;

	public QESCertificateReviewer() {
		this(0);
	}

	public QESCertificateReviewer(int severity) {
		super();
		this.severity = severity;
	}

	/**
	 * Runs the extension profile check on cert and merges its state and messages into qcState. The
	 * cast assumes the validator returns a ValidationState.
	 * Every extension-profile result takes the severity this reviewer was built with before it is
	 * merged.
	 */
	protected void checkCompliance(X509Extension cert,
			IExtensionProfileSet profile, ValidationState qcState) {
		ExtensionProfileValidator extensionProfileValidator = new ExtensionProfileValidator();
		IValidationState extensionValidationState = extensionProfileValidator
				.validate(cert, profile);
		((ValidationState) extensionValidationState)
				.setSeverity(getSeverity());
		// The extension result's state is folded into qcState first, then its messages are copied,
		// so the caller sees both the verdict and the reasons.
		qcState.increaseState(extensionValidationState);
		qcState.addMessages(extensionValidationState.getMessages());
	}

	/**
	 * Empty hook that runs between the QC statement parse and the compliance check; subclasses add
	 * their own end-entity rules here.
	 */
	protected void eeBasicValidate(IX509Certificate cert,
			IValidationParameters parameters, VSQCState qcState) {
	}

	/**
	 * Check the compliance of certificate by verifying that extensions conform
	 * to a defined profile.
	 * 
	 */
	protected void eeCheckCompliance(IX509Certificate cert,
			IValidationParameters context, VSQCState qcState) {
		// The profile depends on the certificate's runtime type; see eeCreateExtensionProfileSet.
		IExtensionProfileSet profile = eeCreateExtensionProfileSet(cert);
		checkCompliance(cert, profile, qcState);
	}

	/**
	 * Check the qcStatement extensions.
	 * 
	 * @param cert
	 * @param qcState
	 */
	protected void eeCheckQCStatements(IX509Certificate cert, VSQCState qcState) {
		// seq stays null when the extension is absent or cannot be read, and then the statement
		// loop is skipped.
		ASN1Sequence seq = null;
		try {
			seq = (ASN1Sequence) CertificateTools.getExtensionValue(cert,
					QC_STATEMENTS);
		} catch (IOException e) {
			// The read failure invalidates the state but does not return, so an empty QCInfo is
			// still attached below.
			qcState.invalidate(CommonValidationMessages.ERROR_IO_EXTENSION(e,
					QC_STATEMENTS));
		}
		// A QCInfo is attached even without a qcStatements extension, so pathBasicValidate always
		// finds one; only a QcCompliance statement sets its compliant flag here.
		QCInfo qcInfo = new QCInfo();
		qcState.setQcInfo(qcInfo);
		if (seq != null) {
			for (Enumeration enumerate = seq.getObjects(); enumerate
					.hasMoreElements();) {
				// Statement IDs that match none of the branches below pass through the loop with
				// no effect.
				QCStatement qcInfoStatement = QCStatement
						.getInstance(enumerate.nextElement());
				// was QcCompliance present
				if (QCStatement.id_etsi_qcs_QcCompliance.equals(qcInfoStatement
						.getStatementId())) {
					qcInfo.setQcCompliant(true);
					continue;
				}
				// semantics information statements are skipped
				if (QCStatement.id_qcs_pkixQCSyntax_v1
						.equals(qcInfoStatement.getStatementId())) {
					continue;
				}
				if (QCStatement.id_qcs_pkixQCSyntax_v2
						.equals(qcInfoStatement.getStatementId())) {
					continue;
				}
				// was QcSSCD present
				if (QCStatement.id_etsi_qcs_QcSSCD.equals(qcInfoStatement
						.getStatementId())) {
					qcInfo.setStoredOnSSCD(true);
					continue;
				}
				// was QcRetentionPeriod present
				if (QCStatement.id_etsi_qcs_RetentionPeriod
						.equals(qcInfoStatement.getStatementId())) {
					// The retention period is read as an ASN1Integer and narrowed to int.
					qcInfo.setRetentionPeriod(((ASN1Integer) qcInfoStatement
							.getStatementInfo()).getPositiveValue().intValue());
					continue;
				}
				// was QcLimitValue present
				if (QCStatement.id_etsi_qcs_LimiteValue
						.equals(qcInfoStatement.getStatementId())) {
					MonetaryValue monetaryValue = MonetaryValue
							.getInstance(qcInfoStatement.getStatementInfo());
					double value = 0;
					Iso4217CurrencyCode code = monetaryValue.getCurrency();
					value = monetaryValue.getAmount().doubleValue();
					// The limit is amount times ten to the exponent; for example, amount 5 with
					// exponent 3 gives 5 * 10^3 = 5000.0.
					value = value * Math.pow(10d, monetaryValue.getExponent()
							.doubleValue());
					// The limit currency is always stored as an alphabetic code, so numeric codes
					// are converted through Iso4217.
					if (code.isAlphabetic()) {
						qcInfo.setLimitCurrency(code.getAlphabetic());
					} else {
						qcInfo.setLimitCurrency(Iso4217
								.Numeric2Alphabetic(code.getNumeric()));
					}
					qcInfo.setLimitValue(value);
					continue;
				}
			}
		}
	}

	protected IExtensionProfileSet eeCreateExtensionProfileSet(
			IX509Certificate cert) {
		// Public-key certificates are checked against the Common PKI core profile, and any other
		// certificate kind against the default set.
		if (cert instanceof IX509PublicKeyCertificate) {
			return ExtensionProfileSet.createCommonPKICorePublicKeyCertificate();
		} else {
			return ExtensionProfileSet.createDefault();
		}
	}

	public int getSeverity() {
		return severity;
	}

	/**
	 * Its id is stamped on every VSQCState made here; QESSignatureEntryReviewer merges that state
	 * only when its own policy id is equal.
	 */
	abstract protected CommonPKIProfile getValidityPolicy();

	/**
	 * Empty hook for subclasses, run for each issuer certificate after the key usage and basic
	 * constraints checks.
	 */
	protected void issuerBasicValidate(IX509Certificate cert,
			IValidationParameters parameters, VSQCState qcState) {
	}

	/**
	 * Check whether certificate has valid basic constraints validation rules.
	 * 
	 * @param cert
	 * @param qcState
	 */
	protected void issuerCheckBasicConstraints(IX509Certificate cert,
			VSQCState qcState) {
		ASN1Primitive value = null;
		try {
			// Only the presence of the extension is checked. If it is missing the certificate gets
			// a warning and stays valid; a read error invalidates.
			value = CertificateTools.getExtensionValue(cert, BASIC_CONSTRAINTS);
		} catch (IOException e) {
			qcState.invalidate(CommonValidationMessages.ERROR_IO_EXTENSION(e,
					BASIC_CONSTRAINTS));
			return;
		}
		if (value == null) {
			qcState
					.addMessage(CommonValidationMessages
							.WARNING_MISSING_EXTENSION(BASIC_CONSTRAINTS));
		}
	}

	protected void issuerCheckCompliance(IX509Certificate cert,
			IValidationParameters parameters, VSQCState qcState) {
		{
			IExtensionProfileSet profile = issuerCreateExtensionProfileSet();
			checkCompliance(cert, profile, qcState);

		}
	}

	/**
	 * Check whether the certificate has valid key usage validation rules.
	 * 
	 * @param cert
	 * @param qcState
	 */
	protected void issuerCheckKeyUsage(IX509Certificate cert, VSQCState qcState) {
		ASN1BitString keyUsage = null;
		try {
			ASN1Primitive value = CertificateTools.getExtensionValue(cert,
					KEY_USAGE);
			// A missing key usage extension invalidates and stops, because the bit checks below
			// need its value.
			if (value == null) {
				qcState
						.invalidate(CommonValidationMessages
								.ERROR_MISSING_EXTENSION(KEY_USAGE));
				return;
			}
			keyUsage = ASN1BitString.getInstance(value);
		} catch (IOException e) {
			qcState.invalidate(CommonValidationMessages.ERROR_IO_EXTENSION(e,
					KEY_USAGE));
			return;
		}
		// A non-critical extension invalidates, but the bit check still runs so that both problems
		// are reported.
		if (!CertificateTools.isCriticalExtension(cert, KEY_USAGE)) {
			qcState.invalidate(CommonValidationMessages
					.ERROR_EXTENSION_NOT_CRITICAL(KEY_USAGE));
		}
		int keyUse = keyUsage.intValue();
		// Valid issuer certificate may have no key usage other than
		// keyCertSign (4) and cRLSign (2)
		int mask = 4 | 2;
		// OR-ing in the mask changes the value only when bits outside the mask are set. For
		// example 4 gives 6 and passes, 0 also gives 6 and passes, but 5 gives 7 and fails.
		keyUse = keyUse | mask;
		if (keyUse != mask) {
			qcState.invalidate(Msg.getString(
					"QESCertificateReviewer.InvalidIssuerKeyUsage", //$NON-NLS-1$
					new Object[] {}));
		}
	}

	/**
	 * Every issuer uses the core public-key profile, whatever its runtime type.
	 */
	protected IExtensionProfileSet issuerCreateExtensionProfileSet() {
		return ExtensionProfileSet.createCommonPKICorePublicKeyCertificate();
	}

	/**
	 * Every certificate gets an error without a stored root. Unqualified ones get an info message
	 * with one.
	 */
	protected void pathBasicValidate(IX509Certificate cert,
			IX509CertificatePath path, IValidationParameters parameters,
			VSCertificate vsCert, VSQCState qcState) {
		// must we verify path if certificate is qualified?
		IQCInfo qcInfo = qcState.getQcInfo();
		// A certificate without a QCInfo counts as not qualified.
		boolean isQualified = (qcInfo != null) && qcInfo.isQcCompliant();
		// check whether path is ok an contains any rootcertificate
		IX509Certificate validRoot = null;
		// The loop visits every certificate without breaking, so the root found for the last
		// certificate visited that matches a stored root wins.
		ReverseListIterator i = new ReverseListIterator(path.getPath());
		while (i.hasNext()) {
			IX509Certificate subCert = (IX509Certificate) i.next();
			IX509Certificate root = StandardCertificateProviderTools
					.lookupStoredCertificate(RootCertificateProvider.get(),
							subCert);
			if (root != null) {
				validRoot = root;
			}
		}
		if (validRoot == null) {
			qcState.invalidate(ValidationMessage
					.createError(Msg
							.getString(
									"QESCertificateReviewer.InvalidPath", new Object[] {}))); //$NON-NLS-1$
		} else {
			if (!isQualified) {
				qcState.addMessage(ValidationMessage.createInfo(Msg.getString(
						"QESCertificateReviewer.ValidPath", new Object[] {}))); //$NON-NLS-1$
			}
			// found a better root
			if (validRoot != vsCert.getCertificatePathState().getTrustAnchor()) {
				VSCertificatePath vsCertPath = new VSCertificatePath(vsCert
						.getCertificatePathState());
				vsCertPath.setTrustAnchor(validRoot);
				vsCert.setCertificatePathState(vsCertPath);
			}
		}
	}

	@Override
	public IVSCertificate review(IX509Certificate signerCertificate,
			IVSCertificate certificateState, IValidationParameters parameters) {
		// Each early return hands back the caller's state untouched, with no QC state added.
		if (signerCertificate == null) {
			return certificateState;
		}
		if ((parameters.getKeyPurpose() == EnumKeyPurpose.OCSP_SIGNING)
				|| (parameters.getKeyPurpose() == EnumKeyPurpose.CRL_SIGNING)) {
			return certificateState;
		}
		IVSCertificatePath vsCertPath = certificateState
				.getCertificatePathState();
		if (vsCertPath == null) {
			return certificateState;
		}
		IX509CertificatePath certificatePath = vsCertPath.getCertPath();
		if (certificatePath == null || certificatePath.size() == 0) {
			return certificateState;
		}
		// The new VSCertificate, not the argument, receives the QC state and any trust anchor
		// change.
		VSCertificate vsCertificate = new VSCertificate(certificateState);
		validate(signerCertificate, certificatePath, parameters, vsCertificate);
		return vsCertificate;
	}

	protected void rootBasicValidate(IX509Certificate cert,
			IValidationParameters parameters, VSQCState qcState) {
	}

	protected void validate(IX509Certificate signerCertificate,
			IX509CertificatePath path, IValidationParameters parameters,
			VSCertificate vsCertificate) {
		// One state, starting at 0, collects results for the whole path.
		VSQCState qcState = new VSQCState(0);
		qcState.setSeverity(getSeverity());
		qcState.setValidityPolicyID(getValidityPolicy().getId());
		// Certificates from the first stored root onward in this reverse walk are not checked,
		// since the root provider already holds them.
		ReverseListIterator iter = new ReverseListIterator(path.getPath());
		while (iter.hasNext()) {
			IX509Certificate cert = (IX509Certificate) iter.next();
			if (RootCertificateProvider.get().containsCertificate(cert)) {
				break;
			}
			// The signer is found with equals, so a path that does not contain it gets issuer
			// checks for every certificate.
			if (cert.equals(signerCertificate)) {
				validateEndEntityCertificate(signerCertificate, parameters,
						qcState);
			} else {
				validateIssuerCertificate(cert, parameters, qcState);
			}
			// The last certificate visited gets the root hook in addition to its end-entity or
			// issuer checks; this is reached only when the walk finds no stored root before the
			// end.
			if (!iter.hasNext()) {
				validateRootCertificate(cert, parameters, qcState);
			}
		}
		// This runs even when the loop broke at once, so a path that starts with a stored root
		// still has its trust anchor checked.
		pathBasicValidate(signerCertificate, path, parameters, vsCertificate,
				qcState);
		vsCertificate.setQcState(qcState);
	}

	protected void validateEndEntityCertificate(IX509Certificate cert,
			IValidationParameters parameters, VSQCState qcState) {
		// Statements are parsed first so that the QCInfo exists before the hooks and
		// pathBasicValidate read it.
		eeCheckQCStatements(cert, qcState);
		eeBasicValidate(cert, parameters, qcState);
		eeCheckCompliance(cert, parameters, qcState);
	}

	protected void validateIssuerCertificate(IX509Certificate cert,
			IValidationParameters parameters, VSQCState qcState) {
		issuerCheckKeyUsage(cert, qcState);
		issuerCheckBasicConstraints(cert, qcState);
		issuerBasicValidate(cert, parameters, qcState);
		issuerCheckCompliance(cert, parameters, qcState);
	}

	protected void validateRootCertificate(IX509Certificate cert,
			IValidationParameters parameters, VSQCState qcState) {
		rootBasicValidate(cert, parameters, qcState);
	}
}
