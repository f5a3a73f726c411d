package de.obvara.stage.pdfalive.util.font;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSInteger;
import de.obvara.pdf.cos.COSObject;

/**
 * Checks of CID font entries.
 */
public class CIDFontTools {

	/**
	 * <code>true</code> if w is a well formed /W array: a sequence of "c [w1 w2 ...]" (an integer
	 * and an array of numbers) and "cfirst clast w" (two integers, cfirst &lt;= clast, and a
	 * number).
	 */
	public static boolean isWellformedW(COSArray w) {
		int i = 0;
		int size = w.size();
		while (i < size) {
			COSObject first = w.get(i);
			if (!(first instanceof COSInteger) || i + 1 >= size) {
				return false;
			}
			COSObject second = w.get(i + 1);
			if (second.asArray() != null) {
				for (COSObject width : second.asArray()) {
					if (!width.isNumber()) {
						return false;
					}
				}
				i += 2;
			} else if (second instanceof COSInteger) {
				if (i + 2 >= size || !w.get(i + 2).isNumber()
						|| ((COSInteger) second).intValue() < ((COSInteger) first).intValue()) {
					return false;
				}
				i += 3;
			} else {
				return false;
			}
		}
		return true;
	}

	private CIDFontTools() {
	}
}
