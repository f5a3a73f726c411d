package de.obvara.cwt.font.truetype;

import de.obvara.tools.locator.ILocator;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A TrueType font (glyf outlines) as its tables, each held as raw bytes by its 4 letter tag. Font
 * collections and CFF based OpenType fonts are not supported.
 */
public class TTFont {

	/** sfnt version of TrueType fonts */
	public static final int VERSION_TRUETYPE = 0x00010000;

	/** sfnt version 'true' of old Apple TrueType fonts */
	public static final int VERSION_TRUE = 0x74727565;

	/**
	 * Reads the whole font file behind the locator.
	 */
	static public TTFont createFromLocator(ILocator locator) throws IOException, TTException {
		try (InputStream is = locator.getInputStream()) {
			return createFromBytes(is.readAllBytes());
		}
	}

	/**
	 * Parses the table directory of a TrueType font file and copies out each table.
	 */
	static public TTFont createFromBytes(byte[] data) throws TTException {
		if (data.length < 12) {
			throw new TTException("not a TrueType font: " + data.length + " bytes");
		}
		int version = readInt(data, 0);
		if (version == 0x74746366) { // 'ttcf'
			throw new TTException("TrueType collections are not supported");
		}
		if (version != VERSION_TRUETYPE && version != VERSION_TRUE) {
			throw new TTException("not a TrueType font (sfnt version 0x" + Integer.toHexString(version) + ")");
		}
		int numTables = readUShort(data, 4);
		if (12 + numTables * 16 > data.length) {
			throw new TTException("truncated table directory");
		}
		TTFont font = new TTFont(version);
		for (int i = 0; i < numTables; i++) {
			int record = 12 + i * 16;
			String tag = new String(data, record, 4, java.nio.charset.StandardCharsets.ISO_8859_1);
			long offset = readInt(data, record + 8) & 0xFFFFFFFFL;
			long length = readInt(data, record + 12) & 0xFFFFFFFFL;
			if (offset + length > data.length) {
				throw new TTException("table '" + tag + "' lies outside the file");
			}
			byte[] table = new byte[(int) length];
			System.arraycopy(data, (int) offset, table, 0, (int) length);
			font.setTable(tag, table);
		}
		for (String required : new String[] { "head", "hhea", "maxp", "hmtx", "loca", "glyf" }) {
			if (font.getTable(required) == null) {
				throw new TTException("missing table '" + required + "'");
			}
		}
		return font;
	}

	static int readInt(byte[] data, int offset) {
		return ((data[offset] & 0xFF) << 24) | ((data[offset + 1] & 0xFF) << 16) | ((data[offset + 2] & 0xFF) << 8)
				| (data[offset + 3] & 0xFF);
	}

	static int readUShort(byte[] data, int offset) {
		return ((data[offset] & 0xFF) << 8) | (data[offset + 1] & 0xFF);
	}

	static void writeInt(byte[] data, int offset, int value) {
		data[offset] = (byte) (value >>> 24);
		data[offset + 1] = (byte) (value >>> 16);
		data[offset + 2] = (byte) (value >>> 8);
		data[offset + 3] = (byte) value;
	}

	static void writeUShort(byte[] data, int offset, int value) {
		data[offset] = (byte) (value >>> 8);
		data[offset + 1] = (byte) value;
	}

	private final Map<String, byte[]> tables = new LinkedHashMap<>();

	private final int version;

	public TTFont(int version) {
		this.version = version;
	}

	/**
	 * The start of each glyph in the glyf table, numGlyphs + 1 entries (the last is the end).
	 */
	public int[] getGlyphOffsets() throws TTException {
		byte[] loca = getTable("loca");
		int count = getNumGlyphs() + 1;
		boolean longFormat = readUShort(getTable("head"), 50) == 1;
		if (loca.length < count * (longFormat ? 4 : 2)) {
			throw new TTException("loca table too short");
		}
		int[] offsets = new int[count];
		for (int i = 0; i < count; i++) {
			offsets[i] = longFormat ? readInt(loca, i * 4) : readUShort(loca, i * 2) * 2;
		}
		return offsets;
	}

	/**
	 * The number of glyphs (maxp).
	 */
	public int getNumGlyphs() {
		return readUShort(getTable("maxp"), 4);
	}

	/**
	 * The number of full horizontal metrics in hmtx (hhea).
	 */
	public int getNumberOfHMetrics() {
		return readUShort(getTable("hhea"), 34);
	}

	/**
	 * The table with this tag (as stored, not copied), null if absent.
	 */
	public byte[] getTable(String tag) {
		return tables.get(tag);
	}

	public Set<String> getTableTags() {
		return Collections.unmodifiableSet(tables.keySet());
	}

	public int getVersion() {
		return version;
	}

	public void setTable(String tag, byte[] table) {
		tables.put(tag, table);
	}
}
