/*
 * Copies each element a COSArray yields when iterated into a new ArrayList, which callers may
 * change without touching the array.
 */
package de.obvara.stage.pdfalive.util.cos;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Some utility methods for dealing with COSArrays.
 */
public class COSArrays {

	public static List<COSObject> toList(COSArray array) {
		List<COSObject> result = new ArrayList<COSObject>();
		for (COSObject object : array) {
			result.add(object);
		}
		return result;
	}

	private COSArrays() {
	}
}
