/*
 * Runs the inherited qualified-signature validation first and then adds algorithm checks. Every
 * digest of the signature is compared with the SHA1 and RIPEMD160 expiry dates, and the signer's
 * RSA or EC key size is compared with a size-dependent expiry date. The check date is the entry's
 * reference date, or the current time when none is set. An expiry before the check date
 * invalidates the qualification and clears the matching up-to-date flag. An expiry before today
 * but not before the check date adds only a warning.
 */
package de.obvara.security.app.validation.isismtt;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.standard.validation.VSQualification;
import de.obvara.security.standard.validation.ValidationMessage;
import de.obvara.security.standard.validation.isismtt.SigGDates;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSDigest;
import de.obvara.security.validation.IVSSignature;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.tools.message.MessageBundle;

import java.text.DateFormat;
import java.util.Date;

/**
 * Der Validator für AG-Sig QS (qualifizierte elektronische Signatur).
 */
public class SigGQualifiedSignatureReviewer extends QualifiedSignatureReviewer {

	private static final MessageBundle Msg = PACKAGE.Messages;

	/**
	 * DateFormat instances are not thread-safe, so every use formats through a clone of this
	 * shared default-locale instance.
	 */
	private static final DateFormat DATEFORMAT = DateFormat.getDateInstance();


	public SigGQualifiedSignatureReviewer() {
		super();
	}

	/**
	 * Constructor.
	 * 
	 */
	public SigGQualifiedSignatureReviewer(int checked) {
		super(checked);
	}

	/**
	 * Acts only when the digest name equals pubName exactly, case included. With SHA1 expiring at
	 * pubDate, a check date after pubDate invalidates. A check date before pubDate with validation
	 * run after it gives only a warning with the reduced-authenticity note, and both before
	 * pubDate gives nothing.
	 */
	protected void checkDigestAlgorithmQuality(Date checkDate,
			String algorithm, String pubName, Date pubDate,
			VSQualification qsState) {
		if (pubName.equals(algorithm)) {
			if (checkDate.after(pubDate)) {
				// QS ist nicht verfügbar
				String datestring = ((DateFormat) DATEFORMAT.clone()).format(pubDate);
				qsState.invalidate(Msg
						.getString(
								"SigGQualifiedSignatureReviewer.signature.SigDigestAlgorithmExpired", //$NON-NLS-1$
								algorithm, datestring));
				qsState.setDigestAlgorithmUpToDate(false);
			} else {
				// hier noch prüfen, ob aktuelles Datum nicht eh schon hinter
				// der Gültigkeit liegt
				Date now = new Date();
				if (now.after(pubDate)) {
					String datestring = ((DateFormat) DATEFORMAT.clone()).format(pubDate);
					String text = Msg.getString(
							"SigGQualifiedSignatureReviewer.signature.SigDigestAlgorithmExpired", //$NON-NLS-1$
							algorithm, datestring);
					// nur eine Warnung mitgeben. QS kann noch gehen
					qsState.addMessage(ValidationMessage.createWarning(text
							+ " " //$NON-NLS-1$
							+ Msg
									.getString("SigGQualifiedSignatureReviewer.signature.ReducedAuthenticity"))); //$NON-NLS-1$
				}
			}
		}
	}

	protected void checkDigestAlgorithmQuality(
			IVSSignatureEntry signatureState, VSQualification qsState,
			Date checkDate) {
		IVSSignature signature = signatureState.getSignatureState();
		if (signature != null) {
			// Each digest is tested against both names; at most one can match, and any other
			// algorithm name passes unchecked.
			IVSDigest[] nested_digests = signature.getDigestStates().toArray(new IVSDigest[0]);
			for (int i = 0; i < nested_digests.length; i++) {
				IVSDigest digest = nested_digests[i];
				String algorithm = digest.getAlgorithmName();
				checkDigestAlgorithmQuality(checkDate, algorithm, "SHA1",
						SigGDates.EXPIRATIONDATE_SIG_DIGEST_SHA1, qsState);
				checkDigestAlgorithmQuality(checkDate, algorithm, "RIPEMD160",
						SigGDates.EXPIRATIONDATE_SIG_DIGEST_RIPEMD160, qsState);
			}
		}
	}

