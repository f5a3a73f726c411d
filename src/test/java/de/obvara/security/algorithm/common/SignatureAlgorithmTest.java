/*
 * Checks SignatureAlgorithm's static lookups. One test builds a signature OID from an encryption
 * algorithm, a digest and an optional padding; the other splits an OID or name back into its
 * digest and encryption parts, and registers aliases through the constructor.
 */
package de.obvara.security.algorithm.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

/**
 * Signature algorithm lookups and OIDs from their parts.
 */
class SignatureAlgorithmTest {

	@Test
	void oidFromEncryptionAndDigest() {
		assertEquals("1.2.840.113549.1.1.11", SignatureAlgorithm.createOID("RSA", "SHA-256", null));
		// aliases and OIDs of the digest, EC and ECDSA alike
		assertEquals("1.2.840.10045.4.3.2", SignatureAlgorithm.createOID("EC", "SHA256", null));
		// A digest may be given as an OID constant instead of a name.
		assertEquals("1.2.840.10045.4.3.3", SignatureAlgorithm.createOID("ECDSA", DigestAlgorithm.OID_SHA384, null));
		// With padding EMSA-PSS the OID no longer depends on the digest, which is why its hash
		// lookup below returns null.
		assertEquals("1.2.840.113549.1.1.10", SignatureAlgorithm.createOID("RSA", "SHA-256", "EMSA-PSS"));
		assertEquals("1.2.840.113549.1.1.5",
				SignatureAlgorithm.createOID(EncryptionAlgorithm.ALG_RSA, DigestAlgorithm.ALG_SHA1, "PKCS1Type1"));
		// An unknown digest or encryption name yields null, not an exception.
		assertNull(SignatureAlgorithm.createOID("RSA", "no digest", null));
		assertNull(SignatureAlgorithm.createOID("XYZ", "SHA-256", null));
	}

	@Test
	void partsFromOidOrName() {
		assertEquals("SHA-512", SignatureAlgorithm.getHashAlgorithmName("1.2.840.113549.1.1.13"));
		assertSame(DigestAlgorithm.ALG_SHA1, SignatureAlgorithm.getHashAlgorithm("sha1withrsa"));
		assertEquals("ECDSA", SignatureAlgorithm.getEncryptionAlgorithmName("1.2.840.10045.4.3.2"));
		assertNull(SignatureAlgorithm.getHashAlgorithm("1.2.840.113549.1.1.10"));
		assertNull(SignatureAlgorithm.getEncryptionAlgorithmName("1.2.3"));
		// Constructing with a name and a target registers the name: the canonical lookup resolves
		// to the target, and the plain lookup returns the alias object itself.
		SignatureAlgorithm alias = new SignatureAlgorithm("http://example/rsa-sha256",
				SignatureAlgorithm.ALG_SHA256WithRSAEncryption);
		assertSame(SignatureAlgorithm.ALG_SHA256WithRSAEncryption,
				SignatureAlgorithm.lookupAlgorithmCanonical("http://example/rsa-sha256"));
		assertSame(alias, SignatureAlgorithm.lookupAlgorithm("http://example/rsa-sha256"));
		// a PSS alias carries its own digest
		new SignatureAlgorithm("http://example/sha384-rsa-MGF1", DigestAlgorithm.ALG_SHA384,
				SignatureAlgorithm.ALG_RSASSA_PSS);
		// The PSS alias was registered with SHA-384, so its hash name comes from the alias even
		// though the PSS OID alone gives none.
		assertEquals("SHA-384", SignatureAlgorithm.getHashAlgorithmName("http://example/sha384-rsa-MGF1"));
	}
}
