package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSObject;

/**
 * A separation colour space [/Separation name alternate tintTransform].
 */
public class PDCSSeparation extends PDColorSpace {

	protected PDCSSeparation(COSObject object) {
		super(object);
	}

	public PDColorSpace getAlternate() {
		return META.createFromCos(cosGetElement(2));
	}

	@Override
	public int getNumberOfComponents() {
		return 1;
	}
}
