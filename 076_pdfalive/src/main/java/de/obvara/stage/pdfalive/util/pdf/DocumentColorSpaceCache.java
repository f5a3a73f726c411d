/*
 * Color space cache for one document that searches the document itself and supplies the CMYK ICC
 * color space from a bundled profile resource. That profile stream is passed through
 * searchDocument, cached under DK_CMYK_ICC, and wrapped in a new ICCBased array whenever the color
 * space is requested.
 */
package de.obvara.stage.pdfalive.util.pdf;

import de.obvara.pdf.app.colorspace.ColorSpaceCache;
import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSStream;
import de.obvara.pdf.pd.PDColorSpace;
import de.obvara.pdf.pd.PDDocument;

public class DocumentColorSpaceCache extends ColorSpaceCache {

	private static final String SMALL_CMYK_PROFILE = "/de/obvara/pdfalive/icc/fogra39s.icc";

	public DocumentColorSpaceCache(PDDocument doc) {
		super(doc, COSDictionary.create());
		// Set once at construction, so lookups use the document search strategy.
		setSearchStrategy(STRATEGY_DOCUMENT);
	}

	@Override
	public PDColorSpace getColorSpaceCmykIcc() {
		// A stream already cached under DK_CMYK_ICC is reused; otherwise the bundled
		// four-component profile is loaded, passed through searchDocument and stored, and a null
		// result makes the method return null.
		COSStream iccProfile = getColorSpaceCache().get(DK_CMYK_ICC).asStream();
		if (iccProfile == null) {
			iccProfile = basicLoadICCStream(SMALL_CMYK_PROFILE, 4);
			iccProfile = this.searchDocument(iccProfile);
			getColorSpaceCache().put(DK_CMYK_ICC, iccProfile);
			if (iccProfile == null) {
				return null;
			}
		}
		// A new two-element array [/ICCBased stream] is built on every call, always around the
		// cached stream.
		COSArray colorSpace = COSArray.create(2);
		colorSpace.add(PDColorSpace.CN_CS_ICCBased);
		colorSpace.add(iccProfile);
		return (PDColorSpace) PDColorSpace.META.createFromCos(colorSpace);
	}

}
