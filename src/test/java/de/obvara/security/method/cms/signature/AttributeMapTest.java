/*
 * Tests how AttributeMap decodes a set of CMS attributes, and how one decoder rejects the wrong
 * input. The attribute helper wraps each value in a one-element DERSet, as CMS requires. The map
 * exposes the OIDs of every attribute present, and decodes those it has a decoder for: signing
 * time and signing certificate V2. For an attribute that is present but has no decoder, get
 * returns null while contains still reports it. An absent OID gives false and null.
 */
package de.obvara.security.method.cms.signature;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.security.method.cms.attribute.decoder.SignatureTimestampDecoder;
import de.obvara.security.signature.attribute.ISigningCertificate;
import de.obvara.security.signature.attribute.ISigningCertificateAttribute;
import de.obvara.security.signature.attribute.ISigningTimeAttribute;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Date;
import java.util.Set;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.asn1.ess.ESSCertIDv2;
import org.bouncycastle.asn1.ess.SigningCertificateV2;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.IssuerSerial;
import org.junit.jupiter.api.Test;

/**
 * Decoding of CMS attributes through the attribute map.
 */
class AttributeMapTest {

	/**
	 * CMS holds attribute values as a SET, so even one value is wrapped in a DERSet.
	 */
	private static Attribute attribute(org.bouncycastle.asn1.ASN1ObjectIdentifier type,
			org.bouncycastle.asn1.ASN1Encodable value) {
		return new Attribute(type, new DERSet(value));
	}

	@Test
	void knownAttributesAreDecoded() throws IOException {
		// A fixed instant, so the decoded time can be compared exactly.
		Date time = new Date(1700000000000L);
		// 32 bytes with the first set to 9. The decoded certificate digest must keep these bytes
		// unchanged.
		byte[] certHash = new byte[32];
		certHash[0] = 9;
		IssuerSerial issuerSerial = new IssuerSerial(new GeneralNames(new GeneralName(new X500Name("CN=Issuer"))),
				BigInteger.valueOf(77));
		ASN1EncodableVector vector = new ASN1EncodableVector();
		vector.add(attribute(CMSAttributes.signingTime, new Time(time)));
		vector.add(attribute(PKCSObjectIdentifiers.id_aa_signingCertificateV2,
				new SigningCertificateV2(new ESSCertIDv2[] { new ESSCertIDv2(certHash, issuerSerial) })));
		vector.add(attribute(PKCSObjectIdentifiers.pkcs_9_at_challengePassword, new DERUTF8String("x")));
		AttributeMap map = new AttributeMap(new DERSet(vector));

		// getOIDs lists every attribute in the set, the challenge password too, even though it has
		// no decoder.
		assertEquals(Set.of(ISigningTimeAttribute.OID, ISigningCertificateAttribute.OID_V2,
				PKCSObjectIdentifiers.pkcs_9_at_challengePassword.getId()), map.getOIDs());
		assertEquals(time, ((ISigningTimeAttribute) map.get(ISigningTimeAttribute.OID)).getTime());

		ISigningCertificate cert = ((ISigningCertificateAttribute) map.get(ISigningCertificateAttribute.OID_V2))
				.getSigningCertificates()[0];
		assertArrayEquals(certHash, cert.getDigest().getBytes());
		assertEquals("SHA-256", cert.getDigest().getAlgorithmName());
		assertEquals(BigInteger.valueOf(77), cert.getSerialNumber());
		// The issuer comes from the single directory name in the IssuerSerial's GeneralNames.
		assertEquals("CN=Issuer", cert.getIssuerName());

		// present, but no decoder known
		assertTrue(map.contains(PKCSObjectIdentifiers.pkcs_9_at_challengePassword.getId()));
		assertNull(map.get(PKCSObjectIdentifiers.pkcs_9_at_challengePassword.getId()));
		assertFalse(map.contains(ISigningCertificateAttribute.OID_V1));
		assertNull(map.get(ISigningCertificateAttribute.OID_V1));
	}

	@Test
	void signatureTimestampDecoderRejectsOtherAttributes() {
		Attribute other = attribute(CMSAttributes.signingTime, new Time(new Date()));
		// The decoder only takes a signature time-stamp attribute. A signing-time attribute, or an
		// object that is no attribute at all, gives IOException, not null.
		assertThrows(IOException.class, () -> new SignatureTimestampDecoder().decodeAttribute(other));
		assertThrows(IOException.class, () -> new SignatureTimestampDecoder().decodeAttribute("no attribute"));
	}
}
