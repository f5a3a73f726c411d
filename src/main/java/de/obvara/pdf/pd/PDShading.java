package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * A shading dictionary (or stream): a smooth colour transition, used by the sh operator and by
 * shading patterns.
 */
public class PDShading extends PDObject {

	static public final COSName DK_ShadingType = COSName.constant("ShadingType");

	static public final COSName DK_ColorSpace = COSName.constant("ColorSpace");

	static public final MetaClass<PDShading> META = new MetaClass<>(PDShading.class, PDShading::new);

	protected PDShading(COSObject object) {
		super(object);
	}

	/**
	 * The colour space of the shading, or null.
	 */
	public PDColorSpace getColorSpace() {
		return PDColorSpace.META.createFromCos(cosGetField(DK_ColorSpace));
	}

	public int getShadingType() {
		return getFieldInt(DK_ShadingType, 0);
	}
}
