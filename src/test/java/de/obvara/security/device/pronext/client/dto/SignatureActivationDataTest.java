/*
 * Round-trips SignatureActivationData through DER. A SadTbs holding a token, a key id, a SHA-256
 * algorithm identifier and two hashes is paired with a signature, encoded, decoded with
 * getInstance and encoded again.
 */
package de.obvara.security.device.pronext.client.dto;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.junit.jupiter.api.Test;

class SignatureActivationDataTest {

	@Test
	void derRoundTrip() throws Exception {
		// Each field gets distinct byte values, so a swapped or dropped field fails an assertion.
		SadTbs tbs = new SadTbs(new byte[] { 1, 2 }, "key-1",
				new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256, DERNull.INSTANCE),
				List.of(new byte[] { 3 }, new byte[] { 4, 5 }));
		byte[] der = new SignatureActivationData(tbs, new byte[] { 9 }).getEncoded("DER");
		SignatureActivationData decoded = SignatureActivationData.getInstance(der);
		assertEquals("key-1", decoded.getTbs().getKeyId());
		assertArrayEquals(new byte[] { 1, 2 }, decoded.getTbs().getToken());
		// List order survives decoding: index 1 is still the second hash, {4, 5}.
		assertEquals(2, decoded.getTbs().getHashes().size());
		assertArrayEquals(new byte[] { 4, 5 }, decoded.getTbs().getHashes().get(1));
		assertArrayEquals(new byte[] { 9 }, decoded.getSignature());
		// Re-encoding gives identical bytes, so nothing in the DER is lost by decoding.
		assertArrayEquals(der, decoded.getEncoded("DER"));
	}
}
