package de.obvara.pdf.font;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSStream;

/**
 * A CID font with a TrueType font program; /CIDToGIDMap maps CIDs to glyph indices (/Identity or
 * a stream of two byte glyph indices).
 */
public class CIDFontType2 extends CIDFont {

	static public final COSName DK_CIDToGIDMap = COSName.constant("CIDToGIDMap");

	static public final COSName CN_Identity = COSName.constant("Identity");

	static public final MetaClass<CIDFontType2> META = new MetaClass<>(CIDFontType2.class, CIDFontType2::new);

	private byte[] cidToGid;

	protected CIDFontType2(COSObject object) {
		super(object);
	}

	@Override
	protected COSName cosGetExpectedSubtype() {
		return CN_Subtype_CIDFontType2;
	}

	/**
	 * The glyph index of cid by /CIDToGIDMap (identity if absent or /Identity; 0 beyond the
	 * map).
	 */
	@Override
	public int getGlyphIndex(int cid) {
		COSStream map = cosGetField(DK_CIDToGIDMap).asStream();
		if (map == null) {
			return cid;
		}
		if (cidToGid == null) {
			cidToGid = map.getDecodedBytes();
		}
		int index = cid * 2;
		if (index + 1 >= cidToGid.length) {
			return 0;
		}
		return ((cidToGid[index] & 0xff) << 8) | (cidToGid[index + 1] & 0xff);
	}
}
