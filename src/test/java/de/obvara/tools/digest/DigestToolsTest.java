/*
 * Checks digest creation and comparison. DigestTools.createDigester resolves an algorithm name, a
 * spelling variant or an OID to a digester whose digests carry the canonical name and the hash
 * bytes, and IDigest equality compares algorithm and bytes, not the spelling used. Digests made in
 * one shot, from a stream or piece by piece must agree. Digests round-trip through their encoded
 * form and Base64 text, bad input fails with IOException or NoSuchAlgorithmException, and
 * buffer-size suggestions are clamped to a fixed range.
 */
package de.obvara.tools.digest;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;

import org.junit.jupiter.api.Test;

class DigestToolsTest {

	/**
	 * Input for every hashing test; US_ASCII gives exactly the three bytes of the text.
	 */
	static final byte[] ABC = "abc".getBytes(StandardCharsets.US_ASCII);

	/**
	 * Expected SHA-256 value of ABC in lowercase hex, the form HexFormat.of() prints, so the
	 * string comparison needs no case folding.
	 */
	static final String SHA256_ABC = "ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad";

	@Test
	void digestsWithNamedAlgorithm() throws Exception {
		IDigest digest = DigestTools.createDigester("SHA-256").digest(ABC);
		assertEquals("SHA-256", digest.getAlgorithmName());
		assertEquals(SHA256_ABC, HexFormat.of().formatHex(digest.getBytes()));
	}

	@Test
	void algorithmSpellingsAndOidsMeanTheSameAlgorithm() throws Exception {
		// Each spelling, the dotted OID included, must map to the canonical name; the loop passes
		// the name as the assertion message so a failure shows which one broke.
		for (String name : new String[] { "SHA256", "sha-256", "2.16.840.1.101.3.4.2.1" }) {
			IDigester digester = DigestTools.createDigester(name);
			assertEquals("SHA-256", digester.getAlgorithmName(), name);
		}
		assertEquals("SHA-1", DigestTools.createDigester("SHA1").getAlgorithmName());
		// not in the JDK, taken from BouncyCastle
		assertEquals(20, DigestTools.createDigester("RIPEMD160").digest(ABC).getBytes().length);
		// An unknown name fails at lookup, before any data is hashed.
		assertThrows(NoSuchAlgorithmException.class, () -> DigestTools.createDigester("NOPE-1"));
	}

	@Test
	void equalityIgnoresNameSpelling() {
		// Only the bytes matter here, not where they came from; the same bytes under SHA-512 must
		// still compare unequal, so the algorithm is part of equality.
		byte[] value = HexFormat.of().parseHex(SHA256_ABC);
		assertEquals(DigestTools.createDigest("SHA-256", value),
				DigestTools.createDigest("SHA256", value));
		assertNotEquals(DigestTools.createDigest("SHA-256", value),
				DigestTools.createDigest("SHA-512", value));
		// clone keeps value untouched; XOR with 1 flips one bit of the first byte, and that single
		// bit must already break equality.
		byte[] other = value.clone();
		other[0] ^= 1;
		assertNotEquals(DigestTools.createDigest("SHA-256", value),
				DigestTools.createDigest("SHA-256", other));
	}

	@Test
	void streamAndIncrementalDigestsMatchOneShot() throws Exception {
		IDigest expected = DigestTools.createDigester("SHA-256").digest(ABC);
		// A buffer size of 1 forces one read per byte, so the stream path runs over three reads
		// for ABC.
		assertEquals(expected, DigestTools.digest(DigestTools.createDigester("SHA-256"),
				new ByteArrayInputStream(ABC), 1));
		IDigester digester = DigestTools.createDigester("SHA-256");
		// The first byte goes in through update and the other two (offset 1, length 2) through a
		// stream, so digestFinal hashes the split input "a" + "bc".
		digester.update(ABC, 0, 1);
		digester.digestUpdate(new ByteArrayInputStream(ABC, 1, 2));
		assertEquals(expected, digester.digestFinal());
		// digest(byte[]) discards what was fed before
		digester.update(ABC, 0, 3);
		assertEquals(expected, digester.digest(ABC));
	}

	@Test
	void digestInfoRoundTrip() throws Exception {
		IDigest digest = DigestTools.createDigester("SHA-256").digest(ABC);
		// Only the fixed header of the encoding is compared; the 32 bytes after it are the hash.
		byte[] encoded = digest.getEncoded();
		// SEQUENCE { SEQUENCE { OID sha256, NULL }, OCTET STRING (32) }
		byte[] prefix = HexFormat.of().parseHex("3031300d060960864801650304020105000420");
		assertArrayEquals(prefix, Arrays.copyOf(encoded, prefix.length));
		// decode and the byte-array and Base64-string forms of createDigest must all rebuild an
		// equal digest, while an IDigest passed as Object comes back as the very same instance.
		assertEquals(digest, DigestTools.decode(encoded));
		assertEquals(digest, DigestTools.createDigest(encoded));
		assertEquals(digest, DigestTools.createDigest((Object) Base64.getEncoder().encodeToString(encoded)));
		assertSame(digest, DigestTools.createDigest((Object) digest));
	}

	@Test
	void badEncodingsFail() {
		// Three arbitrary bytes are not a valid encoding.
		assertThrows(IOException.class, () -> DigestTools.decode(new byte[] { 1, 2, 3 }));
		// An Integer is none of the forms createDigest(Object) accepts in this test (byte array,
		// Base64 string, IDigest).
		assertThrows(IOException.class, () -> DigestTools.createDigest((Object) Integer.valueOf(1)));
		// Building a digest under an unknown name succeeds; the IOException only appears when
		// getEncoded is called.
		assertThrows(IOException.class,
				() -> DigestTools.createDigest("NOPE-1", new byte[1]).getEncoded());
	}

	@Test
	void bufferSizeStaysWithinLimits() {
		// Suggestions are clamped to 4096..65536: 10 rises to 4096, 10000 passes unchanged, 2^40
		// is capped at 65536, and a negative length also gets 65536.
		assertEquals(4096, DigestTools.suggestBufferSize(10));
		assertEquals(10000, DigestTools.suggestBufferSize(10000));
		assertEquals(65536, DigestTools.suggestBufferSize(1L << 40));
		assertEquals(65536, DigestTools.suggestBufferSize(-1));
	}
}
