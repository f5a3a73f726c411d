/*
 * Applies the SigG-specific qualification rules to end-entity and issuer certificates, recording
 * each failure on the passed VSQCState instead of throwing. Both kinds of certificate are checked
 * for a QC compliance statement and an accredited policy. End-entity attribute certificates
 * additionally get their QCInfo filled and their validity period checked. Public key certificates
 * go through the same steps plus key usage checks, but only when the requested key purpose is
 * digital signature. QCInfo is filled from several certificate extensions, including the
 * generation date and a monetary limit.
 */
package de.obvara.security.app.validation.commonpki.qes.sigg;

import de.obvara.security.app.validation.EnumKeyPurpose;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.app.validation.commonpki.qes.CommonPKIProfile;
import de.obvara.security.app.validation.commonpki.qes.ExtensionProfileSet;
import de.obvara.security.app.validation.commonpki.qes.IExtensionProfileSet;
import de.obvara.security.app.validation.commonpki.qes.QESCertificateReviewer;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.standard.validation.CommonValidationMessages;
import de.obvara.security.standard.validation.QCInfo;
import de.obvara.security.standard.validation.QCTools;
import de.obvara.security.standard.validation.VSQCState;
import de.obvara.security.standard.validation.ValidationMessage;
import de.obvara.tools.message.MessageBundle;

import java.io.IOException;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1Boolean;
import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1PrintableString;
import org.bouncycastle.asn1.DERSequence;

public class QESSigGCertificateReviewer extends QESCertificateReviewer {

	private static final MessageBundle Msg = PACKAGE.Messages;

	private static final String KEY_USAGE = "2.5.29.15"; //$NON-NLS-1$
	/**
	 * Cutoff for validateQCCompliance: certificates generated on or after this date must carry the
	 * ETSI QC compliance statement.
	 */
	public static final Date DATE_ETSIQC_REQIRED = new GregorianCalendar(2005,
			6, 1).getTime();

	public QESSigGCertificateReviewer() {
		super();
	}

	public QESSigGCertificateReviewer(int depth) {
		super(depth);
	}

	@Override
	protected void eeBasicValidate(IX509Certificate cert,
			IValidationParameters vp, VSQCState state) {
		// Compliance is checked for every end-entity certificate, before and regardless of the
		// type dispatch below.
		validateQCCompliance(cert, state);
		if (cert instanceof IX509PublicKeyCertificate) {
			eeValidate((IX509PublicKeyCertificate) cert, vp, state);
		} else if (cert instanceof IX509AttributeCertificate) {
			eeValidate((IX509AttributeCertificate) cert, vp, state);
		}
	}

	@Override
	protected IExtensionProfileSet eeCreateExtensionProfileSet(IX509Certificate cert) {
		if (cert instanceof IX509PublicKeyCertificate) {
			return ExtensionProfileSet.createCommonPKISigGPublicKeyCertificate();
		}
		return ExtensionProfileSet.createDefault();
	}

	protected void eeValidate(IX509AttributeCertificate cert,
			IValidationParameters vp, VSQCState state) {
		fillQCInfo(cert, state);
		validateValidityPeriod(cert, state);
	}

	protected void eeValidate(IX509PublicKeyCertificate cert,
			IValidationParameters vp, VSQCState state) {
		// Certificates validated for any other key purpose skip QCInfo, validity and key usage
		// checks entirely.
		if (vp.getKeyPurpose() != EnumKeyPurpose.DIGITAL_SIGNATURE) {
			// other key purposes are not checked here
			return;
		}
		fillQCInfo(cert, state);
		validateValidityPeriod(cert, state);
		validateKeyUsage(cert, state);
	}

