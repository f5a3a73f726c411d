package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * A shading pattern: paints a shading.
 */
public class PDShadingPattern extends PDPattern {

	static public final COSName DK_Shading = COSName.constant("Shading");

	protected PDShadingPattern(COSObject object) {
		super(object);
	}

	/**
	 * The shading, or null.
	 */
	public PDShading getShading() {
		return PDShading.META.createFromCos(cosGetField(DK_Shading));
	}
}
