package de.obvara.pdf.font;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * A CID font, the descendant of a Type 0 font: glyphs are selected by CID, widths come from /W
 * and /DW.
 */
abstract public class CIDFont extends PDFont {

	static public final COSName DK_DW = COSName.constant("DW");

	static public final COSName DK_W = COSName.constant("W");

	static public final COSName DK_CIDSystemInfo = COSName.constant("CIDSystemInfo");

	protected CIDFont(COSObject object) {
		super(object);
	}

	/**
	 * The width of cid in 1/1000 text space units: from /W, else /DW (default 1000).
	 */
	public float getCIDWidth(int cid) {
		CIDWidthMap map = getCIDWidthMap();
		int width = map == null ? -1 : map.getWidth(cid);
		return width >= 0 ? width : getFieldInt(DK_DW, 1000);
	}

	/**
	 * The widths (/W), or null.
	 */
	public CIDWidthMap getCIDWidthMap() {
		return CIDWidthMap.META.createFromCos(cosGetField(DK_W));
	}

	/**
	 * The index of the glyph of cid in the font program.
	 */
	public int getGlyphIndex(int cid) {
		return cid;
	}

	@Override
	public float getGlyphWidthEncoded(int cid) {
		return getCIDWidth(cid);
	}

	public void setBaseFont(String name) {
		setFieldName(DK_BaseFont, name);
	}

	public void setCIDWidthMap(CIDWidthMap map) {
		cosSetField(DK_W, map == null ? null : map.cosGetObject());
	}
}
