/*
 * Analyzes content and sets a flag as soon as anything uses transparency. A graphics state
 * attribute records whether the current extended graphics state has a soft mask, an alpha constant
 * below 1 or a blend mode other than Normal or Compatible. Painting a colour while that attribute
 * is set, drawing a transparency group form, or drawing an image with a soft mask sets the flag.
 * Nothing in this code resets the flag.
 */
package de.obvara.stage.pdfalive.util.pdf;

import de.obvara.pdf.content.IContentStreamProvider;
import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSInteger;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSStream;
import de.obvara.pdf.filter.Filter;
import de.obvara.pdf.pd.PDColorSpace;
import de.obvara.pdf.pd.PDExtGState;
import de.obvara.pdf.pd.PDForm;
import de.obvara.pdf.pd.PDImage;
import de.obvara.stage.pdfalive.util.Attribute;
import de.obvara.stage.pdfalive.util.CollectionTools;
import de.obvara.stage.pdfalive.util.content.CSAnalyzer;

import java.util.Set;

/**
 * A {@link CSAnalyzer} that tracks whether content uses transparency.
 */
public class TransparencyDetector extends CSAnalyzer {

	/**
	 * Defaults to false and is added to the analyzer's graphics state in the constructor.
	 */
	private static final Attribute<Boolean> TRANSPARENT_RENDERING = new Attribute<>("transparent rendering",
			Boolean.class, false);

	private static final Set<COSName> NORMAL_BLEND_MODES = CollectionTools.toSet(COSName.constant("Normal"),
			COSName.constant("Compatible"));

	private boolean transparent;

	public TransparencyDetector(IContentStreamProvider contentStreamProvider) {
		super(contentStreamProvider);
		addGraphicsStateAttribute(TRANSPARENT_RENDERING);
	}

	@Override
	protected void applyColor(PDColorSpace colorSpace) {
		// Only colour painting checks the attribute; forms and images are judged by their own
		// properties.
		if (TRANSPARENT_RENDERING.get(graphicsState)) {
			useTransparency();
		}
	}

	@Override
	protected void basicDoForm(COSName name, PDForm form) {
		if (TransparencyGroups.isTransparencyGroup(form)) {
			useTransparency();
		}
	}

	@Override
	protected void basicDoImage(COSName name, PDImage image) {
		if (hasSoftMask(image)) {
			useTransparency();
		}
	}

	private void useTransparency() {
		transparent = true;
	}

	@Override
	protected void basicSetExtendedState(COSName name, PDExtGState extGState) {
		// Overwrites the attribute, so a later graphics state without transparency sets it back to
		// false. This local shadows the field.
		boolean transparent = hasSoftMask(extGState) ||
				hasConstantOpacity(extGState) ||
				enablesBlending(extGState);
		TRANSPARENT_RENDERING.set(graphicsState, transparent);
	}

	private boolean enablesBlending(PDExtGState gstate) {
		COSObject blendMode = gstate.cosGetField(PDExtGState.DK_BM);
		if (blendMode.isNull()) {
			return false;
		}
		if (blendMode instanceof COSArray) {
			// Any entry that is not a normal mode counts, so [/Normal /Multiply] gives true and an
			// empty array gives false.
			for (COSObject name : ((COSArray) blendMode)) {
				if (!NORMAL_BLEND_MODES.contains(name)) {
					return true;
				}
			}
			return false;
		} else {
			return !NORMAL_BLEND_MODES.contains(blendMode);
		}
	}

	private boolean hasConstantOpacity(PDExtGState gstate) {
		// Either alpha alone is enough: CA 1.0 with ca 0.5 gives true.
		return gstate.getNonStrokingAlphaConstant() < 1.0f || gstate.getStrokingAlphaConstant() < 1.0f;
	}

	private boolean hasSoftMask(PDExtGState gstate) {
		// Only a dictionary counts as a mask, so a name value such as /None gives false.
		return gstate.cosGetField(PDExtGState.DK_SMask).asDictionary() != null;
	}

	private boolean hasSoftMask(PDImage image) {
		COSStream softMask = image.cosGetField(PDImage.DK_SMask).asStream();
		if (softMask != null) {
			return true;
		} else if (isJpeg2000(image)) {
			COSInteger softMaskInData = image.cosGetField(PDImage.DK_SMaskInData).asInteger();
			return softMaskInData != null && softMaskInData.intValue() > 0;
		}
		return false;
	}

	private boolean isJpeg2000(PDImage image) {
		return image.cosGetStream().hasFilter(Filter.CN_Filter_JPXDecode);
	}

	public boolean isTransparent() {
		return transparent;
	}
}
