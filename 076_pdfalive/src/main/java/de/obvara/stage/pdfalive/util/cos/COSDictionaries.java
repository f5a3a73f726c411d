/*
 * Removes a dictionary entry under one of three conditions: its value equals a given value,
 * differs from it, or the key is merely present. Each condition comes as a pair of methods, one
 * taking a dictionary and one taking a COS-based object whose dictionary it fetches with
 * cosGetDict and passes on.
 */
package de.obvara.stage.pdfalive.util.cos;

import de.obvara.pdf.cos.COSBasedObject;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * Some utility methods for dealing with COSDictionary objects.
 */
public class COSDictionaries {

	public static void removeIfEqualTo(COSBasedObject object, COSName key,
			COSObject value) {
		removeIfEqualTo(object.cosGetDict(), key, value);
	}

	public static void removeIfEqualTo(COSDictionary dictionary, COSName key,
			COSObject value) {
		// An absent key leaves the dictionary unchanged, and since the stored value's equals
		// decides, a null value argument never matches.
		if (dictionary.containsKey(key) && dictionary.get(key).equals(value)) {
			dictionary.remove(key);
		}
	}

	public static void removeIfNotEqualTo(COSBasedObject object, COSName key,
			COSObject value) {
		removeIfNotEqualTo(object.cosGetDict(), key, value);
	}

	public static void removeIfNotEqualTo(COSDictionary dictionary,
			COSName key, COSObject value) {
		// A null value argument counts as different, so any present entry is removed.
		if (dictionary.containsKey(key) && !dictionary.get(key).equals(value)) {
			dictionary.remove(key);
		}
	}

	public static void removeIfPresent(COSBasedObject object, COSName key) {
		removeIfPresent(object.cosGetDict(), key);
	}

	public static void removeIfPresent(COSDictionary dictionary, COSName key) {
		if (dictionary.containsKey(key)) {
			dictionary.remove(key);
		}
	}

	private COSDictionaries() {
	}

}
