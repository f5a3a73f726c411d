package de.obvara.pdf.app.font;

import de.obvara.pdf.content.CSDeviceBasedInterpreter;
import de.obvara.pdf.content.CSVirtualDevice;
import de.obvara.pdf.content.common.CSCreator;
import de.obvara.pdf.cos.COSStream;
import de.obvara.pdf.font.CIDFont;
import de.obvara.pdf.font.CIDFontType2;
import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.font.PDFontDescriptor;
import de.obvara.pdf.font.PDFontDescriptorEmbedded;
import de.obvara.pdf.font.PDFontType0;
import de.obvara.pdf.font.PDGlyphs;
import de.obvara.pdf.font.ToUnicodeCreator;

import org.apache.fontbox.ttf.CmapLookup;
import org.apache.fontbox.ttf.TTFParser;
import org.apache.fontbox.ttf.TTFSubsetter;
import org.apache.fontbox.ttf.TrueTypeFont;
import org.apache.pdfbox.io.RandomAccessReadBuffer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Subsetting of "dedicated" fonts: a font used by one content stream only, so its embedded
 * TrueType program can be cut down to the glyphs that content shows. Done for Type 0 fonts with
 * an embedded CIDFontType2 (CIDs stay, a /CIDToGIDMap maps them to the new glyph indices; a
 * ToUnicode CMap is added if there is none).
 */
public class SubsetFontTools {

	static private final Logger Log = Logger.getLogger(SubsetFontTools.class.getName());

	static private final Object ATTR_DEDICATED = new Object();

	/**
	 * <code>true</code> if font is marked as used by one content stream only.
	 */
	static public boolean isDedicated(PDFont font) {
		return Boolean.TRUE.equals(font.getAttribute(ATTR_DEDICATED));
	}

	static public void setDedicated(PDFont font, boolean dedicated) {
		font.setAttribute(ATTR_DEDICATED, dedicated ? Boolean.TRUE : null);
	}

	/**
	 * The codes font shows in the content written by creator.
	 */
	static protected TreeSet<Integer> collectCodes(PDFont font, CSCreator creator) {
		TreeSet<Integer> codes = new TreeSet<>();
		CSVirtualDevice collector = new CSVirtualDevice() {
			@Override
			public void textShow(byte[] text, int offset, int length) {
				if (textState.font != font) {
					return;
				}
				ByteArrayInputStream in = new ByteArrayInputStream(text, offset, length);
				try {
					PDGlyphs glyphs;
					while ((glyphs = font.getNextGlyphsEncoded(in)) != null) {
						codes.add(glyphs.getCodepoint());
					}
				} catch (IOException e) {
					// not from a byte array
				}
			}
		};
		new CSDeviceBasedInterpreter(null, collector).process(creator.getContent(), creator.getResources());
		return codes;
	}

	/**
	 * Cut the embedded program of the dedicated font down to the glyphs shown in creator's
	 * content. Fonts that are not dedicated, not Type 0 with an embedded TrueType program, or
	 * already subset stay as they are; a failure leaves the font whole.
	 */
	static public void subsetDedicatedFont(PDFont font, CSCreator creator) {
		if (!isDedicated(font) || !(font instanceof PDFontType0)) {
			return;
		}
		PDFontType0 type0 = (PDFontType0) font;
		CIDFont cidFont = type0.getDescendantFont();
		PDFontDescriptor descriptor = type0.getFontDescriptor();
		if (!(cidFont instanceof CIDFontType2) || !(descriptor instanceof PDFontDescriptorEmbedded)
				|| descriptor.getFontFile2() == null
				|| cidFont.cosGetField(CIDFontType2.DK_CIDToGIDMap).asStream() != null) {
			return;
		}
		try {
			TreeSet<Integer> cids = collectCodes(font, creator);
			TrueTypeFont ttf = new TTFParser(true).parse(new RandomAccessReadBuffer(descriptor.getFontFile2()));
			TTFSubsetter subsetter = new TTFSubsetter(ttf, List.of("head", "hhea", "loca", "maxp", "cvt ", "prep",
					"glyf", "hmtx", "fpgm", "gasp"));
			TreeSet<Integer> gids = new TreeSet<>();
			for (int cid : cids) {
				gids.add(cidFont.getGlyphIndex(cid));
			}
			subsetter.addGlyphIds(gids);
			String tag = FontEmbedder.createTag(font.getBaseFont(), cids);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			subsetter.writeToStream(out);
			// new glyph index -> old glyph index
			Map<Integer, Integer> newToOld = subsetter.getGIDMap();
			Map<Integer, Integer> oldToNew = new HashMap<>();
			newToOld.forEach((newGid, oldGid) -> oldToNew.put(oldGid, newGid));
			int maxCid = cids.isEmpty() ? 0 : cids.last();
			byte[] map = new byte[(maxCid + 1) * 2];
			for (int cid : cids) {
				int newGid = oldToNew.getOrDefault(cidFont.getGlyphIndex(cid), 0);
				map[2 * cid] = (byte) (newGid >> 8);
				map[2 * cid + 1] = (byte) newGid;
			}
			if (!type0.cosHasField(PDFont.DK_ToUnicode)) {
				type0.cosSetField(PDFont.DK_ToUnicode, createToUnicode(ttf, cids, cidFont));
			}
			COSStream cidToGid = COSStream.create(null);
			cidToGid.setDecodedBytes(map);
			cidToGid.addFilter(de.obvara.pdf.filter.Filter.CN_Filter_FlateDecode);
			cidToGid.beIndirect();
			cidFont.cosSetField(CIDFontType2.DK_CIDToGIDMap, cidToGid);
			String name = tag + "+" + de.obvara.pdf.platform.cwt.font.PlatformFontFactory.getPostScriptName(font);
			type0.setBaseFont(name);
			cidFont.setBaseFont(name);
			descriptor.setFontName(name);
			((PDFontDescriptorEmbedded) descriptor).setFontFile2(out.toByteArray());
		} catch (IOException | RuntimeException e) {
			Log.log(Level.WARNING, "font " + font + " not subset", e);
		}
	}

	/**
	 * A ToUnicode CMap of the CIDs (glyph indices) by the program's Unicode cmap.
	 */
	static protected COSStream createToUnicode(TrueTypeFont ttf, TreeSet<Integer> cids, CIDFont cidFont)
			throws IOException {
		Map<Integer, Integer> cidToUnicode = new HashMap<>();
		CmapLookup lookup = ttf.getUnicodeCmapLookup(false);
		if (lookup != null) {
			for (int cid : cids) {
				List<Integer> chars = lookup.getCharCodes(cidFont.getGlyphIndex(cid));
				if (chars != null && !chars.isEmpty()) {
					cidToUnicode.put(cid, chars.get(0));
				}
			}
		}
		COSStream stream = new ToUnicodeCreator().createCMap(cidToUnicode);
		stream.beIndirect();
		return stream;
	}

	private SubsetFontTools() {
	}
}
