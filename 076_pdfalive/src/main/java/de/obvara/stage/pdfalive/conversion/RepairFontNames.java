package de.obvara.stage.pdfalive.conversion;

import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.font.CIDFont;
import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.font.PDFontDescriptorEmbedded;
import de.obvara.pdf.font.PDFontType0;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.stage.pdfalive.util.pdf.FontProfile;

import java.util.Collection;
import java.util.Objects;
import java.util.regex.Pattern;

/**
 * Unifies font names.
 * <p>
 * When the <code>BaseFont</code> of a font and the <code>FontName</code> entry
 * of its font descriptor differ, one of them is overwritten by the other.
 * <code>BaseFont</code> is preferred unless only <code>FontName</code> carries
 * a subset tag.
 * <p>
 * For Type 0 fonts the names of the descendant CIDFont are unified, and a
 * missing <code>BaseFont</code> of the Type 0 font is taken from the CIDFont.
 */
public class RepairFontNames extends AbstractConversion {

	/**
	 * A subset tag is six uppercase letters followed by a plus sign, as in ABCDEF+Name.
	 */
	private static final Pattern TAGGED_NAME_PATTERN = Pattern
			.compile("[A-Z]{6}\\+.+");

	@Override
	public void finish(PDDocument document, Collection<String> loadWarnings,
			Collection<FontProfile> fontProfiles) {
		for (FontProfile fontProfile : fontProfiles) {
			PDFont font = fontProfile.getFont();
			repairIfNecessary(font);
		}
	}

	private void repairIfNecessary(PDFont font) {
		if (font instanceof PDFontType0) {
			CIDFont cidFont = ((PDFontType0) font).getDescendantFont();
			if (cidFont != null) {
				unifyNames(cidFont);
				// A missing BaseFont of the Type 0 font is only filled after the CIDFont's names
				// were unified, so it takes the unified name.
				if (getBaseFont(font) == null) {
					// use the BaseFont of the descendant CIDFont
					COSName cidFontBaseFont = getBaseFont(cidFont);
					if (cidFontBaseFont != null) {
						setBaseFont(font, cidFontBaseFont);
					}
				}
			}
		} else {
			unifyNames(font);
		}
	}

	private void unifyNames(PDFont font) {
		COSDictionary fontDescriptor = getFontDescriptor(font);
		if (fontDescriptor == null) {
			return;
		}
		COSName baseFont = getBaseFont(font);
		COSName fontName = getFontName(fontDescriptor);
		if (Objects.equals(baseFont, fontName)) {
			return;
		}
		// The weights are null -1, untagged 1 and tagged 10. A tagged BaseFont always wins. An
		// untagged BaseFont wins unless FontName is tagged. A null BaseFont (-2) always loses, so
		// copyShallow is never called on null.
		if (2 * weight(baseFont) > weight(fontName)) {
			// FontName is dysfunctional
			setFontName(fontDescriptor, baseFont);
		} else {
			// BaseFont is dysfunctional
			setBaseFont(font, fontName);
		}
	}

	private int weight(COSName name) {
		if (name == null) {
			return -1;
		}
		String value = name.stringValue();
		return TAGGED_NAME_PATTERN.matcher(value).matches() ? 10 : 1;
	}

	private COSName getBaseFont(PDFont font) {
		return font.cosGetField(PDFont.DK_BaseFont).asName();
	}

	private void setBaseFont(PDFont font, COSName name) {
		font.cosSetField(PDFont.DK_BaseFont, name.copyShallow());
	}

	private COSDictionary getFontDescriptor(PDFont font) {
		return font.cosGetField(PDFont.DK_FontDescriptor).asDictionary();
	}

	private COSName getFontName(COSDictionary fontDescriptor) {
		return fontDescriptor.get(PDFontDescriptorEmbedded.DK_FontName).asName();
	}

	private void setFontName(COSDictionary fontDescriptor, COSName name) {
		fontDescriptor.put(PDFontDescriptorEmbedded.DK_FontName, name.copyShallow());
	}
}
