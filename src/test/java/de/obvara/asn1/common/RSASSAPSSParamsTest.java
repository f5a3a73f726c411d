/*
 * Checks that RSASSAPSSParams encodes its fields in tag order, whatever order the setters ran in.
 * Salt length and trailer field must be left out when they hold their defaults, and BouncyCastle
 * must read the result.
 */
package de.obvara.asn1.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.RSASSAPSSparams;
import org.junit.jupiter.api.Test;

/**
 * RSASSA-PSS parameters: tag order and fields left out at their default.
 */
class RSASSAPSSParamsTest {

	/**
	 * SHA-256 serves as the hash and as the MGF1 parameter, the trailer field is 1, and the caller
	 * gives the salt length.
	 */
	private static RSASSAPSSParams create(int saltLength) {
		RSASSAPSSParams params = RSASSAPSSParams.FACTORY.createNew();
		// set out of order: the encoding still follows the tags
		params.setSaltLength(saltLength);
		params.setTrailerField(1);
		params.setHashAlgorithm(AlgorithmIdentifier.create(NISTObjectIdentifiers.id_sha256.getId()));
		AlgorithmIdentifier mgf = AlgorithmIdentifier.create(PKCSObjectIdentifiers.id_mgf1.getId());
		mgf.setParameters(AlgorithmIdentifier.create(NISTObjectIdentifiers.id_sha256.getId()));
		params.setMaskGenAlgorithm(mgf);
		return params;
	}

	@Test
	void isReadByBouncyCastle() throws Exception {
		RSASSAPSSParams params = create(32);

		RSASSAPSSparams read = RSASSAPSSparams.getInstance(params.getDEREncoded());
		assertEquals(NISTObjectIdentifiers.id_sha256, read.getHashAlgorithm().getAlgorithm());
		assertEquals(PKCSObjectIdentifiers.id_mgf1, read.getMaskGenAlgorithm().getAlgorithm());
		assertEquals(NISTObjectIdentifiers.id_sha256, org.bouncycastle.asn1.x509.AlgorithmIdentifier
				.getInstance(read.getMaskGenAlgorithm().getParameters()).getAlgorithm());
		assertEquals(32, read.getSaltLength().intValue());
		assertEquals(1, read.getTrailerField().intValue());
		ASN1Sequence sequence = ASN1Sequence.getInstance(params.getDEREncoded());
		// Salt 32 differs from the default of 20 and is kept, while trailer field 1 is the default
		// and is dropped, leaving hash [0], mask generation [1] and salt [2].
		assertEquals(3, sequence.size());
		for (int i = 0; i < 3; i++) {
			assertEquals(i, ((ASN1TaggedObject) sequence.getObjectAt(i)).getTagNo());
		}
	}

	@Test
	void defaultSaltLengthAndTrailerAreLeftOut() throws Exception {
		ASN1Sequence sequence = ASN1Sequence.getInstance(create(20).getDEREncoded());

		// With salt 20, only hash and mask generation remain, and BouncyCastle still reports the
		// default of 20.
		assertEquals(2, sequence.size());
		assertEquals(20, RSASSAPSSparams.getInstance(sequence).getSaltLength().intValue());
	}
}
