/*
 * Reviews the certificate path of an end-entity certificate for qualified-certificate properties
 * and records the outcome as a VSQCState on a new VSCertificate. review returns the given state
 * unchanged when there is no certificate or no non-empty path. Otherwise validate walks the path
 * via ReverseListIterator, stopping at the first certificate the RootCertificateProvider holds,
 * reading QC statements from the end-entity certificate and checking key usage and basic
 * constraints on the others. pathBasicValidate then looks for a stored root to use as trust anchor
 * and replaces the path state when that anchor differs from the recorded one. Subclasses supply
 * the validity policy id and may fill the empty eeBasicValidate, issuerBasicValidate and
 * rootBasicValidate hooks.
 */
package de.obvara.security.app.validation.isismtt;

import de.obvara.security.app.validation.ICertificateReviewer;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509CertificatePath;
import de.obvara.security.certificate.provider.standard.RootCertificateProvider;
import de.obvara.security.certificate.provider.standard.StandardCertificateProviderTools;
import de.obvara.security.standard.validation.CommonValidationMessages;
import de.obvara.security.standard.validation.QCInfo;
import de.obvara.security.standard.validation.VSCertificate;
import de.obvara.security.standard.validation.VSCertificatePath;
import de.obvara.security.standard.validation.VSQCState;
import de.obvara.security.standard.validation.ValidationMessage;
import de.obvara.security.validation.IQCInfo;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSCertificatePath;
import de.obvara.tools.collection.ReverseListIterator;
import de.obvara.tools.currency.Iso4217;
import de.obvara.tools.message.MessageBundle;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;

import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.qualified.Iso4217CurrencyCode;
import org.bouncycastle.asn1.x509.qualified.MonetaryValue;
import org.bouncycastle.asn1.x509.qualified.QCStatement;

/**
 * Basic QC characteristics for different profiles are the same. So rfc3739
 * processing can be encapsulated here.
 * 
 */
public abstract class CommonQCReviewer implements ICertificateReviewer {
	private final static MessageBundle Msg = PACKAGE.Messages;

	/**
	 * OID of the PKIX qcStatements extension read from the end-entity certificate; the next two
	 * are the keyUsage and basicConstraints OIDs checked on issuers.
	 */
	private final static String QC_STATEMENTS = "1.3.6.1.5.5.7.1.3";

	private final static String KEY_USAGE = "2.5.29.15";

	private final static String BASIC_CONSTRAINTS = "2.5.29.19";

	/**
	 * Copied into each VSQCState that validate creates; the no-argument constructor sets it to 0.
	 */
	private int severity;

	public CommonQCReviewer() {
		this(0);
	}

	public CommonQCReviewer(int severity) {
		super();
		this.severity = severity;
	}

	/**
	 * Empty hook, run after the QC statements of the end-entity certificate have been read.
	 */
	protected void eeBasicValidate(IX509Certificate certificate,
			IValidationParameters parameters, VSQCState qcState) {
		// implement additional validation
	}

	protected void eeCheckQCStatements(IX509Certificate certificate,
			VSQCState qcState) {
		ASN1Sequence extensionValue = null;
		try {
			extensionValue = (ASN1Sequence) CertificateTools.getExtensionValue(
					certificate, QC_STATEMENTS);
		} catch (IOException e) {
			qcState.invalidate(CommonValidationMessages
					.ERROR_IO_EXTENSION(e, QC_STATEMENTS));
		}
		// A fresh QCInfo is set before the null check, so the state carries one even when the
		// extension is missing or could not be read, and pathBasicValidate can read it.
		QCInfo qcInfo = new QCInfo();
		qcState.setQcInfo(qcInfo);
		if (extensionValue == null) {
			return;
		}
		for (Enumeration e = extensionValue.getObjects(); e.hasMoreElements();) {
			QCStatement st = QCStatement.getInstance((ASN1Primitive) e.nextElement());
			// Only compliance, SSCD, retention period and limit value are recorded; both
			// pkixQCSyntax versions and unknown statement ids are accepted without effect.
			if (QCStatement.id_etsi_qcs_QcCompliance.equals(st
					.getStatementId())) {
				qcInfo.setQcCompliant(true);
			} else if (QCStatement.id_qcs_pkixQCSyntax_v1.equals(st
					.getStatementId())) {
				// nothing to record
			} else if (QCStatement.id_qcs_pkixQCSyntax_v2.equals(st
					.getStatementId())) {
				// nothing to record
			} else if (QCStatement.id_etsi_qcs_QcSSCD.equals(st
					.getStatementId())) {
				qcInfo.setStoredOnSSCD(true);
			} else if (QCStatement.id_etsi_qcs_RetentionPeriod.equals(st
					.getStatementId())) {
				// The retention period statement info must be an ASN1Integer for this cast to
				// hold.
				int val = ((ASN1Integer) st.getStatementInfo())
						.getPositiveValue().intValue();
				qcInfo.setRetentionPeriod(val);
			} else if (QCStatement.id_etsi_qcs_LimiteValue.equals(st
					.getStatementId())) {
				MonetaryValue val = MonetaryValue.getInstance(st
						.getStatementInfo());
				Iso4217CurrencyCode currency = val.getCurrency();
				// The limit is amount times ten to the exponent, e.g. amount 5 and exponent 3 give
				// 5000.0.
				double amount = val.getAmount().doubleValue()
						* Math.pow(10.0,
								val.getExponent().doubleValue());
				if (currency.isAlphabetic()) {
					qcInfo.setLimitCurrency(currency.getAlphabetic());
				} else {
					// A numeric currency code goes through Iso4217.Numeric2Alphabetic before being
					// stored.
					qcInfo.setLimitCurrency(Iso4217.Numeric2Alphabetic(currency
							.getNumeric()));
				}
				qcInfo.setLimitValue(amount);
			}
		}
	}

