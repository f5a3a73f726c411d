/*
 * For each font profile used for rendering, builds a platform font and repairs metrics in two
 * steps. First it fills missing font descriptor values from the font program. Then it rewrites
 * glyph widths when the stored width data are malformed, or when any rendered glyph's width
 * differs from the program's by more than one unit. Type 0 fonts are repaired in their descendant
 * CIDFont through a W array, Type 1 and TrueType fonts get new FirstChar, LastChar and Widths, and
 * other fonts are skipped. A platform font failure is logged per font and does not stop the
 * remaining fonts.
 */
package de.obvara.stage.pdfalive.conversion;

import de.obvara.pdf.cds.CDSRectangle;
import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSInteger;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.font.CIDFont;
import de.obvara.pdf.font.CMap;
import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.font.PDFontDescriptorEmbedded;
import de.obvara.pdf.font.PDFontTrueType;
import de.obvara.pdf.font.PDFontType0;
import de.obvara.pdf.font.PDFontType1;
import de.obvara.pdf.font.PDFontType3;
import de.obvara.pdf.font.PDGlyphs;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.platform.cwt.font.IPlatformFont;
import de.obvara.pdf.platform.cwt.font.IPlatformGlyphs;
import de.obvara.pdf.platform.cwt.font.PlatformFontException;
import de.obvara.pdf.platform.cwt.font.PlatformFontFactory;
import de.obvara.stage.pdfalive.util.font.CIDFontTools;
import de.obvara.stage.pdfalive.util.pdf.FontProfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This conversion repairs width information and missing font descriptor
 * metrics of fonts used for rendering.
 * <p>
 * Missing font descriptor entries (<code>FontBBox</code>,
 * <code>Ascent</code>, <code>Descent</code>, <code>CapHeight</code>,
 * <code>ItalicAngle</code>, <code>StemV</code>) are derived from the font
 * program.
 * <p>
 * The conversion is conservative: widths are only rewritten when they are
 * malformed or when the rendered glyphs don't match the widths. Moreover,
 * only rendered glyphs are taken into account.
 * <p>
 * Type 3 fonts are always left untouched.
 */
public class RepairFontMetrics extends AbstractConversion {

	/**
	 * Pairs a rendered glyph's CID with its width from the font program. These pairs are later
	 * sorted and grouped into a W array.
	 */
	private static class CIDWidthEntry {
		int cid;
		int width;

		public CIDWidthEntry(int cid, int width) {
			this.cid = cid;
			this.width = width;
		}
	}

	private static final Logger Log = LoggerFactory
			.getLogger(RepairFontMetrics.class);

	/**
	 * Calls the supplier only when the key is missing. The font program is therefore queried just
	 * for values that need filling, and existing entries are never overwritten.
	 */
	private void addIfAbsent(COSDictionary dictionary, COSName key,
			Supplier<? extends COSObject> supplier) {
		if (!dictionary.containsKey(key)) {
			COSObject value = supplier.get();
			dictionary.put(key, value);
		}
	}

	/**
	 * Works on the raw descriptor dictionary and adds nothing when there is none. For a Type 0
	 * font the caller passes the descendant CIDFont, whose descriptor holds these metrics.
	 */
	private void addMissingFontMetrics(IPlatformFont platformFont, PDFont font) {
		COSDictionary fontDescriptor = font.cosGetField(PDFont.DK_FontDescriptor).asDictionary();
		if (fontDescriptor == null) {
			return;
		}
		addIfAbsent(fontDescriptor, PDFontDescriptorEmbedded.DK_FontBBox, () -> {
			CDSRectangle rect = new CDSRectangle(platformFont.getBBox());
			return rect.cosGetObject();
		});
		addIfAbsent(fontDescriptor, PDFontDescriptorEmbedded.DK_Ascent, () -> {
			int ascent = platformFont.getAscent();
			return COSInteger.create(ascent);
		});
		addIfAbsent(fontDescriptor, PDFontDescriptorEmbedded.DK_Descent, () -> {
			int descent = platformFont.getDescent();
			return COSInteger.create(descent);
		});
		if (!platformFont.isSymbolFont()) {
			addIfAbsent(fontDescriptor, PDFontDescriptorEmbedded.DK_CapHeight,
					() -> {
						int capHeight = platformFont.getHeight();
						return COSInteger.create(capHeight);
					});
		}
		addIfAbsent(fontDescriptor, PDFontDescriptorEmbedded.DK_ItalicAngle,
				() -> {
					// The italic angle is not measured: an italic style gets a fixed -10,
					// otherwise 0.
					int itallicAngle = platformFont.isItalicStyle() ? -10 : 0;
					return COSInteger.create(itallicAngle);
				});
		// For instance, a bounding box 1000 units wide yields a StemV of 100.
		addIfAbsent(fontDescriptor, PDFontDescriptorEmbedded.DK_StemV, () -> {
			// rough estimate from the bounding box width
			int stemV = (int) Math.round(platformFont.getBBox().getWidth()
					* 0.1);
			return COSInteger.create(stemV);
		});
	}

