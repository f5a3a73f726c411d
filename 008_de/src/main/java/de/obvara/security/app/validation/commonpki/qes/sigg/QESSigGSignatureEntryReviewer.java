/*
 * Applies the SigG profile's algorithm-expiry checks to a signature entry once the superclass
 * review has run. validate picks a reference date: the entry's own date, or the current time if
 * the entry has none. It checks each SHA1 or RIPEMD160 digest, and the RSA or EC key size of the
 * signer certificate, against fixed SigG expiration dates. Each check compares the expiration with
 * two dates. If the reference date is past it, the entry is invalidated and an up-to-date flag is
 * cleared. If only today is past it, just a reduced-authenticity warning is added. The shared
 * static DateFormat is cloned before each use.
 */
package de.obvara.security.app.validation.commonpki.qes.sigg;

import de.obvara.security.app.validation.commonpki.qes.CommonPKIProfile;
import de.obvara.security.app.validation.commonpki.qes.QESSignatureEntryReviewer;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.standard.validation.VSQualification;
import de.obvara.security.standard.validation.ValidationMessage;
import de.obvara.security.standard.validation.commonpki.SigGDates;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSDigest;
import de.obvara.security.validation.IVSSignature;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.tools.date.DateEnvironment;
import de.obvara.tools.message.MessageBundle;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/**
 * Common review for all types of signatures
 */
public class QESSigGSignatureEntryReviewer extends QESSignatureEntryReviewer {

	private static final MessageBundle Msg = PACKAGE.Messages;

	/**
	 * Shared by all instances and threads; every use formats through a clone because a DateFormat
	 * instance keeps mutable state and is not thread-safe.
	 */
	private static final DateFormat DATEFORMAT = DateFormat.getDateInstance();

	public QESSigGSignatureEntryReviewer() {
		super();
	}

	public QESSigGSignatureEntryReviewer(int severity) {
		super(severity);
	}

