package de.obvara.security.standard.validation.commonpki;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * The dates up to which digest algorithms and signature key sizes are suitable for signatures
 * (the German signature catalogue: the {@link SigGDates} of the algorithms that expired
 * earlier, the end of 2015 for SHA-224 and 224 bit EC keys, the end of 2023 for RSA keys of
 * 2048 to 2999 bits). null means no end of suitability is known.
 */
public class CryptoDates {

	/**
	 * MD2, MD4 and MD5 were never suitable.
	 */
	static private final Date EXPIRATIONDATE_NEVER_SUITABLE = new Date(0);

	static private final Date EXPIRATIONDATE_SHA224 = new GregorianCalendar(2016, 0, 1).getTime();

	static private final Date EXPIRATIONDATE_SIG_RSA_2048_2999 = new GregorianCalendar(2024, 0, 1).getTime();

	/**
	 * @param digestAlgorithm
	 *            e.g. "SHA1", "SHA-256" (case and dashes do not matter)
	 */
	static public Date getExpirationDateForDigestAlgorithm(String digestAlgorithm) {
		if (digestAlgorithm == null) {
			return null;
		}
		String name = digestAlgorithm.toUpperCase(Locale.ROOT).replace("-", ""); //$NON-NLS-1$ //$NON-NLS-2$
		switch (name) {
		case "MD2": //$NON-NLS-1$
		case "MD4": //$NON-NLS-1$
		case "MD5": //$NON-NLS-1$
			return EXPIRATIONDATE_NEVER_SUITABLE;
		case "SHA1": //$NON-NLS-1$
		case "SHA": //$NON-NLS-1$
			return SigGDates.EXPIRATIONDATE_SIG_DIGEST_SHA1;
		case "RIPEMD160": //$NON-NLS-1$
			return SigGDates.EXPIRATIONDATE_SIG_DIGEST_RIPEMD160;
		case "SHA224": //$NON-NLS-1$
			return EXPIRATIONDATE_SHA224;
		default:
			return null;
		}
	}

	/**
	 * @param keySize
	 *            the size of the EC key (of its group order q) in bits
	 */
	static public Date getExpirationDateForECDSAKeySize(int keySize) {
		if (keySize < 180) {
			return SigGDates.EXPIRATIONDATE_SIG_ECDSA_QPARAM_160;
		} else if (keySize < 224) {
			return SigGDates.EXPIRATIONDATE_SIG_ECDSA_QPARAM_180;
		} else if (keySize < 250) {
			return SigGDates.EXPIRATIONDATE_SIG_ECDSA_QPARAM_224;
		}
		return null;
	}

	/**
	 * @param keySize
	 *            the size of the RSA modulus in bits
	 */
	static public Date getExpirationDateForRSAKeySize(int keySize) {
		if (keySize < 1280) {
			return SigGDates.EXPIRATIONDATE_SIG_RSA_1024_1279;
		} else if (keySize < 1536) {
			return SigGDates.EXPIRATIONDATE_SIG_RSA_1280_1535;
		} else if (keySize < 1728) {
			return SigGDates.EXPIRATIONDATE_SIG_RSA_1536_1727;
		} else if (keySize < 1976) {
			return SigGDates.EXPIRATIONDATE_SIG_RSA_1728_1975;
		} else if (keySize < 2048) {
			return SigGDates.EXPIRATIONDATE_SIG_RSA_1976_2047;
		} else if (keySize < 3000) {
			return EXPIRATIONDATE_SIG_RSA_2048_2999;
		}
		return null;
	}

	private CryptoDates() {
	}

}