	@Override
	public void finish(PDDocument document, Collection<String> loadWarnings,
			Collection<FontProfile> fontProfiles) {
		for (FontProfile fontProfile : fontProfiles) {
			// A failure for one font is logged and the loop moves on, so the other fonts are still
			// repaired.
			try {
				repairFontMetricsIfNecessary(fontProfile);
			} catch (PlatformFontException e) {
				Log.warn("failed to analyze (and repair) font metrics: {}",
						fontProfile);
			}
		}
	}

	/**
	 * Meant only for glyphs of a Type 0 font. The glyph's code is decoded through the font's CMap
	 * into a CID.
	 */
	private int getCID(PDGlyphs glyphs) {
		PDFontType0 font = (PDFontType0) glyphs.getFont();
		CMap cMap = font.getCMap();
		return cMap.getDecoded(glyphs.getCodepoint());
	}

	private boolean hasConsistentGlyphWidths(IPlatformFont platformFont,
			Collection<PDGlyphs> glyphs) throws PlatformFontException {
		for (PDGlyphs glyph : glyphs) {
			IPlatformGlyphs platformGlyph = platformFont
					.createPlatformGlyphs(glyph);
			int expectedWidth = platformGlyph.getWidth();
			// Widths within one unit of the program width count as consistent. For example, with a
			// program width of 500, a stored 499.4 rounds to 499 and passes, while 498 fails.
			int actualWidth = Math.round(glyph.getWidth());
			if (actualWidth < expectedWidth - 1
					|| actualWidth > expectedWidth + 1) {
				return false;
			}
		}
		return true;
	}

	private boolean hasWellformedCIDFontWidthInformation(PDFontType0 font) {
		CIDFont cidFont = font.getDescendantFont();
		COSObject dw = cidFont.cosGetField(CIDFont.DK_DW);
		// A DW that is present must be an integer. A missing DW or W is accepted, and a present W
		// must be an array that CIDFontTools accepts.
		if (!dw.isNull()) {
			if (dw.asInteger() == null) {
				return false;
			}
		}
		COSObject w = cidFont.cosGetField(CIDFont.DK_W);
		if (!w.isNull()) {
			COSArray array = w.asArray();
			return array != null && CIDFontTools.isWellformedW(array);
		}
		return true;
	}

	private boolean hasWellformedWidthInformation(PDFont font) {
		COSInteger firstChar = font.cosGetField(PDFont.DK_FirstChar).asInteger();
		COSInteger lastChar = font.cosGetField(PDFont.DK_LastChar).asInteger();
		COSArray widths = font.cosGetField(PDFont.DK_Widths).asArray();
		if (firstChar == null || lastChar == null || widths == null) {
			return false;
		}
		// Widths must hold exactly one number per code from FirstChar to LastChar. For example,
		// FirstChar 32 and LastChar 126 require 95 entries, and a LastChar below FirstChar is
		// rejected.
		int expectedSize = lastChar.intValue() - firstChar.intValue() + 1;
		if (expectedSize <= 0 || widths.size() != expectedSize) {
			return false;
		}
		for (COSObject element : widths) {
			if (!element.isNumber()) {
				return false;
			}
		}
		COSDictionary fontDescriptor = font.cosGetField(PDFont.DK_FontDescriptor).asDictionary();
		if (fontDescriptor != null) {
			COSObject missingWidth = fontDescriptor
					.get(PDFontDescriptorEmbedded.DK_MissingWidth);
			// MissingWidth is optional, but if present it must be numeric.
			if (!missingWidth.isNull() && !missingWidth.isNumber()) {
				return false;
			}
		}
		return true;
	}

	private void repairFontMetricsIfNecessary(FontProfile fontProfile)
			throws PlatformFontException {
		if (!fontProfile.isUsedForRendering()) {
			return;
		}
		PDFont font = fontProfile.getFont();
		if (font instanceof PDFontType3) {
			return;
		}
		IPlatformFont platformFont = PlatformFontFactory.get().createPlatformFont(font);
		Collection<PDGlyphs> renderedGlyphs = fontProfile.getRenderedGlyphs();
		if (font instanceof PDFontType0) {
			PDFontType0 font0 = (PDFontType0) font;
			addMissingFontMetrics(platformFont, font0.getDescendantFont());
			if (!hasWellformedCIDFontWidthInformation(font0)
					|| !hasConsistentGlyphWidths(platformFont, renderedGlyphs)) {
				setCIDFontGlyphWidths(platformFont, font0, renderedGlyphs);
			}
		} else if (font instanceof PDFontType1 || font instanceof PDFontTrueType) {
			addMissingFontMetrics(platformFont, font);
			if (!hasWellformedWidthInformation(font)
					|| !hasConsistentGlyphWidths(platformFont, renderedGlyphs)) {
				setGlyphWidths(platformFont, font, renderedGlyphs);
			}
		}
	}

