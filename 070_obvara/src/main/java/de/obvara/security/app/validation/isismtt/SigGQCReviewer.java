/*
 * Checks qualified-certificate rules for issuer and end-entity certificates and records the
 * results in a shared VSQCState, whose QCInfo it also fills. Issuers get only the compliance
 * check. End entities get that check and then type-specific work: attribute certificates get info
 * filling and the validity period check, and public-key certificates get both plus the key usage
 * check, but only when the requested key purpose is digital signature. A read failure in
 * fillQCInfo, getDateOfCertGen, validateKeyUsage or validateQCCompliance does not throw; it
 * invalidates the state with a message.
 */
package de.obvara.security.app.validation.isismtt;

import de.obvara.security.app.validation.EnumKeyPurpose;
import de.obvara.security.app.validation.IValidationParameters;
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

import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.ASN1Boolean;
import org.bouncycastle.asn1.DERGeneralizedTime;
import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.ASN1PrintableString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x509.KeyUsage;

/**
 * Der Validator für AG-Sig QC.
 */
public class SigGQCReviewer extends CommonQCReviewer {

	private static final MessageBundle Msg = PACKAGE.Messages;

	private static final String KEY_USAGE = "2.5.29.15"; //$NON-NLS-1$

	/**
	 * The Calendar month argument is zero-based, so 6 selects the seventh month. Certificates
	 * generated before this instant are exempt from the ETSI QC statement requirement in
	 * validateQCCompliance.
	 */
	public static final Date DATE_ETSIQC_REQIRED = new GregorianCalendar(
			2005, 6, 1).getTime();

	public SigGQCReviewer() {
		super();
	}

	/**
	 * Constructor.
	 * 
	 */
	public SigGQCReviewer(int checked) {
		super(checked);
	}

	@Override
	protected void eeBasicValidate(IX509Certificate candidate,
			IValidationParameters parameters, VSQCState qcState) {
		// QC-Konformität prüfen
		validateQCCompliance(candidate, qcState);

		// A candidate that is neither a public-key nor an attribute certificate gets only the
		// compliance check above.
		if (candidate instanceof IX509PublicKeyCertificate) {
			eeValidate((IX509PublicKeyCertificate) candidate, parameters,
					qcState);
		} else if (candidate instanceof IX509AttributeCertificate) {
			eeValidate((IX509AttributeCertificate) candidate, parameters,
					qcState);
		}
	}

	protected void eeValidate(IX509AttributeCertificate candidate,
			IValidationParameters parameters, VSQCState qcState) {
		fillQCInfo(candidate, qcState);
		validateValidityPeriod(candidate, qcState);
		// mehr brauchen wir hier nicht zu tun
	}

	protected void eeValidate(IX509PublicKeyCertificate candidate,
			IValidationParameters parameters, VSQCState qcState) {
		// Unless the key purpose is the digital signature (key usage bit 0x80), a public-key
		// certificate gets none of the QC info, validity period or key usage checks.
		if (!EnumKeyPurpose.DIGITAL_SIGNATURE.equals(parameters.getKeyPurpose())) {
			return;
		}
		fillQCInfo(candidate, qcState);
		validateValidityPeriod(candidate, qcState);
		validateKeyUsage(candidate, qcState);
	}

