/*
 * A single test asks StandardFontFactory for fonts by family name and style. It checks that CSS
 * generic names and common family names resolve to the standard PDF fonts, that aliases give back
 * the same font object, that bold and italic flavors step to the combined style, and that an
 * unknown family yields null.
 */
package de.obvara.pdf.platform.cwt.font;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.font.PDFontStyle;
import de.obvara.pdf.font.outlet.FontQuery;

import org.junit.jupiter.api.Test;

/**
 * Family names, styles and flavors map to the standard fonts.
 */
class StandardFontFactoryTest {

	@Test
	void familiesStylesAndFlavors() throws Exception {
		StandardFontFactory factory = new StandardFontFactory();
		PDFont arialBold = factory.getFont(new FontQuery("Arial", PDFontStyle.BOLD));
		assertEquals("Helvetica-Bold", arialBold.getBaseFont());
		// "sans-serif" and "Arial" map to the same Helvetica-Bold object, not an equal copy.
		assertSame(arialBold, factory.getFont(new FontQuery("sans-serif", PDFontStyle.BOLD)));
		PDFont timesBold = factory.getFont(new FontQuery("serif", PDFontStyle.BOLD));
		// The italic flavor of the bold serif font is the bold italic face, so a flavor adds to
		// the style it starts from.
		assertEquals("Times-BoldItalic", factory.getItalicFlavor(timesBold).getBaseFont());
		// A null style is accepted and gives the regular face, whose bold flavor is checked here.
		assertEquals("Courier-Bold", factory.getBoldFlavor(factory.getFont(new FontQuery("monospace", null)))
				.getBaseFont());
		assertNull(factory.getFont(new FontQuery("NoSuchFamily", PDFontStyle.REGULAR)));
		// The descent lies below the baseline and so is negative.
		assertTrue(arialBold.getFontDescriptor().getDescent() < 0);
		assertTrue(arialBold.getWidth("W") > arialBold.getWidth("i"));
	}
}