	private void setCIDFontGlyphWidths(IPlatformFont platformFont,
			PDFontType0 type0Font, Collection<PDGlyphs> glyphs)
			throws PlatformFontException {
		List<CIDWidthEntry> cidWidthList = new ArrayList<>();
		for (PDGlyphs glyph : glyphs) {
			int cid = getCID(glyph);
			// Negative CIDs from the CMap get no W entry.
			if (cid >= 0) {
				IPlatformGlyphs platformGlyph = platformFont
						.createPlatformGlyphs(glyph);
				int width = platformGlyph.getWidth();
				cidWidthList.add(new CIDWidthEntry(cid, width));
			}
		}

		CIDFont cidFont = type0Font.getDescendantFont();
		// The new W lists only rendered CIDs. DW is removed, so the standard default width applies
		// to every CID that is not listed.
		cidFont.cosSetField(CIDFont.DK_W, toW(cidWidthList));
		cidFont.cosRemoveField(CIDFont.DK_DW);
	}

	private void setGlyphWidths(IPlatformFont platformFont, PDFont font,
			Collection<PDGlyphs> glyphs) throws PlatformFontException {
		// The code range is the span of rendered codepoints. Every code inside it, rendered or
		// not, gets a width from the font program. For example, rendered codes 65 and 70 give
		// FirstChar 65, LastChar 70 and six widths.
		int firstChar = Integer.MAX_VALUE;
		int lastChar = Integer.MIN_VALUE;
		for (PDGlyphs glyph : glyphs) {
			int codepoint = glyph.getCodepoint();
			if (codepoint > lastChar) {
				lastChar = codepoint;
			}
			if (codepoint < firstChar) {
				firstChar = codepoint;
			}
		}
		COSArray widths = COSArray.create(lastChar - firstChar + 1);
		for (int codepoint = firstChar; codepoint <= lastChar; codepoint++) {
			PDGlyphs glyph = font.getGlyphsEncoded(codepoint);
			IPlatformGlyphs platformGlyph = platformFont
					.createPlatformGlyphs(glyph);
			int width = platformGlyph.getWidth();
			widths.add(COSInteger.create(width));
		}
		font.cosSetField(PDFont.DK_FirstChar, COSInteger.create(firstChar));
		font.cosSetField(PDFont.DK_LastChar, COSInteger.create(lastChar));
		font.cosSetField(PDFont.DK_Widths, widths);
		COSDictionary fontDescriptor = font.cosGetField(PDFont.DK_FontDescriptor).asDictionary();
		if (fontDescriptor != null) {
			// MissingWidth is dropped, so no stored fallback width remains next to the widths just
			// taken from the program.
			fontDescriptor.remove(PDFontDescriptorEmbedded.DK_MissingWidth);
		}
	}

	/**
	 * Sorts entries by CID and groups runs of consecutive CIDs. A lone CID becomes "c c w", and a
	 * run becomes "c [w1 w2 ...]". For example, (3,500), (4,600), (9,250) gives 3 [500 600] 9 9
	 * 250. Duplicate CIDs are not merged: each one ends the current run and yields its own entry.
	 */
	private COSArray toW(List<CIDWidthEntry> entryList) {

		CIDWidthEntry[] entries = entryList
				.toArray(new CIDWidthEntry[entryList.size()]);
		Arrays.sort(entries, (w1, w2) -> Integer.compare(w1.cid, w2.cid));

		COSArray w = COSArray.create();
		int i = 0;
		while (i < entries.length) {

			int start = i;
			// The do-while consumes at least one entry per pass, so i always advances and the
			// outer loop terminates.
			do {
				i++;
			} while (i < entries.length
					&& entries[i].cid == entries[i - 1].cid + 1);

			if (i == start + 1) {
				int cid = entries[start].cid;
				int width = entries[start].width;
				w.add(COSInteger.create(cid));
				w.add(COSInteger.create(cid));
				w.add(COSInteger.create(width));
			} else {
				int startCID = entries[start].cid;
				COSArray widths = COSArray.create();
				for (int j = start; j < i; j++) {
					widths.add(COSInteger.create(entries[j].width));
				}
				w.add(COSInteger.create(startCID));
				w.add(widths);
			}
		}

		return w;
	}
}