	/**
	 * Fills the QCInfo from up to four optional extensions: the generation date, a boolean stored
	 * as the liability flag, the octets stored as ICCSN, and a monetary limit. An absent extension
	 * leaves its field unchanged. A read error invalidates the state, and the next extension is
	 * still tried.
	 */
	protected void fillQCInfo(IX509Certificate candidate, VSQCState qcState) {
		QCInfo qcInfo = (QCInfo) qcState.getQcInfo();
		// fill qcInfo
		qcInfo.setGenerationDate(getDateOfCertGen(candidate, qcState));

		try {
			ASN1Boolean qcValue;
			qcValue = ASN1Boolean.getInstance(CertificateTools.getExtensionValue(
					candidate, "0.2.262.1.10.12.0")); //$NON-NLS-1$
			if (qcValue != null) {
				// wenn nicht vorhanden, dann auch nicht validieren
				qcInfo.setLiabilityLimited(qcValue.isTrue());
			}
		} catch (IOException e) {
			qcState.invalidate(CommonValidationMessages.ERROR_IO_EXTENSION(e,
					"0.2.262.1.10.12.0")); //$NON-NLS-1$
		}

		try {
			//
			// Chipkartenseriennummer
			// ********************************
			ASN1OctetString chipSN = ASN1OctetString
					.getInstance(CertificateTools.getExtensionValue(candidate,
							"1.3.36.8.3.6")); //$NON-NLS-1$
			if (chipSN != null) {
				qcInfo.setICCSN(chipSN.getOctets());
			}
		} catch (IOException e) {
			qcState.invalidate(CommonValidationMessages.ERROR_IO_EXTENSION(e,
					"1.3.36.8.3.6")); //$NON-NLS-1$
		}

		try {
			//
			// Monetary Limit
			// ********************************
			ASN1Primitive obj = CertificateTools.getExtensionValue(candidate,
					"1.3.36.8.3.4"); // Monetary Limit //$NON-NLS-1$
			if (obj != null) {
				// The limit is read by position as currency code, amount and base-ten exponent.
				ASN1Sequence seq = DERSequence.getInstance(obj);
				ASN1PrintableString currency = ASN1PrintableString
						.getInstance(seq.getObjectAt(0));
				ASN1Integer amount = ASN1Integer.getInstance(seq.getObjectAt(1));
				ASN1Integer exp10 = ASN1Integer.getInstance(seq.getObjectAt(2));
				String temp_currency = currency.getString();
				// The value is amount times ten to the exponent, cut to int. Amount 5 with
				// exponent 3 gives 5000, while exponent -1 gives 0.5, which truncates to 0. A
				// product beyond the int range is clamped by the cast.
				int temp_value = (int) (amount.getValue().intValue() * Math
						.pow(10.0, exp10.getValue().intValue()));
				// bereits gesetzte Werte müssen übereinstimmen
				if (qcInfo.getLimitCurrency() == null) {
					qcInfo.setLimitCurrency(temp_currency);
				} else if (!(qcInfo.getLimitCurrency().equals(temp_currency))) {
					qcState.invalidate(Msg
							.getString("SigGQCReviewer.InconsistentMonetaryLimit")); //$NON-NLS-1$
				}
				// -1 marks a limit not yet set; any other stored value must equal the new one
				// exactly.
				if (qcInfo.getLimitValue() == -1.0f) {
					qcInfo.setLimitValue(temp_value);
				} else if (!(qcInfo.getLimitValue() == temp_value)) {
					qcState.invalidate(Msg
							.getString("SigGQCReviewer.InconsistentMonetaryLimit")); //$NON-NLS-1$
				}
			}
		} catch (IOException e) {
			qcState.invalidate(CommonValidationMessages.ERROR_IO_EXTENSION(e,
					"1.3.36.8.3.4")); //$NON-NLS-1$
		}
	}

	/**
	 * Returns the embedded generation date, or null when the extension is absent or unreadable;
	 * read and parse errors also invalidate the state. Both fillQCInfo and validateQCCompliance
	 * call it, so for end entities one error can be reported twice.
	 */
	protected Date getDateOfCertGen(IX509Certificate candidate,
			VSQCState qcState) {
		try {
			ASN1GeneralizedTime date = ASN1GeneralizedTime
					.getInstance(CertificateTools.getExtensionValue(candidate,
							"1.3.36.8.3.1")); // embedded in certificate //$NON-NLS-1$
			if (date == null) {
				return null;
			}
			return date.getDate();
		} catch (IOException e) {
			qcState.invalidate(CommonValidationMessages.ERROR_IO_EXTENSION(e,
					"1.3.36.8.3.1")); //$NON-NLS-1$
		} catch (ParseException e) {
			qcState.invalidate(e.getLocalizedMessage());
		}
		return null;
	}

	@Override
	protected String getValidityPolicy() {
		return "SIGG"; //$NON-NLS-1$
	}

	@Override
	protected void issuerBasicValidate(IX509Certificate issuerCandidate,
			IValidationParameters parameters, VSQCState qcState) {
		// QC-Konformität prüfen
		validateQCCompliance(issuerCandidate, qcState);
	}

