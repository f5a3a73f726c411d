/*
 * Reads an indexed colour space array, giving the base space from element 1 and the highest index
 * from element 2; each sample is one index, so there is one component.
 */
package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSNumber;
import de.obvara.pdf.cos.COSObject;

/**
 * An indexed colour space [/Indexed base hival lookup].
 */
public class PDCSIndexed extends PDColorSpace {

	protected PDCSIndexed(COSObject object) {
		super(object);
	}

	public PDColorSpace getBaseColorSpace() {
		return META.createFromCos(cosGetElement(1));
	}

	/**
	 * The highest index.
	 */
	public int getHiVal() {
		COSObject value = cosGetElement(2);
		// A missing or non-numeric hival reads as 0.
		return value instanceof COSNumber ? ((COSNumber) value).intValue() : 0;
	}

	@Override
	public int getNumberOfComponents() {
		return 1;
	}
}
