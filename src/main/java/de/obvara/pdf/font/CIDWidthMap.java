/*
 * Reads and extends a CID font's /W array, turning it lazily into a cid-to-width map that getWidth
 * consults; addWidth appends to the array and keeps that map current once it exists.
 */
package de.obvara.pdf.font;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSInteger;
import de.obvara.pdf.cos.COSNumber;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.pd.PDObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The glyph widths of a CID font (/W): entries "c [w1 w2 ...]" and "cfirst clast w".
 */
public class CIDWidthMap extends PDObject {

	static public final MetaClass<CIDWidthMap> META = new MetaClass<>(CIDWidthMap.class, CIDWidthMap::new,
			COSArray::create);

	/**
	 * Null until the first lookup builds it from the array; it is reused after that.
	 */
	private Map<Integer, Integer> widths;

	protected CIDWidthMap(COSObject object) {
		super(object);
	}

	/**
	 * Add the width of cid (1/1000 text space units).
	 */
	public void addWidth(int cid, int width) {
		// Each width goes in as its own single-width entry, e.g. addWidth(65, 722) appends 65
		// [722].
		COSArray array = cosGetArray();
		COSArray entry = COSArray.create(1);
		entry.add(COSInteger.create(width));
		array.add(COSInteger.create(cid));
		array.add(entry);
		if (widths != null) {
			widths.put(cid, width);
		}
	}

	/**
	 * The width of cid, -1 if the map has none.
	 */
	public int getWidth(int cid) {
		Integer width = getWidths().get(cid);
		return width == null ? -1 : width;
	}

	protected Map<Integer, Integer> getWidths() {
		if (widths == null) {
			widths = new HashMap<>();
			COSArray array = cosGetArray();
			int i = 0;
			// Parsing stops at the first malformed entry, and the widths read before it are kept.
			while (array != null && i + 1 < array.size()) {
				COSObject first = array.get(i);
				COSObject second = array.get(i + 1);
				if (!(first instanceof COSNumber)) {
					break;
				}
				int cid = ((COSNumber) first).intValue();
				// For 10 [500 600] this gives 10 to 500 and 11 to 600. A non-number item still
				// advances the cid, and putIfAbsent keeps the first width of a cid listed twice.
				if (second.asArray() != null) {
					for (COSObject w : second.asArray()) {
						if (w instanceof COSNumber) {
							widths.putIfAbsent(cid, Math.round(((COSNumber) w).floatValue()));
						}
						cid++;
					}
					i += 2;
				} else if (second instanceof COSNumber && i + 2 < array.size() && array.get(i + 2) instanceof COSNumber) {
					int last = ((COSNumber) second).intValue();
					int w = Math.round(((COSNumber) array.get(i + 2)).floatValue());
					// For 20 22 700, cids 20, 21 and 22 all get 700; one range covers at most
					// 65536 cids.
					for (int c = cid; c <= last && c - cid < 65536; c++) {
						widths.putIfAbsent(c, w);
					}
					i += 3;
				} else {
					break;
				}
			}
		}
		return widths;
	}
}