	public int getSeverity() {
		return severity;
	}

	protected abstract String getValidityPolicy();

	protected void issuerBasicValidate(IX509Certificate certificate,
			IValidationParameters parameters, VSQCState qcState) {
		// implement additional validation
	}

	/**
	 * A missing basicConstraints extension on an issuer only adds a warning, while a read error
	 * invalidates the state.
	 */
	protected void issuerCheckBasicConstraints(IX509Certificate certificate,
			VSQCState qcState) {
		ASN1Primitive extensionValue = null;
		try {
			extensionValue = CertificateTools.getExtensionValue(certificate,
					BASIC_CONSTRAINTS);
		} catch (IOException e) {
			qcState.invalidate(CommonValidationMessages.ERROR_IO_EXTENSION(e,
					BASIC_CONSTRAINTS));
			return;
		}
		if (extensionValue == null) {
			qcState.addMessage(CommonValidationMessages
					.WARNING_MISSING_EXTENSION(BASIC_CONSTRAINTS)); //$NON-NLS-1$
		}
	}

	/**
	 * A read error or a missing keyUsage extension invalidates and stops there; a non-critical
	 * extension invalidates, but the bit check below still runs.
	 */
	protected void issuerCheckKeyUsage(IX509Certificate certificate,
			VSQCState qcState) {
		ASN1Primitive extensionValue = null;
		try {
			extensionValue = CertificateTools.getExtensionValue(certificate,
					KEY_USAGE);
		} catch (IOException e) {
			qcState.invalidate(CommonValidationMessages.ERROR_IO_EXTENSION(e,
					KEY_USAGE));
			return;
		}
		if (extensionValue == null) {
			qcState.invalidate(CommonValidationMessages
					.ERROR_MISSING_EXTENSION(KEY_USAGE)); //$NON-NLS-1$
			return;
		}
		if (!CertificateTools.isCriticalExtension(certificate, KEY_USAGE)) {
			qcState.invalidate(CommonValidationMessages
					.ERROR_EXTENSION_NOT_CRITICAL(KEY_USAGE)); //$NON-NLS-1$
		}
		final ASN1BitString keyUsage = ASN1BitString
				.getInstance(extensionValue);
		// any usage besides keyCertSign and cRLSign is invalid for an issuer
		if ((keyUsage.intValue() | KeyUsage.keyCertSign | KeyUsage.cRLSign) != (KeyUsage.keyCertSign | KeyUsage.cRLSign)) {
			qcState
					.invalidate(Msg
							.getString("CommonQCReviewer.InvalidIssuerKeyUsage")); //$NON-NLS-1$
		}
	}