	/**
	 * A negative key size marks an unreadable key and is an error. Unlike RSA there is no fixed
	 * minimum, so any non-negative size goes straight to the SigGDates lookup.
	 */
	protected void checkECDSAKeySize(Date checkDate, int keySize,
			VSQualification qsState) {
		if (keySize < 0) {
			qsState.invalidate(ValidationMessage
					.createError(Msg
							.getString("SigGQualifiedSignatureReviewer.ErrorReadingKeysize"))); //$NON-NLS-1$
			qsState.setSignatureAlgorithmUpToDate(false);
		} else {
			Date pubDate = SigGDates.getExpirationDateForECDSAKeySize(keySize);
			if (checkDate.after(pubDate)) {
				qsState.invalidate(Msg
						.getString(
								"SigGQualifiedSignatureReviewer.signature.ECDSAKeySizeExpired", //$NON-NLS-1$
								String.valueOf(keySize), ((DateFormat) DATEFORMAT.clone())
										.format(pubDate)));
				qsState.setSignatureAlgorithmUpToDate(false);
			} else {
				// hier noch prüfen, ob aktuelles Datum nicht eh schon hinter
				// der Gültigkeit liegt
				Date now = new Date();
				if (now.after(pubDate)) {
					// nur eine Warnung mitgeben. QS kann noch gehen
					String text = Msg
							.getString(
									"SigGQualifiedSignatureReviewer.signature.ECDSAKeySizeExpired", //$NON-NLS-1$
									String.valueOf(keySize), ((DateFormat) DATEFORMAT.clone())
											.format(pubDate));
					qsState.addMessage(ValidationMessage.createWarning(text
							+ " " //$NON-NLS-1$
							+ Msg
									.getString("SigGQualifiedSignatureReviewer.signature.ReducedAuthenticity"))); //$NON-NLS-1$
				}
			}
		}
	}

	protected void checkRSAKeySize(Date checkDate, int keySize,
			VSQualification qsState) {
		if (keySize < 0) {
			qsState.invalidate(ValidationMessage
					.createError(Msg
							.getString("SigGQualifiedSignatureReviewer.ErrorReadingKeysize"))); //$NON-NLS-1$
			qsState.setSignatureAlgorithmUpToDate(false);
		} else if (keySize < 1024) {
			qsState.invalidate(Msg
					.getString(
							"SigGQualifiedSignatureReviewer.signature.RSAKeySizeTooShort", String.valueOf(keySize))); //$NON-NLS-1$
			qsState.setSignatureAlgorithmUpToDate(false);
		} else {
			Date pubDate = SigGDates.getExpirationDateForRSAKeySize(keySize);
			if (checkDate.after(pubDate)) {
				qsState.invalidate(Msg
						.getString(
								"SigGQualifiedSignatureReviewer.signature.RSAKeySizeExpired", //$NON-NLS-1$
								String.valueOf(keySize), ((DateFormat) DATEFORMAT.clone())
										.format(pubDate)));
				qsState.setSignatureAlgorithmUpToDate(false);
			} else {
				// hier noch prüfen, ob aktuelles Datum nicht eh schon hinter
				// der Gültigkeit liegt
				Date now = new Date();
				if (now.after(pubDate)) {
					// nur eine Warnung mitgeben. QS kann noch gehen
					String text = Msg
							.getString(
									"SigGQualifiedSignatureReviewer.signature.RSAKeySizeExpired", //$NON-NLS-1$
									String.valueOf(keySize), ((DateFormat) DATEFORMAT.clone())
											.format(pubDate));
					qsState.addMessage(ValidationMessage.createWarning(text
							+ " " //$NON-NLS-1$
							+ Msg
									.getString("SigGQualifiedSignatureReviewer.signature.ReducedAuthenticity"))); //$NON-NLS-1$
				}
			}
		}
	}

	@Override
	protected String getValidityPolicy() {
		return "SIGG"; //$NON-NLS-1$
	}

	@Override
	protected void validate(IVSSignatureEntry signatureState,
			VSQualification qsState) {
		// The inherited checks run first, so the messages added below follow those already in the
		// qualification state.
		super.validate(signatureState, qsState);

		Date checkDate = signatureState.getReferenceDate();
		if (checkDate == null) {
			// Verwendung zur Zeit
			checkDate = new Date();
		}

		//
		//
		// Digest Algorithmus prüfen
		// *************************************************************
		checkDigestAlgorithmQuality(signatureState, qsState, checkDate);

		//
		// Signaturalgorithmus prüfen
		// **************************************************************
		IVSCertificate certificateState = signatureState.getCertificateState();
		IX509PublicKeyCertificate cert = null;
		if (certificateState != null) {
			// Without a validation target there is no certificate, so no key size check is made;
			// the digest check above has already run.
			if (certificateState.getValidationTarget() != null) {
				cert = (IX509PublicKeyCertificate) certificateState
						.getValidationTarget().getImpl();
			}
			if (cert != null) {
				int keySize = cert.getKeyBitSize();
				String algorithm = cert.getPublicKey().getAlgorithm();
				// Names are compared exactly, so keys whose algorithm is anything other than RSA,
				// ECDSA or EC get no key size check.
				if ("RSA".equals(algorithm)) { //$NON-NLS-1$
					checkRSAKeySize(checkDate, keySize, qsState);
				} else if ("ECDSA".equals(algorithm) || "EC".equals(algorithm)) { //$NON-NLS-1$ //$NON-NLS-2$
					checkECDSAKeySize(checkDate, keySize, qsState);
				}
			}
		}
	}
}
