/*
 * Resolves a destination given by a name or a string to an explicit destination array. A name is
 * looked up directly in the catalog's /Dests dictionary. A string is searched in the /Dests name
 * tree under the catalog's /Names with lookupNameTree. The value found may be the array itself or
 * a dictionary whose /D entry holds it.
 */
package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSString;

/**
 * A destination by name: looked up in the catalog's /Dests (names) or the /Dests name tree
 * (strings).
 */
public class PDNamedDestination extends PDDestination {

	static public final COSName DK_Names = COSName.constant("Names");

	static public final COSName DK_Kids = COSName.constant("Kids");

	static public final COSName DK_Dests = COSName.constant("Dests");

	protected PDNamedDestination(COSObject object) {
		super(object);
	}

	/**
	 * Depth-first search: the node's own key and value pairs in /Names are scanned first, then
	 * each kid in order. Keys are compared with equals, so no ordering is assumed. A depth above
	 * 32 stops the search, which bounds recursion on cyclic or very deep trees.
	 */
	static COSObject lookupNameTree(COSDictionary node, COSString key, int depth) {
		if (node == null || depth > 32) {
			return null;
		}
		COSArray names = node.get(DK_Names).asArray();
		if (names != null) {
			// i + 1 < size skips a trailing key that has no value, e.g. a 5-element array checks
			// only the keys at 0 and 2.
			for (int i = 0; i + 1 < names.size(); i += 2) {
				if (key.equals(names.get(i))) {
					return names.get(i + 1);
				}
			}
		}
		COSArray kids = node.get(DK_Kids).asArray();
		if (kids != null) {
			for (COSObject kid : kids) {
				COSObject found = lookupNameTree(kid.asDictionary(), key, depth + 1);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Override
	public PDExplicitDestination getResolvedDestination(PDDocument doc) {
		COSObject name = cosGetObject();
		COSObject target = null;
		if (name.asName() != null) {
			COSDictionary dests = doc.getCatalog().cosGetDests();
			if (dests != null) {
				target = dests.get(name.asName());
			}
		} else if (name.asString() != null) {
			COSDictionary names = doc.getCatalog().cosGetNames();
			if (names != null) {
				target = lookupNameTree(names.get(DK_Dests).asDictionary(), name.asString(), 0);
			}
		}
		// An unknown name gives null rather than an exception.
		if (target == null || target.isNull()) {
			return null;
		}
		// A dictionary value is unwrapped to its /D entry, e.g. << /D [page /Fit] >> yields the
		// array.
		if (target.asDictionary() != null) {
			target = target.asDictionary().get(PDActionGoTo.DK_D);
		}
		if (target.asArray() == null) {
			return null;
		}
		// The cast assumes that PDDestination.META builds a PDExplicitDestination for an array.
		return (PDExplicitDestination) PDDestination.META.createFromCos(target);
	}
}