	protected void pathBasicValidate(IX509Certificate certificate,
			IX509CertificatePath path, IValidationParameters parameters,
			VSCertificate vsCertificate, VSQCState qcState) {
		IX509Certificate trustAnchor = null;
		IQCInfo qcCompliant = qcState.getQcInfo();
		// True when the end-entity QC info reports QC compliance; only then is the valid-path info
		// message left out.
		boolean ca = qcCompliant != null && qcCompliant.isQcCompliant();
		IX509CertificatePath p = path;
		// The loop does not stop at the first match, so the anchor is the stored counterpart of
		// the matching certificate visited last.
		for (Iterator i = new ReverseListIterator(p.getPath()); i.hasNext();) {
			IX509Certificate c = (IX509Certificate) i.next();
			IX509Certificate certificateStored = StandardCertificateProviderTools
					.lookupStoredCertificate(RootCertificateProvider.get(), c);
			if (certificateStored != null) {
				trustAnchor = certificateStored;
			}
		}
		if (trustAnchor == null) {
			qcState.invalidate(ValidationMessage.createError(Msg
					.getString("CommonQCReviewer.InvalidPath"))); //$NON-NLS-1$
		} else {
			if (!ca) {
				qcState.addMessage(ValidationMessage.createInfo(Msg
						.getString("CommonQCReviewer.ValidPath"))); //$NON-NLS-1$
			}
			// store the changed path in the base certificate...
			if (trustAnchor != vsCertificate.getCertificatePathState()
					.getTrustAnchor()) {
				VSCertificatePath vsCertificatePath = new VSCertificatePath(
						vsCertificate.getCertificatePathState());
				vsCertificatePath.setTrustAnchor(trustAnchor);
				vsCertificate.setCertificatePathState(vsCertificatePath);
			}
		}
	}

	@Override
	public IVSCertificate review(IX509Certificate certificate,
			IVSCertificate vsCertificate, IValidationParameters parameters) {
		// Each early return hands back the given state itself; only a full review returns a new
		// VSCertificate built from it.
		if (certificate == null) {
			return vsCertificate;
		}
		IVSCertificatePath certificatePathVSRoot = vsCertificate
				.getCertificatePathState();
		if (certificatePathVSRoot == null) {
			return vsCertificate;
		}
		IX509CertificatePath path = certificatePathVSRoot
				.getCertPath();
		if ((path == null) || (path.size() == 0)) {
			return vsCertificate;
		}
		VSCertificate vsReviewCertificate = new VSCertificate(vsCertificate);
		validate(certificate, path, parameters, vsReviewCertificate);
		return vsReviewCertificate;
	}

	protected void rootBasicValidate(IX509Certificate certificate,
			IValidationParameters parameters, VSQCState qcState) {
		// implement additional validation
	}

	protected void validate(IX509Certificate certificate,
			IX509CertificatePath path, IValidationParameters parameters,
			VSCertificate vsCertificate) {
		// One QC state per review, given this reviewer's severity and the subclass's validity
		// policy id.
		VSQCState qcState = new VSQCState(0);
		qcState.setSeverity(getSeverity());
		qcState.setValidityPolicyID(getValidityPolicy());
		for (Iterator i = new ReverseListIterator(path.getPath()); i.hasNext();) {
			IX509Certificate c = (IX509Certificate) i.next();
			// The loop ends at the first certificate the root provider holds, so it and every
			// certificate after it in this order get no end-entity, issuer or root checks.
			boolean ca = RootCertificateProvider.get().containsCertificate(c);
			if (ca) {
				break;
			}
			// The end-entity certificate is recognized by equals; every other visited certificate
			// is treated as an issuer.
			if (c.equals(certificate)) {
				validateEndEntityCertificate(certificate, parameters, qcState);
			} else {
				validateIssuerCertificate(c, parameters, qcState);
			}
			// Root checks run only when the loop reaches its last certificate without breaking,
			// and that certificate then gets both its end-entity or issuer checks and the root
			// hook.
			if (!i.hasNext()) {
				validateRootCertificate(c, parameters, qcState);
			}
		}
		// Runs after the loop, so the compliance flag set by eeCheckQCStatements is available
		// whenever the end-entity certificate was visited.
		pathBasicValidate(certificate, path, parameters, vsCertificate, qcState);
		vsCertificate.setQcState(qcState);
	}

	protected void validateEndEntityCertificate(
			IX509Certificate certificate,
			IValidationParameters parameters, VSQCState qcState) {
		eeCheckQCStatements(certificate, qcState);
		eeBasicValidate(certificate, parameters, qcState);
	}

	protected void validateIssuerCertificate(
			IX509Certificate certificate,
			IValidationParameters parameters, VSQCState qcState) {
		issuerCheckKeyUsage(certificate, qcState);
		issuerCheckBasicConstraints(certificate, qcState);
		issuerBasicValidate(certificate, parameters, qcState);
	}

	protected void validateRootCertificate(IX509Certificate certificate,
			IValidationParameters parameters, VSQCState qcState) {
		rootBasicValidate(certificate, parameters, qcState);
	}

}
