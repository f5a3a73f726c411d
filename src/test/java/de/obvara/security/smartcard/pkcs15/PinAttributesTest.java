package de.obvara.security.smartcard.pkcs15;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Enumerated;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.junit.jupiter.api.Test;

/**
 * PKCS#15 PinAttributes as a card stores them: the named PIN flags and the PIN reference read
 * from their own fields.
 */
class PinAttributesTest {

	@Test
	void flagsAndReferenceAreReadFromTheirFields() throws Exception {
		ASN1EncodableVector v = new ASN1EncodableVector();
		// pinFlags: case-sensitive (0) and initialized (4), i.e. the bits 1000 1...
		v.add(new DERBitString(new byte[] { (byte) 0x88 }, 3));
		// pinType ascii-numeric, minLength 6, storedLength 8
		v.add(new ASN1Enumerated(1));
		v.add(new ASN1Integer(6));
		v.add(new ASN1Integer(8));
		// maxLength [0] 12, pinReference [1] 0x81
		v.add(new DERTaggedObject(false, 0, new ASN1Integer(12)));
		v.add(new DERTaggedObject(false, 1, new ASN1Integer(0x81)));
		PinAttributes attributes = PinAttributes.FACTORY.create(new DERSequence(v).getEncoded(ASN1Encoding.DER));

		assertEquals(0x81, attributes.getPinReference());
		PinFlags flags = attributes.getPinFlags();
		assertTrue(flags.isCaseSensitive());
		assertTrue(flags.isInitialized());
		assertFalse(flags.isLocal());
		assertFalse(flags.isNeedsPadding());
		assertFalse(flags.isSoPin());
		assertFalse(flags.isUnblockingPin());
	}
}
