/*
 * Builds a KeydObject from a parsed 7B record and checks the key reference it reports and which
 * usages the record's templates allow.
 */
package de.obvara.security.smartcard.os.tcos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.security.smartcard.iso.tlv.Iso7816BerElement;

import java.util.HexFormat;

import org.junit.jupiter.api.Test;

/**
 * Key description records: the key reference and the templates the key may be used in.
 */
class KeydObjectTest {

	static KeydObject parse(String hex) throws Exception {
		byte[] record = HexFormat.of().parseHex(hex);
		return new KeydObject(Iso7816BerElement.parseElement(record, 0, record.length));
	}

	@Test
	void usagesFromTemplates() throws Exception {
		// 84 01 84 gives key reference 0x84. The B6 template (digital signature) enables signing
		// only.
		KeydObject signOnly = parse("7B08840184B603800102");
		assertEquals(0x84, signOnly.getKeyReference());
		assertTrue(signOnly.supportsDigitalSignature());
		assertFalse(signOnly.supportsEncryption());
		// Here the reference comes from 83 02 0002, and a B8 template (confidentiality) enables
		// encryption only.
		KeydObject decipherOnly = parse("7B09830200 02B80380010A".replace(" ", ""));
		assertEquals(0x02, decipherOnly.getKeyReference());
		assertFalse(decipherOnly.supportsDigitalSignature());
		assertTrue(decipherOnly.supportsEncryption());
		// substring(0, 10) keeps the whole string; a record without a reference tag reports -1.
		assertEquals(-1, parse("7B03B60100".substring(0, 10)).getKeyReference());
	}

}
