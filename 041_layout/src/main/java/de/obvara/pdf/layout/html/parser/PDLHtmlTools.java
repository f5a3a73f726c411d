package de.obvara.pdf.layout.html.parser;

import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.font.PDFontStyle;
import de.obvara.pdf.font.outlet.FontFactoryException;
import de.obvara.pdf.font.outlet.FontQuery;
import de.obvara.pdf.font.outlet.IFontFactory;

import java.util.StringTokenizer;

public final class PDLHtmlTools {

	public static final double HTML_MINFONTSIZE = 1d;
	public static final double HTML_MAXFONTSIZE = 7d;
	private static final float BASE_SIZE = 12;

	/**
	 * Maps HTML font sizes 1 to 7, with values outside that range clamped, to points in steps of
	 * 4, where size 3 is 12pt. For example, 1 gives 4, 5 gives 20, and 7 gives 28.
	 */
	public static float computeFontSizePt(int size) {
		double htmlSize = Math.max(Math.min(size, HTML_MAXFONTSIZE),
				HTML_MINFONTSIZE);
		return (float) (BASE_SIZE * (1 + (htmlSize - 3) / 3));
	}

	/**
	 * Get a font usable in the factory by interpreting the font definition
	 * 
	 * @param factory
	 * @param previous
	 *            the previous font to fall back to
	 * @param fontDefinition
	 *            the font definition. Format is like: Book, "Book Bold", Book
	 * @return The font usable, or previous if none was found
	 */
	public static PDFont getFont(IFontFactory factory, PDFont previous,
			String fontDefinition) {
		if (fontDefinition == null) {
			return previous;
		}
		// Candidates are tried in order. A null result or a FontFactoryException moves on to the
		// next one. If none matches, the previous font is returned.
		StringTokenizer st = new StringTokenizer(fontDefinition, ",");
		while (st.hasMoreTokens()) {
			String currentDefinition = st.nextToken().trim();
			// strip possible double or single quotes
			if ((currentDefinition.startsWith("\"") && currentDefinition
					.endsWith("\"")) //
					|| (currentDefinition.startsWith("'") && currentDefinition
							.endsWith("'"))) {
				currentDefinition = currentDefinition.substring(1,
						currentDefinition.length() - 1);
			}
			// use the fontdefinition simply as the font family name
			FontQuery template = new FontQuery();
			template.setOverrideFontType("Any");
			template.setOverrideFontName(currentDefinition);
			template.setOverrideFontFamilyName(currentDefinition);
			template.setOverrideFontStyle(PDFontStyle.REGULAR);
			try {
				PDFont newFont = factory.getFont(template);
				if (newFont == null) {
					continue;
				}
				return newFont;
			} catch (FontFactoryException ffe) {
			} // try next
		}
		return previous;
	}

	/**
	 * Compute the new fontsize from the old fontsize and the definition string
	 * 
	 * @param oldSize
	 * @param sizeDefinition
	 * @return The new size
	 */
	public static float getFontSize(float oldSize, String sizeDefinition) {
		if (sizeDefinition == null) {
			return oldSize;
		}
		sizeDefinition = sizeDefinition.trim();
		// sizeDefinition is a number, either without unit, or in "pt"
		float size;
		// A relative size adds or subtracts the point value of the HTML size, with fractions
		// truncated. For example, "+2" on 12pt gives 12 + 8 = 20.
		if (sizeDefinition.startsWith("+")) {
			float delta = Float
					.parseFloat(sizeDefinition.substring(1));
			size = oldSize + computeFontSizePt((int) delta);
		} else if (sizeDefinition.startsWith("-")) {
			float delta = Float
					.parseFloat(sizeDefinition.substring(1));
			size = oldSize - computeFontSizePt((int) delta);
		} else {
			StringBuffer sb = new StringBuffer();
			String sizeUnit = null;
			// The number is the leading run of digits and dots. A missing number raises
			// NumberFormatException from Float.parseFloat.
			for (int i = 0; i < sizeDefinition.length(); i++) {
				char current = sizeDefinition.charAt(i);
				if (!(Character.isDigit(current) || (current == '.'))) {
					sizeUnit = sizeDefinition.substring(i);
					break;
				} else {
					sb.append(current);
				}
			}
			String sizeNumber = sb.toString();
			size = Float.parseFloat(sizeNumber);
			// A bare number is an HTML size, so "5" gives 20pt. Any unit, including "pt", keeps
			// the number as points.
			if (sizeUnit == null) {
				// not specified
				size = computeFontSizePt((int) size);
			} else if ("pt".equalsIgnoreCase(sizeUnit)) {
				size = Float.parseFloat(sizeNumber);
			}
		}
		return size;
	}

	private PDLHtmlTools() {
	}
}
