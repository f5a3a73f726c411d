/*
 * Parses and encodes ISO 7816 TLV data: BER elements with multi-byte tags, long-form lengths and
 * 00/FF padding, an FCP's short file identifier, and SIMPLE-TLV elements with one- or three-byte
 * lengths. Truncated input must raise IOException, while input holding only padding yields null.
 */
package de.obvara.security.smartcard.iso.tlv;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.obvara.security.smartcard.iso.dataobject.FCP;
import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvTemplate;

import java.io.IOException;
import java.util.HexFormat;

import org.junit.jupiter.api.Test;

/**
 * BER-TLV and SIMPLE-TLV card data.
 */
class Iso7816TlvTest {

	static byte[] hex(String s) {
		return HexFormat.of().parseHex(s);
	}

	@Test
	void berMultiByteTagsLongLengthsAndPadding() throws IOException {
		// FCP: 62 with 82, 83, and a 9F8101 tag; padding 00/FF before and after
		byte[] fcp = hex("00FF" + "620D" + "820138" + "83023F00" + "9F810101AA" + "FFFF");
		// The leading 00 FF are skipped as padding before the 62 template is read.
		Iso7816BerElement element = Iso7816BerElement.parseElement(fcp, 0, fcp.length);
		assertEquals(0x62, element.getIdentifier());
		TlvTemplate template = element.getTemplate();
		assertArrayEquals(hex("3F00"), template.getElementTagged(0x83).getContent());
		// 9F announces a longer tag: 81 has its top bit set, so another byte follows, and 01 ends
		// the tag 9F8101.
		assertArrayEquals(hex("AA"), template.getElementTagged(0x9F8101).getContent());
		// long form length: 81 80 = 128 bytes, written back the same way
		byte[] big = new byte[128];
		// 128 exceeds the short-form limit of 127, so the length is written as 81 (one length byte
		// follows) and then 80.
		Iso7816BerElement certificate = new Iso7816BerElement(0x7F21, big);
		assertArrayEquals(hex("7F218180"), java.util.Arrays.copyOf(certificate.getEncoded(), 4));
		byte[] two = hex("5A0212345F2001FF");
		TlvTemplate list = Iso7816BerElement.parseTemplate(two, 0, two.length);
		// Index 1 is the second element: after 5A 02 1234 comes 5F20 01 FF, whose FF is content
		// and not padding.
		assertEquals(0x5F20, list.getElementAt(1).getIdentifier());
		// Input made only of padding gives no element: null, not an exception.
		assertNull(Iso7816BerElement.parseElement(hex("0000FF"), 0, 3));
	}

	@Test
	void fcpShortFileIdentifierIsTheUpperFiveBits() throws IOException {
		// EF FCP: 82 transparent, 83 file id 0004, 88 short EF identifier 5 (bits 8 to 4 of 28)
		byte[] fcp = hex("620A" + "820101" + "83020004" + "880128");
		FCP parameters = new FCP(Iso7816BerElement.parseElement(fcp, 0, fcp.length));
		// 0x28 is 0010 1000; dropping the low three bits leaves 00101, that is 5.
		assertEquals(5, parameters.getShortFileID().asInt());
	}

	@Test
	void berTruncatedInputFails() {
		// 8305 promises five content bytes but only AABB follow; a lone 9F promises another tag
		// byte that is missing.
		assertThrows(IOException.class, () -> Iso7816BerElement.parseElement(hex("8305AABB"), 0, 4));
		assertThrows(IOException.class, () -> Iso7816BerElement.parseElement(hex("9F"), 0, 1));
		// the input ends inside a long form length
		assertThrows(IOException.class, () -> Iso7816BerElement.parseElement(hex("8381"), 0, 2));
	}

	@Test
	void simpleTlvOneAndThreeByteLengths() throws IOException {
		// SIMPLE-TLV: one tag byte, one length byte for lengths below 255, then the content.
		Iso7816SimpleElement small = new Iso7816SimpleElement(0x80, hex("0210"));
		assertArrayEquals(hex("80020210"), small.getEncoded());
		Iso7816SimpleElement large = new Iso7816SimpleElement(0x62, new byte[300]);
		// 300 bytes need the FF marker and two length bytes, 012C = 300, so the whole element is 1
		// + 3 + 300 = 304 bytes.
		assertArrayEquals(hex("62FF012C"), java.util.Arrays.copyOf(large.getEncoded(), 4));
		byte[] data = new byte[304 + 3];
		System.arraycopy(large.getEncoded(), 0, data, 0, 304);
		System.arraycopy(hex("850100"), 0, data, 304, 3);
		Iso7816SimpleInputStream in = new Iso7816SimpleInputStream(data, 0, data.length);
		assertEquals(300, in.readElement().getLength());
		TlvElement next = in.readElement();
		assertEquals(0x85, next.getIdentifier());
		// Past the last element, readElement returns null.
		assertNull(in.readElement());
		// 05 promises five content bytes, but only one is present.
		assertThrows(IOException.class,
				() -> new Iso7816SimpleInputStream(hex("8005AA"), 0, 3).readElement());
	}

}
