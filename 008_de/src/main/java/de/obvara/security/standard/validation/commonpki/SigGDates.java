package de.obvara.security.standard.validation.commonpki;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

/**
 * All static dates used in SigG.
 * <p>
 * SigG provides a table of expiration dates for algorithms, formulized as QParam. These QParas describe the used algorithms and parameters.
 * Thus the usable expiration time is depending on the algorithm AND the length of the key.
 * <p>
 * 
 * 
 */
public class SigGDates {

    /**
     * Expiration date for SHA1 digest algorithm for signatures. Valid signatures must have been created before this date.
     */
    static public final Date EXPIRATIONDATE_SIG_DIGEST_SHA1 = new GregorianCalendar(2008, 6, 1).getTime();

    /**
     * Expiration date for RIPEMD160 digest algorithm for signatures. Valid signatures must have been created before this date.
     */
    static public final Date EXPIRATIONDATE_SIG_DIGEST_RIPEMD160 = new GregorianCalendar(2011, 0, 1).getTime();

    /**
     * Expiration date for SHA1 digest algorithm for certificates. Valid certificates must have been created before this date, to be acceptable for signature creation.
     */
    static public final Date EXPIRATIONDATE_CERTCREATE_DIGEST_SHA1 = new GregorianCalendar(2010, 0, 1).getTime();

    /**
     * Expiration date for SHA1 digest algorithm for certificates. Valid certificates must have been created before this date, to be acceptable for external signature creation.
     */
    static public final Date EXPIRATIONDATE_CERTCREATE_DIGEST_SHA1_EXT = new GregorianCalendar(2011, 0, 1).getTime();

    /**
     * Expiration date for SHA1 digest algorithm for certificates. Valid certificates must have been valid ON this date, to be acceptable for signature validation.
     */
    static public final Date EXPIRATIONDATE_CERTVALIDATE_DIGEST_SHA1 = new GregorianCalendar(2016, 0, 1).getTime();

    /**
     * Expiration date for RIPEMD160 digest algorithm for certificates. Valid certificates must have been valid ON this date, to be acceptable for signature validation.
     */
    static public final Date EXPIRATIONDATE_CERTVALIDATE_DIGEST_RIPEMD160 = new GregorianCalendar(2016, 0, 1).getTime();

    /**
     * Expiration date for 1024-1279 RSA keys. Valid certificates must have been created before this date.
     */
    static public final Date EXPIRATIONDATE_SIG_RSA_1024_1279 = new GregorianCalendar(2008, 3, 1).getTime();

    /**
     * Expiration date for 1280-1535 RSA keys. Valid certificates must have been created before this date.
     */
    static public final Date EXPIRATIONDATE_SIG_RSA_1280_1535 = new GregorianCalendar(2009, 0, 1).getTime();

    /**
     * Expiration date for 1536-1727 RSA keys. Valid certificates must have been created before this date.
     */
    static public final Date EXPIRATIONDATE_SIG_RSA_1536_1727 = new GregorianCalendar(2010, 0, 1).getTime();

    /**
     * Expiration date for 1728-1975 RSA keys. Valid certificates must have been created before this date.
     */
    static public final Date EXPIRATIONDATE_SIG_RSA_1728_1975 = new GregorianCalendar(2011, 0, 1).getTime();

    /**
     * Expiration date for 1976-2047 RSA keys. Valid certificates must have been valid ON this date.
     */
    static public final Date EXPIRATIONDATE_SIG_RSA_1976_2047 = new GregorianCalendar(2017, 0, 1).getTime();

    /**
     * Expiration date for 160 bit Q parameters for ECDSA. Valid certificates must have been created before this date.
     */
    static public final Date EXPIRATIONDATE_SIG_ECDSA_QPARAM_160 = new GregorianCalendar(2008, 0, 1).getTime();

    /**
     * Expiration date for 180 bit Q parameters for ECDSA. Valid certificates must have been created before this date.
     */
    static public final Date EXPIRATIONDATE_SIG_ECDSA_QPARAM_180 = new GregorianCalendar(2010, 0, 1).getTime();

    /**
     * Expiration date for 224 bit Q parameters for ECDSA. Valid certificates must have been created before this date.
     */
    static public final Date EXPIRATIONDATE_SIG_ECDSA_QPARAM_224 = new GregorianCalendar(2016, 0, 1).getTime();

    /**
     * This is the fallback for digest names not in the table and for keys above the highest size
     * range. GregorianCalendar months are zero-based, so month 0 is January and the 6 in the SHA1
     * constant means July. All dates are midnight in the default time zone at class load. They are
     * shared mutable Date objects, so callers must not modify a returned value.
     */
    private static final Date EXPIRATIONDATE_UNKNOWN = new GregorianCalendar(2020, 0, 1).getTime();

