package de.obvara.security.standard.validation.isismtt;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

public class SigGDates {

	// Date of expectation that the algorithm will become
	// insecure.

	/**
	 * SHA 1 will be insecure 2008-07-01
	 */
	public final static Date EXPIRATIONDATE_SIG_DIGEST_SHA1 = new GregorianCalendar(
			2008, 6, 1).getTime();

	/**
	 * RIPEMD160 will be insecure 2011-01-01
	 */
	public final static Date EXPIRATIONDATE_SIG_DIGEST_RIPEMD160 = new GregorianCalendar(
			2011, 0, 1).getTime();

	/**
	 * Months are zero-based here, so 0 is January; all dates are midnight, local zone.
	 */
	public final static Date EXPIRATIONDATE_CERTCREATE_DIGEST_SHA1 = new GregorianCalendar(
			2010, 0, 1).getTime();

	public final static Date EXPIRATIONDATE_CERTCREATE_DIGEST_SHA1_EXT = new GregorianCalendar(
			2011, 0, 1).getTime();
	
	public final static Date EXPIRATIONDATE_CERTVALIDATE_DIGEST_SHA1 = new GregorianCalendar(
			2016, 0, 1).getTime();

	public final static Date EXPIRATIONDATE_CERTVALIDATE_DIGEST_RIPEMD160 = new GregorianCalendar(
			2016, 0, 1).getTime();

	/**
	 * RSA Check in 2008-04-01
	 */
	public final static Date EXPIRATIONDATE_SIG_RSA_1024_1279 = new GregorianCalendar(
			2008, 3, 1).getTime();

	/**
	 * RSA Check in 2009-01-01
	 */
	public final static Date EXPIRATIONDATE_SIG_RSA_1280_1535 = new GregorianCalendar(
			2009, 0, 1).getTime();

	/**
	 * RSA Check in 2010-01-01
	 */
	public final static Date EXPIRATIONDATE_SIG_RSA_1536_1727 = new GregorianCalendar(
			2010, 0, 1).getTime();

	/**
	 * RSA Check in 2011-01-01
	 */
	public final static Date EXPIRATIONDATE_SIG_RSA_1728_1975 = new GregorianCalendar(
			2011, 0, 1).getTime();

	/**
	 * RSA Check in 2017-01-01
	 */
	public final static Date EXPIRATIONDATE_SIG_RSA_1976_2047 = new GregorianCalendar(
			2017, 0, 1).getTime();

	/**
	 * ECDSA Check in 2008-01-01
	 */
	public final static Date EXPIRATIONDATE_SIG_ECDSA_QPARAM_160 = new GregorianCalendar(
			2008, 0, 1).getTime();

	/**
	 * ECDSA Check in 2010-01-01
	 */
	public final static Date EXPIRATIONDATE_SIG_ECDSA_QPARAM_180 = new GregorianCalendar(
			2010, 0, 1).getTime();

	public final static Date EXPIRATIONDATE_SIG_ECDSA_QPARAM_224 = new GregorianCalendar(
			2016, 0, 1).getTime();

	/**
	 * Fallback for the stronger digests listed below and for key sizes above the listed ranges.
	 */
	private final static Date EXPIRATIONDATE_UNKNOWN = new GregorianCalendar(
			2020, 0, 1).getTime();

	private static final Map<String, Date> digestAlgorithmExpiration;
	static {
		/* create the map of digest algorithms and their expiration dates */
		digestAlgorithmExpiration = new HashMap<String, Date>(10);
		// Keys are exact, case-sensitive names, so "sha1" or "SHA-1" find nothing.
		digestAlgorithmExpiration.put( "SHA1", EXPIRATIONDATE_SIG_DIGEST_SHA1);
		digestAlgorithmExpiration.put( "RIPEMD160", EXPIRATIONDATE_SIG_DIGEST_RIPEMD160);
		digestAlgorithmExpiration.put( "SHA224", EXPIRATIONDATE_UNKNOWN);
		digestAlgorithmExpiration.put( "SHA256", EXPIRATIONDATE_UNKNOWN);
		digestAlgorithmExpiration.put( "SHA384", EXPIRATIONDATE_UNKNOWN);
		digestAlgorithmExpiration.put( "SHA512", EXPIRATIONDATE_UNKNOWN);
	}

	/**
	 * Returns the expiration date of a given digest algorithm.
	 * 
	 * @param digestAlgorithm
	 *            The algorithm Id for which this method returns the expiration
	 *            date.
	 * @return the date, or <code>null</code> if this method does not know the
	 *         algorithm.
	 */
	public static Date getExpirationDateForDigestAlgorithm(String digestAlgorithm) {
		// Returns null for any name not entered in the static block above.
		return digestAlgorithmExpiration.get( digestAlgorithm);
	}

	/**
	 * Returns the expiration date of a given ECDSA key size.
	 * 
	 * @param qBitLength
	 *            The ECDASA key size.
	 * @return the expiration date.
	 */
	public static Date getExpirationDateForECDSAKeySize(int qBitLength) {
		// Upper bounds are inclusive: up to 179 gives 2008-01-01, 180..223 gives 2010-01-01,
		// 224..260 gives 2016-01-01, and above 260 gives the fallback.
		if (qBitLength <= 179) {
			return EXPIRATIONDATE_SIG_ECDSA_QPARAM_160;
		} else if (qBitLength <= 223) {
			return EXPIRATIONDATE_SIG_ECDSA_QPARAM_180;
		} else if (qBitLength <= 260) {
			return EXPIRATIONDATE_SIG_ECDSA_QPARAM_224;
		} else {
			return EXPIRATIONDATE_UNKNOWN;
		}
	}
	
	/**
	 * Returns the expiration date of a given RSA key size.
	 * 
	 * @param keySize
	 *            The RSA key size.
	 * @return the expiration date.
	 */
	public static Date getExpirationDateForRSAKeySize(int keySize) {
		// Upper bounds are exclusive, and sizes below 1024 get the first date too. For example,
		// 1500 gives 2009-01-01, and 2048 or more gives the fallback.
		if ( keySize < 1280)
			return EXPIRATIONDATE_SIG_RSA_1024_1279;
		else if ( keySize < 1536)
			return EXPIRATIONDATE_SIG_RSA_1280_1535;
		else if ( keySize < 1728)
			return EXPIRATIONDATE_SIG_RSA_1536_1727;
		else if ( keySize < 1976)
			return EXPIRATIONDATE_SIG_RSA_1728_1975;
		else if ( keySize < 2048)
			return EXPIRATIONDATE_SIG_RSA_1976_2047;
		else
			return EXPIRATIONDATE_UNKNOWN;
	}
}
