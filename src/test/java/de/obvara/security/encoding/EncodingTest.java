/*
 * Checks the raw RSA encodings used in this package, each through its encode and decode pair.
 * PKCS1Type1Encoding pads a message to the key length and strips the padding again, rejecting
 * damaged blocks and messages that are too long. WellKnownEncoding wraps a hash in a DigestInfo
 * chosen by the hash's length. PSSEncoding builds PSS parameters from a digest name.
 */
package de.obvara.security.encoding;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;

import org.junit.jupiter.api.Test;

/**
 * Rules of the raw RSA encodings: PKCS#1 type 1 padding, DigestInfo of well known hashes, PSS
 * parameters.
 */
class EncodingTest {

	@Test
	void pkcs1Type1PadsWithFFAndDecodesBack() throws IOException {
		PKCS1Type1Encoding encoding = new PKCS1Type1Encoding();
		encoding.setIntendedLengthBits(1024);
		byte[] message = { 1, 2, 3, 4, 5 };
		byte[] encoded = encoding.encode(message);
		// 1024 bits give a 128-byte block laid out as 00 01, a run of FF bytes, 00, then the
		// message. With a 5-byte message the FF run fills indexes 2 to 121, the zero sits at 122,
		// and the message fills 123 to 127.
		assertEquals(128, encoded.length);
		assertEquals(0, encoded[0]);
		assertEquals(1, encoded[1]);
		for (int i = 2; i < 128 - message.length - 1; i++) {
			assertEquals((byte) 0xff, encoded[i]);
		}
		assertEquals(0, encoded[128 - message.length - 1]);
		assertArrayEquals(message, encoding.decode(encoded));
		assertTrue(encoding.match(message, encoded));
	}

	@Test
	void pkcs1Type1RejectsBadPaddingAndTooLongMessages() throws IOException {
		PKCS1Type1Encoding encoding = new PKCS1Type1Encoding();
		encoding.setIntendedLengthBytes(64);
		byte[] encoded = encoding.encode(new byte[20]);
		// For a 20-byte message in a 64-byte block, the FF run covers indexes 2 to 42. Index 5
		// lies inside that run, so writing 0x12 there must make decode fail.
		encoded[5] = 0x12;
		assertThrows(IOException.class, () -> encoding.decode(encoded));
		byte[] type2 = encoding.encode(new byte[20]);
		// Byte 1 holds the block type. A value of 2 is not type 1, so decode rejects the block.
		type2[1] = 2;
		assertThrows(IOException.class, () -> encoding.decode(type2));
		// A 54-byte message in a 64-byte block leaves room for only 7 FF bytes. PKCS#1 type 1
		// needs at least 8, so encode must fail.
		assertThrows(IOException.class, () -> encoding.encode(new byte[64 - 10]));
	}

	@Test
	void wellKnownEncodingChoosesHashByLength() throws IOException {
		WellKnownEncoding encoding = new WellKnownEncoding();
		byte[] sha256 = new byte[32];
		sha256[0] = 7;
		byte[] encoded = encoding.encode(sha256);
		// DigestInfo prefix of SHA-256 (RFC 8017, 9.2 note 1)
		assertEquals((byte) 0x30, encoded[0]);
		// The encoding has the 19-byte DigestInfo prefix in front of the 32-byte hash, 51 bytes in
		// all.
		assertEquals(19 + 32, encoded.length);
		assertArrayEquals(sha256, encoding.decode(encoded));
		// 17 bytes match the length of no hash the encoding knows, so it cannot pick a DigestInfo
		// and throws.
		assertThrows(IOException.class, () -> encoding.encode(new byte[17]));
	}

	@Test
	void pssParametersFollowTheHash() {
		PSSParameterSpec spec = PSSEncoding.createPSSParameterSpec("SHA-256");
		assertEquals("SHA-256", spec.getDigestAlgorithm());
		assertEquals("MGF1", spec.getMGFAlgorithm());
		assertEquals("SHA-256", ((MGF1ParameterSpec) spec.getMGFParameters()).getDigestAlgorithm());
		// The salt length equals the hash length: 32 bytes for SHA-256 and 64 for SHA-512. An
		// unknown digest name gives IllegalArgumentException, not a default.
		assertEquals(32, spec.getSaltLength());
		assertEquals(64, PSSEncoding.createPSSParameterSpec("SHA-512").getSaltLength());
		assertThrows(IllegalArgumentException.class, () -> PSSEncoding.createPSSParameterSpec("NOPE"));
	}
}