    /**
     * Keys are matched exactly and case-sensitively, so "SHA-1" or "sha1" do not match "SHA1" and
     * fall back to EXPIRATIONDATE_UNKNOWN.
     */
    static private final Map<String, Date> digestAlgorithmExpiration = new HashMap<String, Date>(10);
    static {
        // These puts rely on the constants being declared above this block. A constant declared
        // below would still be null here, and its lookup would silently fall back to
        // EXPIRATIONDATE_UNKNOWN.
        digestAlgorithmExpiration.put("SHA1", EXPIRATIONDATE_SIG_DIGEST_SHA1);
        digestAlgorithmExpiration.put("RIPEMD160", EXPIRATIONDATE_SIG_DIGEST_RIPEMD160);
        digestAlgorithmExpiration.put("SHA224", EXPIRATIONDATE_UNKNOWN);
        digestAlgorithmExpiration.put("SHA256", EXPIRATIONDATE_UNKNOWN);
        digestAlgorithmExpiration.put("SHA384", EXPIRATIONDATE_UNKNOWN);
        digestAlgorithmExpiration.put("SHA512", EXPIRATIONDATE_UNKNOWN);
        digestAlgorithmExpiration.put("RIPEMD256", EXPIRATIONDATE_UNKNOWN);
    }

    /**
     * Calculate the expiration date for a digest algorithm.
     * 
     * @param digestAlgorithm
     *            Digest algorithm
     * @return Date the digest algorithm should not be used for later.
     */
    static public Date getExpirationDateForDigestAlgorithm(String digestAlgorithm) {
        // HashMap accepts a null key, so a null name finds nothing and gets EXPIRATIONDATE_UNKNOWN
        // rather than an exception.
        Date dt = digestAlgorithmExpiration.get(digestAlgorithm);
        if (dt == null) {
            dt = EXPIRATIONDATE_UNKNOWN;
        }
        return dt;
    }

    /**
     * Calculate the expiration date for the keysize of an ECDSA key. Q parameter from signature verification keys in certificates is used.
     * 
     * @param keySize
     *            Key size of the certified key in bits.
     * @return Date the key should not be used for later.
     */
    static public Date getExpirationDateForECDSAKeySize(int keySize) {
        // The bounds are 180 to 223 for the 180 date, 224 to 260 for the 224 date, and above 260
        // unknown. Example: 256 gets the 224 date and 384 gets EXPIRATIONDATE_UNKNOWN. Zero or
        // negative sizes fall into the 160 range.
        if (keySize <= 179) {
            return EXPIRATIONDATE_SIG_ECDSA_QPARAM_160;
        } else if (keySize <= 223) {
            return EXPIRATIONDATE_SIG_ECDSA_QPARAM_180;
        } else if (keySize <= 260) {
            return EXPIRATIONDATE_SIG_ECDSA_QPARAM_224;
        } else {
            return EXPIRATIONDATE_UNKNOWN;
        }
    }

    /**
     * Calculate the expiration date for the keysize of an RSA key. Modulus from signature verification keys in certificates is used.
     * 
     * @param keySize
     *            Key size of the certified key in bits.
     * @return Date the key should not be used for later.
     */
    static public Date getExpirationDateForRSAKeySize(int keySize) {
        // Sizes below 1024, including 0 and negative values, also get the 1024 to 1279 date.
        // Example: 2047 gets the 1976 to 2047 date, while 2048 and above get
        // EXPIRATIONDATE_UNKNOWN.
        if (keySize < 1280) {
            return EXPIRATIONDATE_SIG_RSA_1024_1279;
        } else if (keySize < 1536) {
            return EXPIRATIONDATE_SIG_RSA_1280_1535;
        } else if (keySize < 1728) {
            return EXPIRATIONDATE_SIG_RSA_1536_1727;
        } else if (keySize < 1976) {
            return EXPIRATIONDATE_SIG_RSA_1728_1975;
        } else if (keySize < 2048) {
            return EXPIRATIONDATE_SIG_RSA_1976_2047;
        } else {
            return EXPIRATIONDATE_UNKNOWN;
        }
    }

    /**
     * The day the digest algorithm expires for signatures (as {@link #getExpirationDateForDigestAlgorithm}).
     */
    static public java.time.LocalDate getExpirationForDigestAlgorithm(String digestAlgorithm) {
        return de.obvara.tools.date.DateTools.toLocalDate(getExpirationDateForDigestAlgorithm(digestAlgorithm));
    }

    static public java.time.LocalDate getExpirationForECDSAKeySize(int keySize) {
        return de.obvara.tools.date.DateTools.toLocalDate(getExpirationDateForECDSAKeySize(keySize));
    }

    static public java.time.LocalDate getExpirationForRSAKeySize(int keySize) {
        return de.obvara.tools.date.DateTools.toLocalDate(getExpirationDateForRSAKeySize(keySize));
    }
}
