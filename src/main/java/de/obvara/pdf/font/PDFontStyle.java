/*
 * Classifies a font into one of four shared style instances, guessing the style from words in the
 * font name and deriving bold, italic or regular variants of a style.
 */
package de.obvara.pdf.font;

/**
 * The style of a font: regular, bold, italic, bold italic.
 */
public class PDFontStyle {

	static public final PDFontStyle REGULAR = new PDFontStyle("Regular", false, false);

	static public final PDFontStyle BOLD = new PDFontStyle("Bold", true, false);

	static public final PDFontStyle ITALIC = new PDFontStyle("Italic", false, true);

	static public final PDFontStyle BOLD_ITALIC = new PDFontStyle("BoldItalic", true, true);

	/**
	 * Always returns one of the four constants, so styles from get, getStyle and the flavor
	 * methods can be compared with ==.
	 */
	static public PDFontStyle get(boolean bold, boolean italic) {
		if (bold) {
			return italic ? BOLD_ITALIC : BOLD;
		}
		return italic ? ITALIC : REGULAR;
	}

	/**
	 * The style a font name suggests ("Helvetica-BoldOblique" is bold italic).
	 */
	static public PDFontStyle getStyle(String fontName) {
		if (fontName == null) {
			return REGULAR;
		}
		// Matches substrings without regard to case: "Arial-Black" counts as bold, "Times-Italic"
		// as italic, and a null name as regular.
		String name = fontName.toLowerCase();
		boolean bold = name.contains("bold") || name.contains("black") || name.contains("heavy");
		boolean italic = name.contains("italic") || name.contains("oblique");
		return get(bold, italic);
	}

	private final String label;

	private final boolean bold;

	private final boolean italic;

	protected PDFontStyle(String label, boolean bold, boolean italic) {
		this.label = label;
		this.bold = bold;
		this.italic = italic;
	}

	public PDFontStyle getBoldFlavor() {
		// Adds bold while keeping italic; getRegularFlavor, by contrast, drops both.
		return get(true, italic);
	}

	public PDFontStyle getItalicFlavor() {
		return get(bold, true);
	}

	public String getLabel() {
		return label;
	}

	public PDFontStyle getRegularFlavor() {
		return REGULAR;
	}

	public boolean isBold() {
		return bold;
	}

	public boolean isItalic() {
		return italic;
	}

	@Override
	public String toString() {
		return label;
	}
}
