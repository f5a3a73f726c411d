/*
 * Checks that CryptoDates maps digest algorithm names and RSA or ECDSA key sizes to the
 * suitability end dates held in SigGDates. It answers null for SHA-256, 3072-bit RSA, 256-bit
 * ECDSA and a null name.
 */
package de.obvara.security.standard.validation.commonpki;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

/**
 * Suitability ends of algorithms and key sizes used for evidence record renewal checks.
 */
class CryptoDatesTest {

	@Test
	void expirationDates() {
		assertEquals(SigGDates.EXPIRATIONDATE_SIG_DIGEST_SHA1, CryptoDates.getExpirationDateForDigestAlgorithm("SHA-1"));
		// The lower-case spelling without a hyphen resolves to the same date as "SHA-1".
		assertEquals(SigGDates.EXPIRATIONDATE_SIG_DIGEST_SHA1, CryptoDates.getExpirationDateForDigestAlgorithm("sha1"));
		// MD5 gets a date earlier than one millisecond after the epoch, so it is already past its
		// end for any later point in time.
		assertTrue(CryptoDates.getExpirationDateForDigestAlgorithm("MD5").before(new Date(1)));
		assertNull(CryptoDates.getExpirationDateForDigestAlgorithm("SHA-256"));
		assertNull(CryptoDates.getExpirationDateForDigestAlgorithm(null));

		assertEquals(SigGDates.EXPIRATIONDATE_SIG_RSA_1976_2047, CryptoDates.getExpirationDateForRSAKeySize(2047));
		// GregorianCalendar counts months from 0, so month 0 here is January.
		assertEquals(new GregorianCalendar(2024, 0, 1).getTime(), CryptoDates.getExpirationDateForRSAKeySize(2048));
		assertNull(CryptoDates.getExpirationDateForRSAKeySize(3072));

		assertEquals(SigGDates.EXPIRATIONDATE_SIG_ECDSA_QPARAM_224, CryptoDates.getExpirationDateForECDSAKeySize(224));
		assertNull(CryptoDates.getExpirationDateForECDSAKeySize(256));
	}

}
