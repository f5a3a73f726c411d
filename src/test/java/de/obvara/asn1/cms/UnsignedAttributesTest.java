/*
 * Checks that UnsignedAttributes.get finds the first attribute of a type after an encode and parse
 * round trip, and gives null for a type that is not present.
 */
package de.obvara.asn1.cms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import de.obvara.asn1.common.AttributeAny;

import org.bouncycastle.asn1.ASN1Integer;
import org.junit.jupiter.api.Test;

/**
 * Looking up unsigned attributes by type.
 */
class UnsignedAttributesTest {

	@Test
	void firstAttributeOfTheTypeIsFound() throws Exception {
		UnsignedAttributes attributes = UnsignedAttributes.FACTORY.createNew();
		for (int i = 1; i <= 3; i++) {
			// Value 1 goes under another type and values 2 and 3 under the same type, so the
			// lookup must skip the first attribute and stop at the second.
			AttributeAny attribute = AttributeAny.create(i == 1 ? "1.2.3" : "1.2.840.113549.1.9.16.2.14");
			attribute.addAttrValue(new ASN1Integer(i));
			attributes.add(attribute);
		}
		// read back from the encoding, as from a signature
		UnsignedAttributes read = UnsignedAttributes.FACTORY.create(
				org.bouncycastle.asn1.ASN1Primitive.fromByteArray(attributes.getDEREncoded()));

		assertEquals(2, ASN1Integer.getInstance(read.get("1.2.840.113549.1.9.16.2.14").getAttrValue(0)
				.toASN1Primitive()).intValueExact());
		assertNull(read.get("1.2.4"));
	}
}
