package de.obvara.cwt.freetype;

/**
 * A character map of a {@link Face}, named by its platform and encoding ID (as in the TrueType
 * 'cmap' table, e.g. 3/1 Microsoft Unicode, 3/0 Microsoft Symbol, 1/0 Macintosh Roman).
 */
public class CharMap {

	private final int platformID;

	private final int encodingID;

	private final org.apache.fontbox.ttf.CmapSubtable subtable;

	CharMap(org.apache.fontbox.ttf.CmapSubtable subtable) {
		this.platformID = subtable.getPlatformId();
		this.encodingID = subtable.getPlatformEncodingId();
		this.subtable = subtable;
	}

	public int getEncodingID() {
		return encodingID;
	}

	/**
	 * The glyph index of the character code, 0 if the map has none.
	 */
	public int getGlyphIndex(int charCode) {
		return subtable.getGlyphId(charCode);
	}

	public int getPlatformID() {
		return platformID;
	}
}
