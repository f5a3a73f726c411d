package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSObject;

/**
 * The CIE-based colour space [/CalRGB dict].
 */
public class PDCSCalRGB extends PDColorSpace {

	protected PDCSCalRGB(COSObject object) {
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
		return 3;
	}
}
