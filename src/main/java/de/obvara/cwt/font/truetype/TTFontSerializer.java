/*
 * Builds the whole font in one byte array, then writes it. Tags are sorted, the header's search
 * fields are derived from the table count, and each table is copied to a 4-byte aligned offset
 * with its directory record. The head table's checkSumAdjustment is zeroed while checksums are
 * taken, then set last from the whole-file sum.
 */
package de.obvara.cwt.font.truetype;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Writes a TrueType font file: the table directory (tables sorted by tag, with checksums) and the
 * tables, each padded to 4 bytes, and sets the head table's checkSumAdjustment.
 */
public class TTFontSerializer {

	private static long checksum(byte[] data, int offset, int length) {
		long sum = 0;
		// Sums big-endian 32-bit words, with the last partial word padded with zeros; for length
		// 6, bytes 4 and 5 form the top half of the second word.
		int end = offset + ((length + 3) & ~3);
		for (int i = offset; i < end; i += 4) {
			long value = 0;
			for (int j = 0; j < 4; j++) {
				value <<= 8;
				if (i + j < offset + length) {
					value |= data[i + j] & 0xFF;
				}
			}
			sum = (sum + value) & 0xFFFFFFFFL;
		}
		return sum;
	}

	public TTFontSerializer() {
		super();
	}

	public void write(OutputStream os, TTFont font) throws IOException {
		List<String> tags = new ArrayList<>(font.getTableTags());
		Collections.sort(tags);
		int numTables = tags.size();
		int power = 1;
		int entrySelector = 0;
		// For 11 tables: power 8, entrySelector 3, searchRange 128, rangeShift 176 - 128 = 48.
		while (power * 2 <= numTables) {
			power *= 2;
			entrySelector++;
		}
		int size = 12 + numTables * 16;
		for (String tag : tags) {
			size += (font.getTable(tag).length + 3) & ~3;
		}
		byte[] out = new byte[size];
		TTFont.writeInt(out, 0, font.getVersion());
		TTFont.writeUShort(out, 4, numTables);
		TTFont.writeUShort(out, 6, power * 16);
		TTFont.writeUShort(out, 8, entrySelector);
		TTFont.writeUShort(out, 10, numTables * 16 - power * 16);
		int offset = 12 + numTables * 16;
		int headOffset = -1;
		for (int i = 0; i < numTables; i++) {
			String tag = tags.get(i);
			byte[] table = font.getTable(tag);
			System.arraycopy(table, 0, out, offset, table.length);
			if (tag.equals("head") && table.length >= 12) {
				headOffset = offset;
				// Zeroed first, so the head record's checksum and the file sum exclude the
				// adjustment.
				TTFont.writeInt(out, offset + 8, 0);
			}
			int record = 12 + i * 16;
			System.arraycopy(tag.getBytes(StandardCharsets.ISO_8859_1), 0, out, record, 4);
			TTFont.writeInt(out, record + 4, (int) checksum(out, offset, table.length));
			TTFont.writeInt(out, record + 8, offset);
			TTFont.writeInt(out, record + 12, table.length);
			offset += (table.length + 3) & ~3;
		}
		if (headOffset >= 0) {
			// Chosen so the whole file's checksum, including the adjustment, comes to 0xB1B0AFBA.
			long adjustment = (0xB1B0AFBAL - checksum(out, 0, out.length)) & 0xFFFFFFFFL;
			TTFont.writeInt(out, headOffset + 8, (int) adjustment);
		}
		os.write(out);
	}
}
