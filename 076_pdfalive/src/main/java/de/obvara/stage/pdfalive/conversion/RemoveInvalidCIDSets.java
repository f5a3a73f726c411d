/*
 * Runs after the document walk. For each Type 0 font among the font profiles, it compares the
 * descendant CIDFont's CIDSet bitmap with the glyphs actually present in the embedded font
 * program. When any CID disagrees, it removes the CIDSet from the font descriptor. A missing
 * descriptor, a missing CIDSet or a font program that cannot be loaded all count as valid, so
 * nothing is removed in those cases.
 */
package de.obvara.stage.pdfalive.conversion;

import de.obvara.cwt.freetype.Face;
import de.obvara.pdf.cos.COSStream;
import de.obvara.pdf.font.CIDFont;
import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.font.PDFontDescriptor;
import de.obvara.pdf.font.PDFontDescriptorEmbedded;
import de.obvara.pdf.font.PDFontType0;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.stage.pdfalive.util.font.CIDSet;
import de.obvara.stage.pdfalive.util.font.FaceTools;
import de.obvara.stage.pdfalive.util.pdf.FontProfile;

import java.util.Collection;

/**
 * Removes invalid <code>CIDSet</code> streams from CIDFonts.
 * <p>
 * A <code>CIDSet</code> is invalid when it doesn't match the glyphs embedded
 * in the font program.
 */
public class RemoveInvalidCIDSets extends AbstractConversion {

	@Override
	public void finish(PDDocument document, Collection<String> loadWarnings,
			Collection<FontProfile> fontProfiles) {
		for (FontProfile fontProfile : fontProfiles) {
			removeInvalidCIDSet(fontProfile);
		}
	}

	/**
	 * Returns true on the first mismatch. A CID counts as having a glyph only if it maps to a
	 * nonzero glyph index that the face contains. For example, if bit 5 is set but CID 5 maps to
	 * glyph index 0, the set is invalid. The face is released on every path out of the loop.
	 */
	private boolean hasInvalidCIDSet(CIDFont cidFont) {
		PDFontDescriptor fontDescriptor = cidFont.getFontDescriptor();
		if (fontDescriptor == null) {
			return false;
		}
		COSStream stream = fontDescriptor.cosGetField(
				PDFontDescriptorEmbedded.DK_CIDSet).asStream();
		if (stream == null) {
			return false;
		}
		Face face = FaceTools.loadEmbeddedFontProgram(cidFont);
		if (face == null) {
			return false;
		}
		try {
			CIDSet cidSet = new CIDSet(stream.getDecodedBytes());
			int size = cidSet.getSize();
			// CID 0 is skipped during this check
			for (int cid = 1; cid < size; cid++) {
				int glyphIndex = cidFont.getGlyphIndex(cid);
				boolean glyphExists = glyphIndex != 0
						&& FaceTools.hasGlyph(face, glyphIndex);
				if (cidSet.get(cid) != glyphExists) {
					return true;
				}
			}
		} finally {
			face.doneFace();
		}
		return false;
	}

	private void removeInvalidCIDSet(FontProfile fontProfile) {
		PDFont font = fontProfile.getFont();
		if (font instanceof PDFontType0) {
			PDFontType0 font0 = (PDFontType0) font;
			CIDFont cidFont = font0.getDescendantFont();
			if (hasInvalidCIDSet(cidFont)) {
				cidFont.getFontDescriptor().cosRemoveField(
						PDFontDescriptorEmbedded.DK_CIDSet);
			}
		}
	}
}
