/*
 * Checks that WrappedASN1Object.create turns DER bytes into the matching wrapper type. The wrapper
 * must expose tag, time and string values and encode back to the same bytes. Wrappers created
 * empty must encode a valid empty value.
 */
package de.obvara.asn1.basic;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERGeneralizedTime;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DERUTCTime;
import org.bouncycastle.asn1.ASN1Encodable;
import org.junit.jupiter.api.Test;

/**
 * The wrappers over BouncyCastle 1.87: parsed input comes as DL/ASN1 base types, not as the DER
 * types the old parser gave.
 */
class WrappedASN1ObjectTest {

	@Test
	void parsedTaggedObjectIsWrappedAndEncodesAsBefore() throws Exception {
		// An explicit [1] tag around an IA5String; create must return the tagged wrapper, with the
		// inner string reachable through getValue.
		byte[] encoded = new DERTaggedObject(true, 1, new DERIA5String("x")).getEncoded(ASN1Encoding.DER);
		WrappedASN1Object wrapped = WrappedASN1Object.create(encoded);
		assertTrue(wrapped.isTagged());
		WrappedASN1TaggedObject tagged = (WrappedASN1TaggedObject) wrapped;
		assertEquals(1, tagged.getTagNo());
		assertTrue(tagged.isExplicit());
		assertTrue(tagged.getValue().isIA5String());
		assertEquals("x", tagged.stringValue());
		assertArrayEquals(encoded, wrapped.derEncoded());
	}

	@Test
	void parsedSequenceKeepsItsTimeTypes() throws Exception {
		// The instant 1700000000000 ms ends in 000, a whole second, so the date read back can be
		// compared exactly.
		Date date = new Date(1700000000000L);
		byte[] encoded = new DERSequence(new ASN1Encodable[] { new ASN1Integer(5), new DERGeneralizedTime(date),
				new DERUTCTime(date) }).getEncoded(ASN1Encoding.DER);
		WrappedASN1Object wrapped = WrappedASN1Object.create(encoded);
		assertTrue(wrapped.isSequence());
		WrappedASN1Sequence sequence = (WrappedASN1Sequence) wrapped;
		assertEquals(3, sequence.size());
		assertTrue(sequence.get(0).isInteger());
		// The two time kinds stay distinct wrapper types instead of collapsing into one common
		// time type.
		assertInstanceOf(WrappedASN1GeneralizedTime.class, sequence.get(1));
		assertEquals(date, ((WrappedASN1GeneralizedTime) sequence.get(1)).getDate());
		assertInstanceOf(WrappedASN1UTCTime.class, sequence.get(2));
		// Re-encoding the parsed sequence must give back the input bytes unchanged.
		assertArrayEquals(encoded, wrapped.derEncoded());
	}

	@Test
	void emptyStringWrappersEncodeEmptyValues() throws Exception {
		// Each empty wrapper encodes as its universal tag followed by length 0: PrintableString
		// 0x13, VisibleString 0x1a, IA5String 0x16, BMPString 0x1e.
		assertArrayEquals(new byte[] { 0x13, 0x00 }, new WrappedASN1PrintableString().derEncoded());
		assertArrayEquals(new byte[] { 0x1a, 0x00 }, new WrappedASN1VisibleString().derEncoded());
		assertArrayEquals(new byte[] { 0x16, 0x00 }, new WrappedASN1IA5String().derEncoded());
		assertArrayEquals(new byte[] { 0x1e, 0x00 }, new WrappedASN1BMPString().derEncoded());
	}

	@Test
	void identifierCreatedEmptyEncodesTheIdSetLater() throws Exception {
		// An identifier created without an id gets one later and must then encode exactly as
		// BouncyCastle encodes that OID.
		WrappedASN1Identifier identifier = new WrappedASN1Identifier();
		identifier.setId("1.2.840.113549.1.7.1");
		assertArrayEquals(new ASN1ObjectIdentifier("1.2.840.113549.1.7.1").getEncoded(ASN1Encoding.DER),
				identifier.derEncoded());
	}
}