	/**
	 * A missing or unreadable keyUsage extension invalidates the state and returns before the bit
	 * checks. The two bit checks run independently, so a certificate that fails both gets the same
	 * message twice.
	 */
	protected void validateKeyUsage(IX509PublicKeyCertificate candidate,
			VSQCState qcState) {
		ASN1Primitive obj = null;
		try {
			obj = CertificateTools.getExtensionValue(candidate, KEY_USAGE);
		} catch (IOException e) {
			qcState.invalidate(CommonValidationMessages.ERROR_IO_EXTENSION(e,
					KEY_USAGE));
			return;
		}
		if (obj == null) {
			qcState.invalidate(CommonValidationMessages
					.ERROR_MISSING_EXTENSION(KEY_USAGE));
			return;
		}
		ASN1BitString ku = ASN1BitString.getInstance(obj);

		// min nonRepudiation
		if ((ku.intValue() & KeyUsage.nonRepudiation) == 0) {
			qcState.invalidate(Msg
					.getString("SigGQCReviewer.InvalidKeyUsage")); //$NON-NLS-1$
		}

		// außer nonRepudiation und digitalSignature keine anderen
		// Schlüsselverwendungen zulassen
		if ((ku.intValue() | KeyUsage.nonRepudiation | KeyUsage.digitalSignature) != (KeyUsage.nonRepudiation | KeyUsage.digitalSignature)) {
			qcState.invalidate(Msg
					.getString("SigGQCReviewer.InvalidKeyUsage")); //$NON-NLS-1$
		}
	}

	/**
	 * Falls back to notBefore when no generation date is embedded. A certificate generated at or
	 * after DATE_ETSIQC_REQIRED must carry an ETSI QC compliance statement, or the state is
	 * invalidated. The accredited-policy check runs for every certificate and invalidates only on
	 * a read error.
	 */
	protected void validateQCCompliance(IX509Certificate candidate,
			VSQCState qcState) {
		//
		// Validation der QC-Compliance
		// ****************************
		boolean checkQCCompliance;
		Date gendate = getDateOfCertGen(candidate, qcState);
		if (gendate == null) {
			gendate = candidate.getNotBefore();
		}
		// before is strict, so a certificate generated exactly at the cutoff instant must carry
		// the statement.
		checkQCCompliance = gendate.before(DATE_ETSIQC_REQIRED);
		if (!checkQCCompliance) {
			// hier soll jetzt nachgeschaut werden, ob das Zertifikat als QC
			// erzeugt wurde.
			try {
				checkQCCompliance = QCTools
						.hasETSIQCComplianceStatement(candidate);
				// einen Fehler mitschicken, bei fehlendem QCStatement
				if (!checkQCCompliance) {
					qcState.invalidate(ValidationMessage
							.createError(Msg
									.getString("SigGQCReviewer.WarningNotQCCompliant"))); //$NON-NLS-1$
				}
			} catch (IOException e) {
				qcState.invalidate(CommonValidationMessages
						.ERROR_IO_EXTENSION(e, "1.3.6.1.5.5.7.1.3")); //$NON-NLS-1$
			}
		}
		try {
			if (QCTools.hasISISMTTAccreditedAccreditedPolicy(candidate)) {
				qcState.addMessage(ValidationMessage.createInfo(Msg
						.getString("SigGQCReviewer.InfoAccredited"))); //$NON-NLS-1$
			}
		} catch (IOException e) {
			qcState.invalidate(CommonValidationMessages.ERROR_IO_EXTENSION(e,
					"2.5.29.32")); //$NON-NLS-1$
		}
	}

	protected void validateValidityPeriod(IX509Certificate candidate,
			VSQCState qcState) {
		Date notbefore = candidate.getNotBefore();
		Date notafter = candidate.getNotAfter();
		if ((notbefore == null) || (notafter == null)) {
			qcState.invalidate(Msg
					.getString("SigGQCReviewer.ValidityPeriodUndefined")); //$NON-NLS-1$
		} else {
			Calendar nb = Calendar.getInstance();
			nb.setTime(notbefore);
			Calendar na = Calendar.getInstance();
			na.setTime(notafter);

			// Adds five years to notBefore and rejects the certificate only if notAfter is
			// strictly later: a period of exactly five years passes, and one millisecond more
			// fails. Calendar.add clamps the day of month when the target month is shorter.
			nb.add(Calendar.YEAR, 5);
			if (nb.before(na)) {
				// mehr als 5 Jahre Unterschied
				qcState.invalidate(Msg
						.getString("SigGQCReviewer.ValidityPeriodTooLong")); //$NON-NLS-1$
			}
		}
	}
}
