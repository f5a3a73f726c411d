/*
 * Holds the criteria of a font request in four mutable fields, set by the two-argument constructor
 * or the setOverride methods and read through the getters; an IFontFactory receives it in getFont.
 */
package de.obvara.pdf.font.outlet;

import de.obvara.pdf.font.PDFontStyle;

/**
 * What font is asked for: family name, font name, style and font type ("Any", "Type1",
 * "TrueType", ...). Unset values match any font.
 */
public class FontQuery {

	private String fontFamilyName;

	private String fontName;

	private PDFontStyle fontStyle;

	private String fontType;

	public FontQuery() {
		super();
	}

	public FontQuery(String familyName, PDFontStyle style) {
		this.fontFamilyName = familyName;
		this.fontStyle = style;
	}

	public String getFontFamilyName() {
		return fontFamilyName;
	}

	public String getFontName() {
		return fontName;
	}

	public PDFontStyle getFontStyle() {
		// An unset style reads as REGULAR, not null.
		return fontStyle == null ? PDFontStyle.REGULAR : fontStyle;
	}

	public String getFontType() {
		return fontType;
	}

	public void setOverrideFontFamilyName(String name) {
		this.fontFamilyName = name;
	}

	public void setOverrideFontName(String name) {
		this.fontName = name;
	}

	public void setOverrideFontStyle(PDFontStyle style) {
		this.fontStyle = style;
	}

	public void setOverrideFontType(String type) {
		this.fontType = type;
	}

	@Override
	public String toString() {
		// Shows the style as getFontStyle returns it, but unset names and type as "null".
		return "font query " + fontFamilyName + "/" + fontName + " " + getFontStyle() + " " + fontType;
	}
}
