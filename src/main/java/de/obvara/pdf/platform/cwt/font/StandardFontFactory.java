/*
 * Maps family names and styles to the names of the 14 standard fonts and hands out one cached
 * built-in PDFont per standard name. getFont tries the query's family first, then its font name
 * read as a family, then its font name as an already built-in name. The bold, italic and regular
 * flavor methods re-derive a name from the font's lookup family with the changed style, and throw
 * where getFont would return null. The embedNew flag is only stored.
 */
package de.obvara.pdf.platform.cwt.font;

import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.font.PDFontStyle;
import de.obvara.pdf.font.PDFontTools;
import de.obvara.pdf.font.outlet.FontFactoryException;
import de.obvara.pdf.font.outlet.FontQuery;
import de.obvara.pdf.font.outlet.IFontFactory;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A font factory for the 14 standard fonts: families Helvetica (also sans-serif, Arial),
 * Times (serif, Times New Roman), Courier (monospace), Symbol and ZapfDingbats. The standard
 * fonts are never embedded, so "embed new" has no effect on them.
 */
public class StandardFontFactory implements IFontFactory {

	/**
	 * Keys are lower case without quotes, because getStandardName trims, lower-cases and unquotes
	 * a family before the lookup.
	 */
	static private final Map<String, String> FAMILIES = new HashMap<>();

	static {
		FAMILIES.put("helvetica", "Helvetica");
		FAMILIES.put("arial", "Helvetica");
		FAMILIES.put("sans-serif", "Helvetica");
		FAMILIES.put("sansserif", "Helvetica");
		FAMILIES.put("dialog", "Helvetica");
		FAMILIES.put("times", "Times");
		FAMILIES.put("times-roman", "Times");
		FAMILIES.put("times new roman", "Times");
		FAMILIES.put("serif", "Times");
		FAMILIES.put("courier", "Courier");
		FAMILIES.put("courier new", "Courier");
		FAMILIES.put("monospace", "Courier");
		FAMILIES.put("monospaced", "Courier");
		FAMILIES.put("symbol", "Symbol");
		FAMILIES.put("zapfdingbats", "ZapfDingbats");
	}

	/**
	 * The standard font name of family and style, or null for an unknown family.
	 */
	static public String getStandardName(String family, PDFontStyle style) {
		if (family == null) {
			return null;
		}
		// Example: " 'Times New Roman' " becomes "'times new roman'" and then "times new roman".
		// Only the first character is checked for a quote, and the last character is dropped
		// unchecked.
		String key = family.trim().toLowerCase(Locale.ROOT);
		if (key.startsWith("'") || key.startsWith("\"")) {
			key = key.substring(1, key.length() - 1);
		}
		String base = FAMILIES.get(key);
		if (base == null) {
			return null;
		}
		// Symbol and ZapfDingbats have no style variants, so the style is ignored for them.
		if (base.equals("Symbol") || base.equals("ZapfDingbats")) {
			return base;
		}
		boolean bold = style != null && style.isBold();
		boolean italic = style != null && style.isItalic();
		// Times uses the Roman and Italic suffixes, while Helvetica and Courier use Oblique. For
		// example, arial bold italic gives "Helvetica-BoldOblique" and courier italic gives
		// "Courier-Oblique".
		if (base.equals("Times")) {
			if (bold) {
				return italic ? "Times-BoldItalic" : "Times-Bold";
			}
			return italic ? "Times-Italic" : "Times-Roman";
		}
		if (bold) {
			return italic ? base + "-BoldOblique" : base + "-Bold";
		}
		return italic ? base + "-Oblique" : base;
	}

	/**
	 * Each standard name maps to one font object, so repeated requests return the same PDFont.
	 */
	private final Map<String, PDFont> fonts = new HashMap<>();

	private boolean embedNew;

	public StandardFontFactory() {
		super();
	}

	/**
	 * Synchronized because computeIfAbsent on a HashMap is not thread-safe.
	 */
	protected synchronized PDFont create(String standardName) {
		return fonts.computeIfAbsent(standardName, PDFontTools::createBuiltinFont);
	}

	public PDFont getBoldFlavor(PDFont font) throws FontFactoryException {
		return flavor(font, font.getLookupFontStyle().getBoldFlavor());
	}

	protected PDFont flavor(PDFont font, PDFontStyle style) throws FontFactoryException {
		String name = getStandardName(font.getLookupFontFamilyName(), style);
		if (name == null) {
			// Unlike getFont, an unknown family is an error here.
			throw new FontFactoryException("no " + style + " flavor of " + font.getBaseFont());
		}
		return create(name);
	}

	public PDFont getFont(FontQuery query) throws FontFactoryException {
		String name = getStandardName(query.getFontFamilyName(), query.getFontStyle());
		if (name == null && query.getFontName() != null) {
			name = getStandardName(query.getFontName(), query.getFontStyle());
		}
		// For example, a font name "Times-Bold" is not a family key but is built in, so it is used
		// as is and the query's style is ignored.
		if (name == null && query.getFontName() != null
				&& de.obvara.pdf.font.PDFontType1.isBuiltin(query.getFontName())) {
			name = query.getFontName();
		}
		return name == null ? null : create(name);
	}

	public PDFont getItalicFlavor(PDFont font) throws FontFactoryException {
		return flavor(font, font.getLookupFontStyle().getItalicFlavor());
	}

	public PDFont getRegularFlavor(PDFont font) throws FontFactoryException {
		return flavor(font, font.getLookupFontStyle().getRegularFlavor());
	}

	public boolean isEmbedNew() {
		return embedNew;
	}

	public void setEmbedNew(boolean embedNew) {
		this.embedNew = embedNew;
	}
}