	/**
	 * @param now
	 * @param digestAlgorithmName
	 * @param cmp
	 * @param expiration
	 * @param qualification
	 */
	protected void checkDigestAlgorithmQuality(Date now, String digestAlgorithmName, String cmp, Date expiration,
			VSQualification qualification) {
		// The name match is exact and case-sensitive, so a name such as "SHA-1" or "sha1" is not
		// caught by this check; any name that does not match passes silently.
		if (cmp.equals(digestAlgorithmName)) {
			// Date.after is strict, so a reference date exactly equal to the expiration still
			// counts as in time and falls through to the today check.
			if (now.after(expiration)) {
				String sExpirationDate = ((DateFormat) DATEFORMAT.clone()).format(expiration);
				qualification.invalidate(Msg.getString("QESSigGSignatureEntryReviewer.signature.SigDigestAlgorithmExpired", //$NON-NLS-1$
						digestAlgorithmName, sExpirationDate));
				qualification.setDigestAlgorithmUpToDate(false);
			} else if (DateEnvironment.get().today().after(expiration)) {
				String sExpirationDate = ((DateFormat) DATEFORMAT.clone()).format(expiration);
				String sMessage = Msg.getString("QESSigGSignatureEntryReviewer.signature.SigDigestAlgorithmExpired", //$NON-NLS-1$
						digestAlgorithmName, sExpirationDate);
				qualification.addMessage(ValidationMessage.createWarning(sMessage + " " //$NON-NLS-1$
						+ Msg.getString("QESSigGSignatureEntryReviewer.signature.ReducedAuthenticity"))); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Checks the digest algorithms of the signature against their SigG
	 * expiration dates.
	 * 
	 * @param signatureEntry
	 * @param qualification
	 * @param now
	 */
	protected void checkDigestAlgorithmQuality(IVSSignatureEntry signatureEntry, VSQualification qualification,
			Date now) {
		IVSSignature signatureState = signatureEntry.getSignatureState();
		// An entry without signature state gets no digest check at all.
		if (signatureState != null) {
			List<IVSDigest> digestStates = signatureState.getDigestStates();
			for (IVSDigest digestState : digestStates) {
				String algorithm = digestState.getAlgorithmName();
				// Each digest state is tested against both names in turn; since the names differ,
				// at most one of the two calls can act on a given digest.
				checkDigestAlgorithmQuality(now, algorithm, "SHA1", //$NON-NLS-1$
						SigGDates.EXPIRATIONDATE_SIG_DIGEST_SHA1, qualification);
				checkDigestAlgorithmQuality(now, algorithm, "RIPEMD160", //$NON-NLS-1$
						SigGDates.EXPIRATIONDATE_SIG_DIGEST_RIPEMD160, qualification);
			}
		}
	}

	/**
	 * Checks the ECDSA key size against its SigG expiration date.
	 * 
	 * @param now
	 * @param keysize
	 * @param qualification
	 */
	protected void checkECDSAKeySize(Date now, int keysize, VSQualification qualification) {
		// A negative size means the key size could not be read. The method returns before the date
		// lookup, so SigGDates is never asked about a negative size.
		if (keysize < 0) {
			qualification.invalidate(ValidationMessage.createError(
					Msg.getString("QESSigGSignatureEntryReviewer.ErrorReadingKeysize"))); //$NON-NLS-1$
			qualification.setSignatureAlgorithmUpToDate(false);
			return;
		}
		// The expiration depends on the size. A larger key may map to a later date, so only the
		// looked-up date decides, not a fixed threshold.
		Date expiration = SigGDates.getExpirationDateForECDSAKeySize(keysize);
		if (now.after(expiration)) {
			qualification.invalidate(Msg.getString("QESSigGSignatureEntryReviewer.signature.ECDSAKeySizeExpired", //$NON-NLS-1$
					String.valueOf(keysize), ((DateFormat) DATEFORMAT.clone()).format(expiration)));
			qualification.setSignatureAlgorithmUpToDate(false);
		} else if (DateEnvironment.get().today().after(expiration)) {
			String sExpirationDate = ((DateFormat) DATEFORMAT.clone()).format(expiration);
			String sMessage = Msg.getString("QESSigGSignatureEntryReviewer.signature.ECDSAKeySizeExpired", //$NON-NLS-1$
					String.valueOf(keysize), sExpirationDate);
			qualification.addMessage(ValidationMessage.createWarning(sMessage + " " //$NON-NLS-1$
					+ Msg.getString("QESSigGSignatureEntryReviewer.signature.ReducedAuthenticity"))); //$NON-NLS-1$
		}
	}

	/**
	 * Checks the RSA key size against its SigG expiration date.
	 * 
	 * @param now
	 * @param keysize
	 * @param qualification
	 */
	protected void checkRSAKeySize(Date now, int keysize, VSQualification qualification) {
		// The same unreadable-size handling as for ECDSA, done before the 1024-bit floor so that a
		// negative size gets the read-error message and not a too-short message.
		if (keysize < 0) {
			qualification.invalidate(ValidationMessage.createError(
					Msg.getString("QESSigGSignatureEntryReviewer.ErrorReadingKeysize"))); //$NON-NLS-1$
			qualification.setSignatureAlgorithmUpToDate(false);
			return;
		}
		// if the key size reading was successful, but the key size is < 1024
		// bits, it should be replaced
		if (keysize < 1024) {
			qualification.invalidate(Msg.getString("QESSigGSignatureEntryReviewer.signature.RSAKeySizeTooShort", //$NON-NLS-1$
					String.valueOf(keysize)));
			qualification.setSignatureAlgorithmUpToDate(false);
			return;
		}
		// Reached only for sizes of at least 1024 bits; for example, 2048 looks up its own expiry,
		// and a 1000-bit key has already returned above.
		Date expiration = SigGDates.getExpirationDateForRSAKeySize(keysize);
		if (now.after(expiration)) {
			qualification.invalidate(Msg.getString("QESSigGSignatureEntryReviewer.signature.RSAKeySizeExpired", //$NON-NLS-1$
					String.valueOf(keysize), ((DateFormat) DATEFORMAT.clone()).format(expiration)));
			qualification.setSignatureAlgorithmUpToDate(false);
		} else if (DateEnvironment.get().today().after(expiration)) {
			String sExpirationDate = ((DateFormat) DATEFORMAT.clone()).format(expiration);
			String sMessage = Msg.getString("QESSigGSignatureEntryReviewer.signature.RSAKeySizeExpired", //$NON-NLS-1$
					String.valueOf(keysize), sExpirationDate);
			qualification.addMessage(ValidationMessage.createWarning(sMessage + " " //$NON-NLS-1$
					+ Msg.getString("QESSigGSignatureEntryReviewer.signature.ReducedAuthenticity"))); //$NON-NLS-1$
		}
	}

	@Override
	protected CommonPKIProfile getValidityPolicy() {
		return CommonPKIProfile.QES_SigG;
	}

	@Override
	protected void validate(IVSSignatureEntry signatureEntry, VSQualification qualification) {
		super.validate(signatureEntry, qualification);

		// Both the digest and key-size checks use this single date, so they judge expiry against
		// the same moment.
		Date referenceDate = signatureEntry.getReferenceDate();
		if (referenceDate == null) {
			referenceDate = DateEnvironment.get().now();
		}

		checkDigestAlgorithmQuality(signatureEntry, qualification, referenceDate);

		IVSCertificate certificateState = signatureEntry.getCertificateState();
		if (certificateState != null) {
			IX509PublicKeyCertificate signerCertificate = null;
			// With no validation target, or an implementation that yields null, no key-size check
			// runs and the entry is not invalidated for that.
			if (certificateState.getValidationTarget() != null) {
				// The cast assumes the target's implementation is an X.509 public-key certificate;
				// any other type throws ClassCastException out of validate.
				signerCertificate = (IX509PublicKeyCertificate) certificateState.getValidationTarget().getImpl();
			}
			if (signerCertificate != null) {
				int keysize = signerCertificate.getKeyBitSize();
				String az = signerCertificate.getPublicKey().getAlgorithm();
				// JCA providers report elliptic-curve keys as "EC" or, in some providers, "ECDSA",
				// so both are accepted. Other algorithms, for example DSA, get no key-size check.
				if ("RSA".equals(az)) {
					checkRSAKeySize(referenceDate, keysize, qualification);
				} else if ("ECDSA".equals(az) || "EC".equals(az)) {
					checkECDSAKeySize(referenceDate, keysize, qualification);
				}
			}
		}
	}

}
