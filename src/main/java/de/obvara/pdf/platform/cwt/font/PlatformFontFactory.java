/*
 * Finds the font program behind a PDF font and wraps it as a platform font. createPlatformFont
 * first checks a weak cache keyed by the PDF font. On a miss it builds a NullPlatformFont for Type
 * 3 fonts, or a FontBoxPlatformFont over loadProgram. loadProgram tries the embedded streams in
 * the order FontFile2, FontFile, FontFile3, and only if there are none asks PDFBox's FontMappers
 * by PostScript name. There it takes a non-fallback mapping, else a TrueType mapping, which may
 * itself be a fallback. get() hands out one shared instance, and createPlatformFont is
 * synchronized because the cache is a plain WeakHashMap.
 */
package de.obvara.pdf.platform.cwt.font;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSNumber;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSStream;
import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.font.PDFontDescriptor;
import de.obvara.pdf.font.PDFontType0;
import de.obvara.pdf.font.PDFontType3;

import org.apache.fontbox.FontBoxFont;
import org.apache.fontbox.cff.CFFParser;
import org.apache.fontbox.ttf.TTFParser;
import org.apache.fontbox.ttf.TrueTypeFont;
import org.apache.fontbox.type1.Type1Font;
import org.apache.pdfbox.io.RandomAccessReadBuffer;
import org.apache.pdfbox.pdmodel.font.FontMapping;
import org.apache.pdfbox.pdmodel.font.FontMappers;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Finds the font program of PDF fonts: the embedded one (FontFile2 TrueType, FontFile Type 1,
 * FontFile3 CFF/OpenType), else a system font chosen by PDFBox' font mapper (which falls back
 * to its Liberation fonts). One platform font per PDF font is kept while in use.
 */
public class PlatformFontFactory {

	static private final PlatformFontFactory ACTIVE = new PlatformFontFactory();

	/**
	 * Per the PDF standard, Length1 and Length2 of a FontFile stream are the byte lengths of a
	 * Type 1 program's clear-text and encrypted segments.
	 */
	static private final COSName DK_Length1 = COSName.constant("Length1");

	static private final COSName DK_Length2 = COSName.constant("Length2");

	static public PlatformFontFactory get() {
		return ACTIVE;
	}

	/**
	 * The base font name without subset tag.
	 */
	static public String getPostScriptName(PDFont font) {
		// A Type 0 font without its own base name borrows the name of its descendant font.
		String name = font.getBaseFont();
		if (name == null && font instanceof PDFontType0 && ((PDFontType0) font).getDescendantFont() != null) {
			name = ((PDFontType0) font).getDescendantFont().getBaseFont();
		}
		// Strips a subset tag, which is six characters and a '+': "ABCDEF+Helvetica" becomes
		// "Helvetica". The six characters are not checked, and a name of exactly seven characters
		// such as "ABCDEF+" is returned unchanged.
		if (name != null && name.length() > 7 && name.charAt(6) == '+') {
			name = name.substring(7);
		}
		return name;
	}

	/**
	 * Keys and values are both weak. An entry goes away with its PDF font, and the platform font
	 * can be collected while the PDF font lives, in which case the next request rebuilds it.
	 */
	private final Map<PDFont, WeakReference<IPlatformFont>> fonts = new WeakHashMap<>();

	protected PlatformFontFactory() {
		super();
	}

	/**
	 * The platform font of font; a {@link NullPlatformFont} for Type 3 fonts.
	 */
	public synchronized IPlatformFont createPlatformFont(PDFont font) throws PlatformFontException {
		WeakReference<IPlatformFont> ref = fonts.get(font);
		// A present but cleared reference counts as a miss, and the put below replaces it.
		IPlatformFont result = ref == null ? null : ref.get();
		if (result == null) {
			if (font instanceof PDFontType3) {
				result = new NullPlatformFont(font);
			} else {
				result = new FontBoxPlatformFont(font, loadProgram(font));
			}
			fonts.put(font, new WeakReference<>(result));
		}
		return result;
	}

