package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSObject;

/**
 * The pattern colour space: /Pattern, or [/Pattern underlying] for uncoloured tiling patterns.
 */
public class PDCSPattern extends PDColorSpace {

	static public final PDCSPattern SINGLETON = new PDCSPattern(CN_CS_Pattern);

	protected PDCSPattern(COSObject object) {
		super(object);
	}

	@Override
	public int getNumberOfComponents() {
		PDColorSpace underlying = getUnderlyingColorSpace();
		return underlying == null ? 0 : underlying.getNumberOfComponents();
	}

	/**
	 * The colour space of the colour values of uncoloured patterns, or null.
	 */
	public PDColorSpace getUnderlyingColorSpace() {
		if (cosGetArray() == null) {
			return null;
		}
		return META.createFromCos(cosGetElement(1));
	}
}