	/**
	 * Each extension is read in its own try block, so a failure on one extension invalidates the
	 * state but still lets the remaining ones be read.
	 */
	protected void fillQCInfo(IX509Certificate cert, VSQCState state) {
		QCInfo qcInfo = (QCInfo) state.getQcInfo();
		qcInfo.setGenerationDate(getDateOfCertGen(cert, state));
		try {
			ASN1Primitive extensionValue = CertificateTools.getExtensionValue(
					cert, "0.2.262.1.10.12.0");
			// An absent extension gives a null primitive, and getInstance then returns null, so
			// the flag is simply left unset.
			ASN1Boolean value = ASN1Boolean.getInstance(extensionValue);
			if (value != null) {
				qcInfo.setLiabilityLimited(value.isTrue());
			}
		} catch (IOException e) {
			state
					.invalidate(CommonValidationMessages
							.ERROR_IO_EXTENSION(
									e,
									"0.2.262.1.10.12.0"));
		}
		try {
			ASN1Primitive extensionValue = CertificateTools.getExtensionValue(
					cert, "1.3.36.8.3.6");
			ASN1OctetString value = ASN1OctetString.getInstance(extensionValue);
			if (value != null) {
				qcInfo.setICCSN(value.getOctets());
			}
		} catch (IOException e) {
			state
					.invalidate(CommonValidationMessages
							.ERROR_IO_EXTENSION(
									e,
									"1.3.36.8.3.6"));
		}
		try {
			ASN1Primitive extensionValue = CertificateTools.getExtensionValue(
					cert, "1.3.36.8.3.4");
			if (extensionValue != null) {
				// The extension is expected to hold a sequence of currency, amount and exponent at
				// positions 0, 1 and 2.
				ASN1Sequence seq = DERSequence.getInstance(extensionValue);
				ASN1PrintableString currency = ASN1PrintableString
						.getInstance(seq.getObjectAt(0));
				ASN1Integer amount = ASN1Integer.getInstance(seq.getObjectAt(1));
				ASN1Integer exponent = ASN1Integer.getInstance(seq.getObjectAt(2));
				String limitCurrency = currency.getString();
				// The limit is amount times ten to the exponent, truncated to int; for example,
				// amount 5 and exponent 3 give 5000.
				int limitValue = (int) (amount.getValue().intValue() * Math.pow(
						10.0, exponent.getValue().intValue()));
				// When the same state's QCInfo already holds a currency, a differing one marks the
				// limit as inconsistent instead of overwriting it.
				if (qcInfo.getLimitCurrency() == null) {
					qcInfo.setLimitCurrency(limitCurrency);
				} else if (!qcInfo.getLimitCurrency().equals(limitCurrency)) {
					state.invalidate(Msg.getString(
							"QESSigGCertificateReviewer.InconsistentMonetaryLimit", new String[]{}));
				}
				// -1.0 marks an unset limit value; any other stored value must match exactly, or
				// the state is invalidated.
				if (qcInfo.getLimitValue() == -1.0) {
					qcInfo.setLimitValue(limitValue);
				} else if (qcInfo.getLimitValue() != limitValue) {
					state.invalidate(Msg.getString(
							"QESSigGCertificateReviewer.InconsistentMonetaryLimit", new String[]{}));
				}
			}
		} catch (IOException e) {
			state
					.invalidate(CommonValidationMessages
							.ERROR_IO_EXTENSION(
									e,
									"1.3.36.8.3.4"));
		}
	}

	/**
	 * Returns null both when the extension is absent and when reading or parsing it fails; only
	 * the failure cases invalidate the state.
	 */
	protected Date getDateOfCertGen(IX509Certificate cert, VSQCState state) {
		Date dateOfCertGen = null;
		try {
			ASN1Primitive extensionValue = CertificateTools.getExtensionValue(
					cert, "1.3.36.8.3.1");
			ASN1GeneralizedTime value = ASN1GeneralizedTime
					.getInstance(extensionValue);
			if (value == null) {
				return null;
			}
			dateOfCertGen = value.getDate();
		} catch (IOException e) {
			state
					.invalidate(CommonValidationMessages
							.ERROR_IO_EXTENSION(
									e,
									"1.3.36.8.3.1"));
		} catch (ParseException e) {
			state.invalidate(e.getLocalizedMessage());
		}
		return dateOfCertGen;
	}

	@Override
	protected CommonPKIProfile getValidityPolicy() {
		return CommonPKIProfile.QES_SigG;
	}

	/**
	 * Validate the CA certificate.
	 *
	 * @param cert the certificate
	 * @param state the state to modify
	 */
	@Override
	protected void issuerBasicValidate(IX509Certificate cert, IValidationParameters vp,
			VSQCState state) {
		validateQCCompliance(cert, state);
	}