	/**
	 * The embedded program of font, null if it has none.
	 */
	public FontBoxFont loadEmbeddedProgram(PDFont font) throws PlatformFontException {
		PDFontDescriptor descriptor = font.getFontDescriptor();
		// Without a descriptor there is nothing embedded, so loadProgram falls through to the
		// system lookup.
		if (descriptor == null) {
			return null;
		}
		try {
			byte[] data = descriptor.getFontFile2();
			if (data != null) {
				return new TTFParser(true).parse(new RandomAccessReadBuffer(data));
			}
			data = descriptor.getFontFile();
			if (data != null) {
				COSStream stream = descriptor.cosGetField(PDFontDescriptor.DK_FontFile).asStream();
				// Length1 defaults to the whole data and Length2 to the rest. For 1000 bytes with
				// Length1 400 and Length2 700, the segments are bytes 0..400 and 400..min(1000,
				// 1100) = 400..1000. Without Length1, the second segment is empty.
				int length1 = intValue(stream.getDict().get(DK_Length1), data.length);
				int length2 = intValue(stream.getDict().get(DK_Length2), data.length - length1);
				length1 = Math.min(length1, data.length);
				return Type1Font.createWithSegments(Arrays.copyOfRange(data, 0, length1),
						Arrays.copyOfRange(data, length1, Math.min(data.length, length1 + length2)));
			}
			data = descriptor.getFontFile3();
			if (data != null) {
				// The first bytes decide the parser: 0x00 0x01 or 'O' 'T' means an sfnt/OpenType
				// file, which TTFParser reads. Anything else is taken as bare CFF, and the first
				// font of the set is used. The length check guards the byte indexing.
				if (data.length > 4 && (data[0] == 0 && data[1] == 1 || data[0] == 'O' && data[1] == 'T')) {
					return new TTFParser(true).parse(new RandomAccessReadBuffer(data));
				}
				return new CFFParser().parse(new RandomAccessReadBuffer(data)).get(0);
			}
		} catch (IOException | RuntimeException e) {
			throw new PlatformFontException("embedded font program of " + font + " unreadable", e);
		}
		return null;
	}

	/**
	 * The program of font: embedded, else from the system.
	 */
	public FontBoxFont loadProgram(PDFont font) throws PlatformFontException {
		FontBoxFont program = loadEmbeddedProgram(font);
		if (program != null) {
			return program;
		}
		return loadSystemProgram(font);
	}

	/**
	 * A TrueType font of the system for font (by its name), or a fallback.
	 */
	public TrueTypeFont loadSystemTrueType(PDFont font) throws PlatformFontException {
		String name = getPostScriptName(font);
		// A font without a name is looked up as "". Only a null mapping or a mapping without a
		// font fails; a fallback font is accepted here.
		FontMapping<TrueTypeFont> mapping = FontMappers.instance().getTrueTypeFont(name == null ? "" : name, null);
		if (mapping == null || mapping.getFont() == null) {
			throw new PlatformFontException("no TrueType font for " + font);
		}
		return mapping.getFont();
	}

	protected FontBoxFont loadSystemProgram(PDFont font) throws PlatformFontException {
		String name = getPostScriptName(font);
		FontMapping<FontBoxFont> mapping = FontMappers.instance().getFontBoxFont(name == null ? "" : name, null);
		// A fallback mapping is rejected at this step so that the TrueType lookup gets its chance,
		// and that lookup does accept a fallback.
		if (mapping != null && mapping.getFont() != null && !mapping.isFallback()) {
			return mapping.getFont();
		}
		return loadSystemTrueType(font);
	}

	static private int intValue(COSObject object, int defaultValue) {
		// A missing key or a non-number value gives the default.
		return object instanceof COSNumber ? ((COSNumber) object).intValue() : defaultValue;
	}
}
