/*
 * Wraps a PDF pattern object and picks its concrete kind. The META factory calls createAny, which
 * reads /PatternType from the object's dictionary, or from a stream's own dictionary, and builds
 * either a tiling or a shading pattern. Subclasses inherit the /Type /Pattern check and the
 * integer type lookup.
 */
package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * A pattern (/Type /Pattern): a tiling pattern (/PatternType 1) or a shading pattern (2).
 */
abstract public class PDPattern extends PDObject {

	static public final COSName CN_Type_Pattern = COSName.constant("Pattern");

	static public final COSName DK_PatternType = COSName.constant("PatternType");

	static public final COSName DK_Matrix = COSName.constant("Matrix");

	static public final int PATTERN_TYPE_TILING = 1;

	static public final int PATTERN_TYPE_SHADING = 2;

	static public final MetaClass<PDPattern> META = new MetaClass<>(PDPattern.class, PDPattern::createAny);

	static protected PDPattern createAny(COSObject object) {
		// Any stream is taken as tiling, whatever its /PatternType says. A dictionary whose type
		// is missing or not a number (read as 0) falls through to the shading case.
		if (object.asStream() != null || PDPattern.getPatternType(object) == PATTERN_TYPE_TILING) {
			return new PDTilingPattern(object);
		}
		return new PDShadingPattern(object);
	}

	static protected int getPatternType(COSObject object) {
		de.obvara.pdf.cos.COSDictionary dict = object.asStream() != null ? object.asStream().getDict()
				: object.asDictionary();
		COSObject type = dict == null ? null : dict.get(DK_PatternType);
		return type instanceof de.obvara.pdf.cos.COSNumber ? ((de.obvara.pdf.cos.COSNumber) type).intValue() : 0;
	}

	protected PDPattern(COSObject object) {
		super(object);
	}

	@Override
	protected COSName cosGetExpectedType() {
		return CN_Type_Pattern;
	}

	public int getPatternType() {
		return getFieldInt(DK_PatternType, 0);
	}
}
