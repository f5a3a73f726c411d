/*
 * Reads a DeviceN colour space array. Element 1 holds the colourant names and element 2 the
 * alternate space, and the component count is the number of names.
 */
package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * A DeviceN colour space [/DeviceN names alternate tintTransform attributes].
 */
public class PDCSDeviceN extends PDColorSpace {

	protected PDCSDeviceN(COSObject object) {
		super(object);
	}

	public PDColorSpace getAlternate() {
		return META.createFromCos(cosGetElement(2));
	}

	/**
	 * The names of the colourants.
	 */
	public COSName[] getNamedComponents() {
		COSArray names = cosGetElement(1).asArray();
		if (names == null) {
			// Missing or non-array names give an empty result, so getNumberOfComponents then
			// returns 0.
			return new COSName[0];
		}
		COSName[] result = new COSName[names.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = names.get(i).asName();
		}
		return result;
	}

	@Override
	public int getNumberOfComponents() {
		return getNamedComponents().length;
	}
}
