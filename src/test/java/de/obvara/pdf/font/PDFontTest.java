/*
 * Tests check fonts through their public APIs. A Type0 font built over Helvetica splits a byte
 * stream into two-byte codes and measures them through its CID width map. A Type1 font's /Encoding
 * dictionary with /Differences remaps codes over a base encoding. A generated ToUnicode CMap
 * stream is parsed back with FontBox's CMapParser. Each test builds its own font or stream, so no
 * state is shared.
 */
package de.obvara.pdf.font;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSInteger;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSStream;
import de.obvara.pdf.encoding.Encoding;

import org.apache.fontbox.cmap.CMapParser;
import org.apache.pdfbox.io.RandomAccessReadBuffer;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.util.Map;

/**
 * Codes are split and measured by font type; encodings follow /Differences; ToUnicode CMaps are
 * readable.
 */
class PDFontTest {

	@Test
	void type0FontReadsTwoByteCodesAndCIDWidths() throws Exception {
		PDFontType0 font = (PDFontType0) PDFontTools.getType0Font(PDFontTools.createBuiltinFont("Helvetica"));
		CIDFont cidFont = font.getDescendantFont();
		assertTrue(cidFont instanceof CIDFontType2);
		CIDWidthMap widths = CIDWidthMap.META.createNew();
		widths.addWidth(5, 600);
		cidFont.setCIDWidthMap(widths);
		// W entries of both forms are read
		COSArray w = cidFont.cosGetField(CIDFont.DK_W).asArray();
		// The three numbers form the range form "first last width", so CIDs 10 through 12 all get
		// width 250, next to the single CID 5 entry of 600 set above.
		w.add(COSInteger.create(10));
		w.add(COSInteger.create(12));
		w.add(COSInteger.create(250));
		// CID 9 lies just below the 10..12 range and has no other entry, so the width map reports
		// -1 for it.
		assertEquals(-1, cidFont.getCIDWidthMap().getWidth(9));
		assertEquals(250, cidFont.getCIDWidthMap().getWidth(11));

		// Bytes 0,5 and 0,11 are read as codes 5 and 11; the trailing single 0 is an incomplete
		// two-byte code that the third read has to deal with.
		ByteArrayInputStream in = new ByteArrayInputStream(new byte[] { 0, 5, 0, 11, 0 });
		PDGlyphs first = font.getNextGlyphsEncoded(in);
		assertEquals(5, first.getCodepoint());
		assertEquals(600, first.getWidth());
		assertEquals(250, font.getNextGlyphsEncoded(in).getWidth());
		assertEquals(0, font.getNextGlyphsEncoded(in).getCodepoint(), "an incomplete code is read as far as it goes");
		assertNull(font.getNextGlyphsEncoded(in));
		// Looking up code 5 directly must give a glyph equal to the one read from the stream.
		assertEquals(first, font.getGlyphsEncoded(5));
		// Code 7 is neither the single entry 5 nor inside 10..12, so its width comes from the
		// font's default.
		assertEquals(1000, font.getGlyphWidthEncoded(7), 0, "/DW default");
	}

	@Test
	void differencesChangeTheEncoding() {
		PDFontType1 font = PDFontType1.createBuiltin("Helvetica");
		COSDictionary encoding = COSDictionary.create();
		encoding.put(COSName.create("BaseEncoding"), COSName.create("WinAnsiEncoding"));
		COSArray differences = COSArray.create();
		// /Differences [65 /B] gives code 65 the glyph B, so encoding "BC" yields 65 for B while C
		// keeps its WinAnsi code.
		differences.add(COSInteger.create(65));
		differences.add(COSName.create("B"));
		encoding.put(COSName.create("Differences"), differences);
		font.cosSetField(PDFont.DK_Encoding, encoding);
		Encoding fontEncoding = font.getEncoding();
		assertArrayEquals(new byte[] { 65, 'C' }, fontEncoding.encode("BC"));
		assertEquals('B', fontEncoding.getDecoded(65));
		// ä has a code in WinAnsi; a CJK ideograph has none in this single-byte encoding.
		assertTrue(fontEncoding.isEncodable(new char[] { 'ä' }, 0, 1));
		assertFalse(fontEncoding.isEncodable(new char[] { '\u4e00' }, 0, 1));
	}

	@Test
	void toUnicodeCMapIsReadable() throws Exception {
		// Code 1 maps to 'A' and code 2 to U+1F600, which lies outside the BMP, so the CMap must
		// carry a surrogate pair for it.
		COSStream cmap = new ToUnicodeCreator().createCMap(Map.of(1, (int) 'A', 2, 0x1F600));
		org.apache.fontbox.cmap.CMap parsed = new CMapParser().parse(new RandomAccessReadBuffer(cmap.getDecodedBytes()));
		// toUnicode(code, 2) reads each code as two bytes long, matching how the CMap was written.
		assertEquals("A", parsed.toUnicode(1, 2));
		assertEquals(new String(Character.toChars(0x1F600)), parsed.toUnicode(2, 2));
	}
}
