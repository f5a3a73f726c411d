/*
 * Collects the character codes used with each font and later embeds a subset TrueType program for
 * each. registerFontWithGlyphs adds codes per font, keeping the order in which fonts were first
 * registered. embedFonts then processes them all and empties the register. For each font,
 * embedFont loads a system TrueType, maps each code to a glyph name through the font's current
 * encoding and to a glyph id, and subsets the program. It then rewrites the font's subtype, base
 * font, encoding and widths, and its descriptor.
 */
package de.obvara.pdf.app.font;

import de.obvara.pdf.cds.CDSRectangle;
import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSInteger;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSNumber;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.encoding.Encoding;
import de.obvara.pdf.encoding.SingleByteEncoding;
import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.font.PDFontDescriptor;
import de.obvara.pdf.font.PDFontDescriptorEmbedded;
import de.obvara.pdf.font.PDFontType0;
import de.obvara.pdf.font.PDFontType3;
import de.obvara.pdf.font.PDGlyphs;
import de.obvara.pdf.platform.cwt.font.FontBoxPlatformFont;
import de.obvara.pdf.platform.cwt.font.PlatformFontException;
import de.obvara.pdf.platform.cwt.font.PlatformFontFactory;

import org.apache.fontbox.ttf.TTFSubsetter;
import org.apache.fontbox.ttf.TrueTypeFont;
import org.apache.pdfbox.pdmodel.font.encoding.GlyphList;
import org.apache.pdfbox.pdmodel.font.encoding.WinAnsiEncoding;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Embeds the programs of simple fonts that are not embedded: for each registered font a TrueType
 * font of the system (chosen by PDFBox' font mapper) is subset to the glyphs of the codes used
 * and embedded as /FontFile2. The font becomes a TrueType font with a WinAnsi based encoding that
 * keeps the glyph of each used code, and its widths and descriptor are taken from the program.
 */
public class FontEmbedder {

	static private final COSName DK_BaseEncoding = COSName.constant("BaseEncoding");

	static private final COSName DK_Differences = COSName.constant("Differences");

	static private final COSName CN_WinAnsiEncoding = COSName.constant("WinAnsiEncoding");

	static private final COSName CN_Type_Encoding = COSName.constant("Encoding");

	private final Map<PDFont, Set<Integer>> fonts = new LinkedHashMap<>();

	public FontEmbedder() {
		super();
	}

	/**
	 * A subset tag of six capitals made of name and codes.
	 */
	static protected String createTag(String name, Set<Integer> codes) {
		// Each of six rounds turns hash modulo 26 into a letter and divides by 26, so the lowest
		// base 26 digit comes first; e.g. hash 27 gives "BBAAAA".
		long hash = (name == null ? 0 : name.hashCode()) * 31L + codes.hashCode();
		hash = Math.abs(hash);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 6; i++) {
			sb.append((char) ('A' + hash % 26));
			hash /= 26;
		}
		return sb.toString();
	}

	/**
	 * Embed the registered fonts. A font that fails does not stop the others; the first failure
	 * is thrown at the end.
	 */
	public void embedFonts() throws IOException {
		IOException failure = null;
		for (Map.Entry<PDFont, Set<Integer>> entry : fonts.entrySet()) {
			try {
				embedFont(entry.getKey(), entry.getValue());
			} catch (IOException e) {
				if (failure == null) {
					failure = e;
				}
			}
		}
		// The register is cleared before rethrowing, so a later call does not retry the fonts that
		// failed.
		fonts.clear();
		if (failure != null) {
			throw failure;
		}
	}

	protected void embedFont(PDFont font, Set<Integer> codes) throws IOException {
		// Only simple fonts that are not embedded and have at least one used code are changed.
		if (font.isEmbedded() || font instanceof PDFontType0 || font instanceof PDFontType3 || codes.isEmpty()) {
			return;
		}
		TrueTypeFont ttf;
		FontBoxPlatformFont platformFont;
		try {
			ttf = PlatformFontFactory.get().loadSystemTrueType(font);
			platformFont = new FontBoxPlatformFont(font, ttf);
		} catch (PlatformFontException e) {
			// Loading errors are turned into IOException, so embedFonts can collect them along
			// with the rest.
			throw new IOException(e.getMessage(), e);
		}
		// the glyph names of the used codes by the font's current encoding
		Encoding encoding = font.getEncoding();
		Map<Integer, String> names = new LinkedHashMap<>();
		for (int code : codes) {
			// A code with no name, or any code when the encoding is not single byte, is named
			// .notdef.
			String name = encoding instanceof SingleByteEncoding ? ((SingleByteEncoding) encoding).getGlyphName(code)
					: null;
			names.put(code, name == null ? ".notdef" : name);
		}
		TTFSubsetter subsetter = new TTFSubsetter(ttf);
		Set<Integer> gids = new TreeSet<>();
		Map<Integer, Integer> widths = new LinkedHashMap<>();
		for (int code : codes) {
			int gid = platformFont.getGlyphIndex(code);
			// Glyph id 0 is the TrueType missing glyph, so such codes get width 0 and add no glyph
			// to the subset.
			if (gid > 0) {
				gids.add(gid);
				// Advance widths are scaled from font units to 1000 units per em; e.g. 1229 units
				// at 2048 per em give round(600.1) = 600.
				widths.put(code, Math.round(ttf.getAdvanceWidth(gid) * 1000f / ttf.getUnitsPerEm()));
			} else {
				widths.put(code, 0);
			}
			String unicode = GlyphList.getAdobeGlyphList().toUnicode(names.get(code));
			if (unicode != null && !unicode.isEmpty()) {
				// The glyph is also requested by Unicode: the first code point of its name's Adobe
				// glyph list mapping.
				subsetter.add(unicode.codePointAt(0));
			}
		}
		subsetter.addGlyphIds(gids);
		String psName = ttf.getName() == null ? PlatformFontFactory.getPostScriptName(font) : ttf.getName();
		// Spaces in the PostScript name become hyphens. The same tag is the subsetter's prefix, so
		// /BaseFont and the embedded program share it.
		String fontName = createTag(psName, codes) + "+" + psName.replace(' ', '-');
		subsetter.setPrefix(createTag(psName, codes) + "+");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		subsetter.writeToStream(out);

		font.cosSetField(PDFont.DK_Subtype, PDFont.CN_Subtype_TrueType);
		font.setFieldName(PDFont.DK_BaseFont, fontName);
		font.cosSetField(PDFont.DK_Encoding, createEncoding(names));
		setWidths(font, widths);

		// An existing descriptor is reused only if /FontDescriptor is a dictionary; otherwise a
		// new one is created and linked in.
		PDFontDescriptor descriptor = font.cosGetField(PDFont.DK_FontDescriptor).asDictionary() == null ? null
				: font.getFontDescriptor();
		if (descriptor == null) {
			descriptor = PDFontDescriptor.META.createNew();
			font.cosSetField(PDFont.DK_FontDescriptor, descriptor.cosGetObject());
		}
		descriptor.cosGetObject().beIndirect();
		descriptor.setFontName(fontName);
		// 32 is the PDF Nonsymbolic flag, which matches the WinAnsi-based encoding set above.
		descriptor.setFieldInt(PDFontDescriptor.DK_Flags, 32);
		descriptor.setFieldInt(PDFontDescriptor.DK_Ascent, platformFont.getAscent());
		descriptor.setFieldInt(PDFontDescriptor.DK_Descent, platformFont.getDescent());
		descriptor.setFieldInt(PDFontDescriptor.DK_CapHeight, platformFont.getHeight());
		descriptor.setFieldInt(PDFontDescriptor.DK_ItalicAngle, platformFont.isItalicStyle() ? -12 : 0);
		if (!descriptor.cosHasField(PDFontDescriptor.DK_StemV)) {
			descriptor.setFieldInt(PDFontDescriptor.DK_StemV, 80);
		}
		descriptor.cosSetField(PDFontDescriptor.DK_FontBBox, new CDSRectangle(platformFont.getBBox()).cosGetObject());
		// The other font program keys, /CharSet and /MissingWidth are removed, so only the
		// /FontFile2 set next describes the program.
		descriptor.cosRemoveField(PDFontDescriptor.DK_FontFile);
		descriptor.cosRemoveField(PDFontDescriptor.DK_FontFile3);
		descriptor.cosRemoveField(PDFontDescriptor.DK_CharSet);
		descriptor.cosRemoveField(PDFontDescriptor.DK_MissingWidth);
		((PDFontDescriptorEmbedded) descriptor).setFontFile2(out.toByteArray());
	}

	/**
	 * << /BaseEncoding /WinAnsiEncoding /Differences [...] >> giving each used code its glyph
	 * name.
	 */
	protected COSDictionary createEncoding(Map<Integer, String> names) {
		COSDictionary dict = COSDictionary.create();
		dict.put(de.obvara.pdf.pd.PDObject.DK_Type, CN_Type_Encoding);
		dict.put(DK_BaseEncoding, CN_WinAnsiEncoding);
		COSArray differences = COSArray.create();
		// next is the code that would continue the current run, and -2 forces a code number on the
		// first entry; e.g. codes 65, 66 and 70 that differ from WinAnsi give [65 /x /y 70 /z].
		int next = -2;
		for (int code : new TreeSet<>(names.keySet())) {
			String name = names.get(code);
			// A code whose name WinAnsi already gives is left out. It does not advance next, so
			// the following difference starts a new run.
			if (name.equals(WinAnsiEncoding.INSTANCE.getName(code))) {
				continue;
			}
			if (code != next) {
				differences.add(COSInteger.create(code));
			}
			differences.add(COSName.create(name));
			next = code + 1;
		}
		if (differences.size() > 0) {
			dict.put(DK_Differences, differences);
		}
		return dict;
	}

	/**
	 * Remember font and the codes of glyphs to embed with it.
	 */
	public void registerFontWithGlyphs(PDFont font, Collection<PDGlyphs> glyphs) {
		// Codes go into a sorted set, so repeated glyphs and repeated registrations of one font
		// merge.
		Set<Integer> codes = fonts.computeIfAbsent(font, f -> new TreeSet<>());
		for (PDGlyphs glyph : glyphs) {
			codes.add(glyph.getCodepoint());
		}
	}

	/**
	 * /FirstChar, /LastChar and /Widths covering the old range and the used codes; used codes get
	 * the program's widths.
	 */
	protected void setWidths(PDFont font, Map<Integer, Integer> widths) {
		// With no codes, both ends default to 0; embedFont returns earlier for an empty code set.
		int first = widths.keySet().stream().min(Integer::compare).orElse(0);
		int last = widths.keySet().stream().max(Integer::compare).orElse(0);
		COSObject oldFirst = font.cosGetField(PDFont.DK_FirstChar);
		COSArray oldWidths = font.cosGetField(PDFont.DK_Widths).asArray();
		// Without a numeric /FirstChar, the old array is taken to start at the first used code.
		int oldFirstChar = oldFirst instanceof COSNumber ? ((COSNumber) oldFirst).intValue() : first;
		if (oldWidths != null) {
			first = Math.min(first, oldFirstChar);
			// The range grows to cover the old array; e.g. an old /FirstChar of 32 with 95 widths
			// and used codes 65 to 200 give 32 to 200.
			last = Math.max(last, oldFirstChar + oldWidths.size() - 1);
		}
		COSArray array = COSArray.create(last - first + 1);
		for (int code = first; code <= last; code++) {
			Integer width = widths.get(code);
			if (width == null) {
				// An unused code keeps its old width, rounded, if the old array covers it, and
				// gets 0 otherwise.
				COSObject old = oldWidths == null || code < oldFirstChar || code - oldFirstChar >= oldWidths.size() ? null
						: oldWidths.get(code - oldFirstChar);
				width = old instanceof COSNumber ? Math.round(((COSNumber) old).floatValue()) : 0;
			}
			array.add(COSInteger.create(width));
		}
		font.cosSetField(PDFont.DK_FirstChar, COSInteger.create(first));
		font.cosSetField(PDFont.DK_LastChar, COSInteger.create(last));
		font.cosSetField(PDFont.DK_Widths, array);
	}
}
