/*
 * Runs in finish over the collected font profiles and gives each Type 0 font whose descendant is a
 * CIDFontType2 without a CIDToGIDMap entry the name Identity, so CIDs are used directly as glyph
 * ids. Other fonts and descendants that already carry the entry stay unchanged.
 */
package de.obvara.stage.pdfalive.conversion;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.font.CIDFont;
import de.obvara.pdf.font.CIDFontType2;
import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.font.PDFontType0;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.stage.pdfalive.util.pdf.FontProfile;

import java.util.Collection;

/**
 * A {@link IConversion} that adds a CIDToGIDMap field to descendant CID fonts
 * if it is missing.
 */
public class AddMissingCidToGidMap extends AbstractConversion {

	private static final COSName CN_Identity = COSName.constant("Identity");

	@Override
	public void finish(PDDocument document, Collection<String> loadWarnings,
			Collection<FontProfile> fontProfiles) {
		for (FontProfile profile : fontProfiles) {
			PDFont font = profile.getFont();
			if (font instanceof PDFontType0) {
				CIDFont cidFont = ((PDFontType0) font).getDescendantFont();
				if (cidFont instanceof CIDFontType2
						&& !cidFont.cosHasField(CIDFontType2.DK_CIDToGIDMap)) {
					cidFont.cosSetField(CIDFontType2.DK_CIDToGIDMap,
							CN_Identity);
				}
			}
		}
	}
}
