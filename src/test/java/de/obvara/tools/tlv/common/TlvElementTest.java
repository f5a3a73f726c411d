/*
 * Tests the TLV codec. TlvElement encodes a tag, a length and content; TlvInputStream reads them
 * back; TlvTemplate holds a sequence of elements with lookups by position and by tag; TlvTools
 * reads content as numbers. Most checks encode with getEncoded, read the bytes back through parse
 * and compare. Nested data is built by encoding an inner template and using those bytes as another
 * element's content.
 */
package de.obvara.tools.tlv.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.Test;

class TlvElementTest {

	/**
	 * Reads exactly one element and then requires the stream to yield null, so any trailing bytes
	 * fail the test.
	 */
	static TlvElement parse(byte[] encoded) throws IOException {
		try (TlvInputStream in = new TlvInputStream(new ByteArrayInputStream(encoded))) {
			TlvElement element = in.readElement();
			assertNull(in.readElement());
			return element;
		}
	}

	static byte[] hex(String s) {
		return HexFormat.of().parseHex(s);
	}

	@Test
	void encodesAndReadsShortElement() throws IOException {
		// Tag 0x83 with two content bytes encodes as one tag byte, one length byte (02), then the
		// content.
		TlvElement element = new TlvElement(0x83, hex("3f00"));
		assertArrayEquals(hex("83023f00"), element.getEncoded());
		TlvElement read = parse(element.getEncoded());
		assertEquals(0x83, read.getIdentifier());
		assertEquals(2, read.getLength());
		assertArrayEquals(hex("3f00"), read.getContent());
	}

	@Test
	void lengthFormsRoundTrip() throws IOException {
		// Lengths up to 127 fit in one length byte. From 128 on, a prefix 0x81, 0x82 or 0x83 gives
		// the number of length bytes that follow; for example, 256 becomes 82 01 00 and 65536
		// becomes 83 01 00 00.
		int[] lengths = { 0, 127, 128, 255, 256, 65535, 65536 };
		String[] headers = { "5300", "537f", "538180", "5381ff", "53820100", "5382ffff", "5383010000" };
		for (int i = 0; i < lengths.length; i++) {
			byte[] content = new byte[lengths[i]];
			if (content.length > 0) {
				// A nonzero last byte shows that the full content was read back, not just a zeroed
				// array of the right size.
				content[content.length - 1] = 7;
			}
			TlvElement element = new TlvElement(0x53, content);
			byte[] encoded = element.getEncoded();
			byte[] header = hex(headers[i]);
			assertArrayEquals(header, Arrays.copyOf(encoded, header.length), headers[i]);
			assertEquals(header.length + lengths[i], encoded.length);
			assertArrayEquals(content, parse(encoded).getContent());
		}
	}

	@Test
	void multiByteTagsRoundTrip() throws IOException {
		// Two- and three-byte tags read back as the same int. The last check shows 0x7f49 is
		// written as its two bytes followed directly by the length.
		for (int tag : new int[] { 0x5f20, 0x7f49, 0x9f8101 }) {
			TlvElement read = parse(new TlvElement(tag, hex("01")).getEncoded());
			assertEquals(tag, read.getIdentifier(), Integer.toHexString(tag));
		}
		assertArrayEquals(hex("7f490101"), new TlvElement(0x7f49, hex("01")).getEncoded());
	}

	@Test
	void constructedElementsNest() throws IOException {
		TlvTemplate inner = new TlvTemplate();
		inner.addElement(new TlvElement(0x81, hex("aabb")));
		inner.addElement(new TlvElement(0x82, hex("03")));
		inner.addElement(new TlvElement(0x81, hex("cc")));
		// Builds element 0x62 around element 0xa5, which in turn holds the three inner elements;
		// tag 0x81 occurs twice among them.
		TlvElement fcp = new TlvElement(0x62, new TlvElement(0xa5, inner.getEncoded()).getEncoded());

		TlvElement read = parse(fcp.getEncoded());
		TlvElement a5 = read.getTemplate().getElementAt(0);
		assertEquals(0xa5, a5.getIdentifier());
		// getElementAt past the last element returns null instead of throwing.
		assertNull(read.getTemplate().getElementAt(1));
		TlvTemplate template = a5.getTemplate();
		// getElementTagged returns the first match or null, whereas iteratorTagged yields every
		// match in order.
		assertArrayEquals(hex("03"), template.getElementTagged(0x82).getContent());
		assertNull(template.getElementTagged(0x99));
		List<String> tagged = new ArrayList<>();
		for (Iterator<TlvElement> it = template.iteratorTagged(0x81); it.hasNext();) {
			tagged.add(HexFormat.of().formatHex(it.next().getContent()));
		}
		assertEquals(List.of("aabb", "cc"), tagged);
		// Encoding the parsed template again reproduces the inner bytes exactly.
		assertArrayEquals(inner.getEncoded(), template.getEncoded());

		// The composite built on an element and the object built on a template offer the same
		// lookups as the template itself.
		TlvElementBasedComposite composite = new TlvElementBasedComposite(a5);
		assertEquals(0x82, composite.getElementTagged(0x82).getIdentifier());
		TlvTemplateBasedObject object = new TlvTemplateBasedObject(template);
		assertEquals(0x81, object.getElementAt(2).getIdentifier());
	}

	@Test
	void truncatedOrUnsupportedInputFails() {
		// Each input stops early or uses a length form the reader refuses. "83" has no length
		// byte, and "8302aa" declares two bytes but carries one. "9f" and "5f" start tags that
		// continue into further bytes. "8380" uses the 0x80 length form, and "8385…" announces
		// five length bytes.
		for (String bad : new String[] { "83", "8302aa", "9f", "8380", "83850000000001", "5f" }) {
			assertThrows(IOException.class, () -> parse(hex(bad)), bad);
		}
		// The content declares five bytes after tag 0x83 but holds one, so it cannot be read as a
		// template.
		TlvElement notTemplate = new TlvElement(0x62, hex("8305aa"));
		assertThrows(IllegalArgumentException.class, notTemplate::getTemplate);
	}

	@Test
	void readsNumbers() {
		TlvElement ff = new TlvElement(0x90, hex("ff"));
		// asInt reads content as signed two's complement, so ff is -1, while asUnsignedInt gives
		// 255. The offset form reads fffe from index 1 as -2, and empty content reads as 0.
		assertEquals(-1, TlvTools.asInt(ff));
		assertEquals(255, TlvTools.asUnsignedInt(ff));
		assertEquals(0x0100, TlvTools.asUnsignedInt(new TlvElement(0x90, hex("0100"))));
		assertEquals(-2, TlvTools.asInt(hex("00fffe"), 1, 2));
		assertEquals(0, TlvTools.asUnsignedInt(new TlvElement(0x90, new byte[0])));
	}
}