	@Override
	protected IExtensionProfileSet issuerCreateExtensionProfileSet() {
		return ExtensionProfileSet.createCommonPKISigGPublicKeyCertificate();
	}

	/**
	 * A missing key usage extension or an unreadable one invalidates the state and stops further
	 * checks, since there are no bits to inspect.
	 */
	protected void validateKeyUsage(IX509PublicKeyCertificate cert,
			VSQCState state) {
		ASN1Primitive extensionValue = null;
		try {
			extensionValue = CertificateTools.getExtensionValue(cert, KEY_USAGE);
		} catch (IOException e) {
			state.invalidate(CommonValidationMessages.ERROR_IO_EXTENSION(e,
					KEY_USAGE));
			return;
		}
		if (extensionValue == null) {
			state
					.invalidate(CommonValidationMessages
							.ERROR_MISSING_EXTENSION(KEY_USAGE));
			return;
		}
		ASN1BitString bs = ASN1BitString.getInstance(extensionValue);
		// 0x40: nonRepudiation must be set
		if ((bs.intValue() & 0x40) == 0) {
			state.invalidate(Msg
					.getString(
							"QESSigGCertificateReviewer.InvalidKeyUsage", new String[]{}));
		}
		// only nonRepudiation (0x40) and digitalSignature (0x80) are allowed
		if (((bs.intValue() | 0x40 | 0x80) != 192)) {
			state.invalidate(Msg
					.getString(
							"QESSigGCertificateReviewer.InvalidKeyUsage", new String[]{}));
		}
	}

	protected void validateQCCompliance(IX509Certificate cert, VSQCState state) {
		// The generation date from the extension is preferred; notBefore stands in when the
		// extension is absent or could not be read.
		Date dateOfCertGen = getDateOfCertGen(cert, state);
		if (dateOfCertGen == null) {
			dateOfCertGen = cert.getNotBefore();
		}
		// Only certificates generated before the cutoff are exempt; a certificate generated
		// exactly on the cutoff date must already carry the statement.
		if (!dateOfCertGen.before(DATE_ETSIQC_REQIRED)) {
			try {
				if (!QCTools.hasETSIQCComplianceStatement(cert)) {
					state
							.invalidate(
									ValidationMessage
											.createError(Msg.getString(
													"QESSigGCertificateReviewer.WarningNotQCCompliant", new String[]{}))); //$NON-NLS-1$
				}
			} catch (IOException e) {
				state.invalidate(CommonValidationMessages
						.ERROR_IO_EXTENSION(
								e,
								"1.3.6.1.5.5.7.1.3"));
			}
		}
		// The accredited-policy check runs regardless of the outcome above and only adds an
		// informational message, never invalidating the state by itself.
		try {
			if (QCTools.hasISISMTTAccreditedAccreditedPolicy(cert)) {
				state.addMessage(ValidationMessage.createInfo(Msg.getString(
						"QESSigGCertificateReviewer.InfoAccredited", new String[]{})));
			}
		} catch (IOException e) {
			state
					.invalidate(CommonValidationMessages
							.ERROR_IO_EXTENSION(
									e,
									"2.5.29.32"));
		}
	}

	protected void validateValidityPeriod(IX509Certificate cert, VSQCState state) {
		Date notBefore = cert.getNotBefore();
		Date notAfter = cert.getNotAfter();
		if ((notBefore == null) || (notAfter == null)) {
			state.invalidate(Msg.getString(
					"QESSigGCertificateReviewer.ValidityPeriodUndefined",
					new String[] {}));
		} else {
			Calendar notBeforeCal = Calendar.getInstance();
			notBeforeCal.setTime(notBefore);
			Calendar notAfterCal = Calendar.getInstance();
			notAfterCal.setTime(notAfter);
			// Moves notBefore forward ten years; since before is strict, a period of exactly ten
			// years passes, while ten years and one day is too long.
			notBeforeCal.add(Calendar.YEAR, 10);
			if (notBeforeCal.before(notAfterCal)) {
				state.invalidate(Msg
						.getString(
								"QESSigGCertificateReviewer.ValidityPeriodTooLong", new String[]{}));
			}
		}
	}
}
