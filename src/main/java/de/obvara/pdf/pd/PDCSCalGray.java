package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSObject;

/**
 * The CIE-based colour space [/CalGray dict].
 */
public class PDCSCalGray extends PDColorSpace {

	protected PDCSCalGray(COSObject object) {
		super(object);
	}

	/**
	 * The parameter dictionary (white point, ...), or null.
	 */
	public COSDictionary cosGetParameters() {
		return cosGetElement(1).asDictionary();
	}

	@Override
	public int getNumberOfComponents() {
		return 1;
	}
}
