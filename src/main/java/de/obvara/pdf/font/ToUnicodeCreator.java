/*
 * Builds a ToUnicode CMap as PostScript text: a fixed header with one codespace range 0000 to
 * FFFF, then the code-to-character entries sorted by code in beginbfchar blocks, then the trailer,
 * stored as US-ASCII bytes of a new stream with a FlateDecode filter.
 */
package de.obvara.pdf.font;

import de.obvara.pdf.cos.COSStream;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

/**
 * Writes ToUnicode CMaps: two byte codes mapped to the text they show.
 */
public class ToUnicodeCreator {

	/**
	 * Upper bound of entries per beginbfchar block; 250 entries are written as blocks of 100, 100
	 * and 50.
	 */
	static private final int MAX_ENTRIES = 100;

	public ToUnicodeCreator() {
		super();
	}

	/**
	 * Writes each UTF-16 unit as four uppercase hex digits, so "A" becomes 0041 and a character
	 * beyond the BMP gives eight digits.
	 */
	static private String hex(String text) {
		StringBuilder sb = new StringBuilder();
		for (char c : text.toCharArray()) {
			sb.append(String.format("%04X", (int) c));
		}
		return sb.toString();
	}

	/**
	 * A (compressed, direct) CMap stream mapping each code (two bytes) to its character (a code
	 * point; beyond the BMP as surrogate pair).
	 */
	public COSStream createCMap(Map<Integer, Integer> codeToUnicode) {
		StringBuilder sb = new StringBuilder();
		sb.append("/CIDInit /ProcSet findresource begin\n12 dict begin\nbegincmap\n");
		sb.append("/CIDSystemInfo << /Registry (Adobe) /Ordering (UCS) /Supplement 0 >> def\n");
		sb.append("/CMapName /Adobe-Identity-UCS def\n/CMapType 2 def\n");
		sb.append("1 begincodespacerange\n<0000> <FFFF>\nendcodespacerange\n");
		// Sorting gives ascending codes; null values are removed before the loop unboxes them.
		TreeMap<Integer, Integer> sorted = new TreeMap<>(codeToUnicode);
		sorted.values().removeIf(v -> v == null);
		int count = 0;
		StringBuilder block = new StringBuilder();
		for (Map.Entry<Integer, Integer> entry : sorted.entrySet()) {
			// Only the low 16 bits of a code are written, so 0x12345 appears as <2345>.
			block.append(String.format("<%04X> <%s>\n", entry.getKey() & 0xffff,
					hex(new String(Character.toChars(entry.getValue())))));
			count++;
			if (count == MAX_ENTRIES) {
				sb.append(count).append(" beginbfchar\n").append(block).append("endbfchar\n");
				block.setLength(0);
				count = 0;
			}
		}
		// Writes the last, partly filled block; none when the count is a multiple of 100.
		if (count > 0) {
			sb.append(count).append(" beginbfchar\n").append(block).append("endbfchar\n");
		}
		sb.append("endcmap\nCMapName currentdict /CMap defineresource pop\nend\nend\n");
		COSStream stream = COSStream.create(null);
		stream.setDecodedBytes(sb.toString().getBytes(StandardCharsets.US_ASCII));
		stream.addFilter(de.obvara.pdf.filter.Filter.CN_Filter_FlateDecode);
		return stream;
	}
}
