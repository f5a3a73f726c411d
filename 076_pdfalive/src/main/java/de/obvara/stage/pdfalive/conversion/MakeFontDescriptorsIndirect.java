/*
 * At finish, for every font profile, makes a font's direct FontDescriptor dictionary indirect; for
 * Type0 fonts it does this on the descendant CID font instead.
 */
package de.obvara.stage.pdfalive.conversion;

import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.font.CIDFont;
import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.font.PDFontType0;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.stage.pdfalive.util.pdf.FontProfile;

import java.util.Collection;

public class MakeFontDescriptorsIndirect extends AbstractConversion
{
	@Override
	public void finish(PDDocument document, Collection<String> loadWarnings, Collection<FontProfile> fontProfiles)
	{
		for (FontProfile profile : fontProfiles) {
			makeFontDescriptorIndirectIfNecessary(profile);
		}
	}

	private void makeFontDescriptorIndirectIfNecessary(FontProfile profile)
	{
		PDFont font = profile.getFont();
		// A Type0 font's descriptor sits on its descendant CID font; a Type0 font without a
		// descendant is skipped.
		if (font instanceof PDFontType0) {
			PDFontType0 type0Font = (PDFontType0) font;
			CIDFont cidFont = type0Font.getDescendantFont();
			if (cidFont != null) {
				makeFontDescriptorIndirectIfNecessary(cidFont);
			}
		} else {
			makeFontDescriptorIndirectIfNecessary(font);
		}
	}

	private void makeFontDescriptorIndirectIfNecessary(PDFont font)
	{
		// Fonts without a descriptor dictionary are ignored, and descriptors that are already
		// indirect stay as they are.
		COSDictionary fontDescriptor = font.cosGetField(PDFont.DK_FontDescriptor).asDictionary();
		if (fontDescriptor != null && !fontDescriptor.isIndirect()) {
			fontDescriptor.beIndirect();
		}
	}
}
