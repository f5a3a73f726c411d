/*
 * Tests feed HTML through PDLTextHtmlParser onto a text pad laid out in a 400 by 800 box, then
 * search the resulting layout tree for text runs or table rows and check fonts, positions and
 * overflow. The parse helper builds the pad with 10 pt Helvetica as the base format, and the
 * collect/find pair walks the component tree depth first. Runs are matched by their toString text,
 * so the assertions depend on how a run renders as a string.
 */
package de.obvara.pdf.layout.html;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.layout.CBorderPolicy;
import de.obvara.layout.ILayoutComponent;
import de.obvara.layout.ILayoutContainer;
import de.obvara.pdf.font.PDFontTools;
import de.obvara.pdf.layout.element.PDLTextRun;
import de.obvara.pdf.layout.html.model.PDLTableCell;
import de.obvara.pdf.layout.html.model.PDLTableRow;
import de.obvara.pdf.layout.html.parser.PDLTextHtmlParser;
import de.obvara.pdf.layout.pad.PDLLayouter;
import de.obvara.pdf.layout.pad.PDLParagraphFormat;
import de.obvara.pdf.layout.pad.PDLTextFormat;
import de.obvara.pdf.layout.pad.PDLTextPad;
import de.obvara.pdf.platform.cwt.font.StandardFontFactory;

import java.awt.geom.Rectangle2D;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * HTML on a text pad: inline formats and tables.
 */
class PDLTextHtmlParserTest {

	/**
	 * Both border policies are FIX, so the box keeps its 400 by 800 size; the page-break test
	 * relies on text that does not go onto this pad landing in the overflow.
	 */
	private static PDLTextPad parse(String html) throws Exception {
		PDLTextFormat textFormat = new PDLTextFormat();
		textFormat.setFont(PDFontTools.createBuiltinFont("Helvetica"));
		textFormat.setFontSize(10);
		// a page
		PDLLayouter layouter = new PDLLayouter(new Rectangle2D.Float(0, 0, 400, 800));
		layouter.setPrimaryBorderPolicy(CBorderPolicy.FIX);
		layouter.setSecondaryBorderPolicy(CBorderPolicy.FIX);
		PDLTextPad pad = new PDLTextPad(textFormat, new PDLParagraphFormat(), layouter);
		// StandardFontFactory resolves font families and styles named in the markup.
		PDLTextHtmlParser parser = new PDLTextHtmlParser(new StandardFontFactory());
		parser.setPad(pad);
		// setPad must come before parse, since the parser writes its runs into that pad.
		parser.parse(new StringReader(html));
		return pad;
	}

	/**
	 * Adds the component before its descendants and visits children in order, so results keep
	 * layout order; the rows test relies on this to take the first row at index 0.
	 */
	private static void collect(ILayoutComponent component, Class<?> type, List<Object> result) {
		if (type.isInstance(component)) {
			result.add(component);
		}
		if (component instanceof ILayoutContainer) {
			for (ILayoutComponent child : ((ILayoutContainer) component).children()) {
				collect(child, type, result);
			}
		}
	}

	private static List<Object> find(PDLTextPad pad, Class<?> type) {
		List<Object> result = new ArrayList<>();
		collect(pad.getLayoutContainer(), type, result);
		return result;
	}

	@Test
	void inlineTagsChangeTheFormatOfTheirTextOnly() throws Exception {
		// Only the span sets a size; the "end" run after it checks that neither the bold nor the
		// 20 pt format leaks past its closing tag.
		PDLTextPad pad = parse("<html><body><p>plain <b>bold</b> <span style=\"font-size: 20pt\">big</span> end</p></body></html>");
		float plainSize = 0;
		float bigSize = 0;
		for (Object o : find(pad, PDLTextRun.class)) {
			PDLTextRun run = (PDLTextRun) o;
			if (run.toString().trim().equals("plain")) {
				plainSize = run.getTextFormat().getFontSize();
				assertTrue(run.getTextFormat().getFont() != null);
			}
			if (run.toString().trim().equals("big")) {
				bigSize = run.getTextFormat().getFontSize();
			}
			if (run.toString().trim().equals("end")) {
				assertEquals(10f, run.getTextFormat().getFontSize(), 0.01f);
			}
		}
		assertEquals(10f, plainSize, 0.01f);
		assertEquals(20f, bigSize, 0.01f);
	}

	@Test
	void eachParagraphKeepsItsAlignment() throws Exception {
		// The box is 400 wide, so right alignment puts a run's right edge at 400, left alignment
		// its left edge at 0, and centering leaves equal margins, minX equal to 400 minus maxX.
		PDLTextPad pad = parse("<html><body><p align=\"right\">right</p><p>left</p><center>middle</center></body></html>");
		for (Object o : find(pad, PDLTextRun.class)) {
			PDLTextRun run = (PDLTextRun) o;
			// The switch compares the untrimmed text; a run matching none of the three words falls
			// to default and is not checked.
			switch (run.toString()) {
			case "right":
				assertEquals(400f, run.getMaxX(), 0.01f);
				break;
			case "left":
				assertEquals(0f, run.getMinX(), 0.01f);
				break;
			case "middle":
				assertEquals(400f - run.getMaxX(), run.getMinX(), 0.01f);
				break;
			default:
			}
		}
	}

	@Test
	void tableCellsSitSideBySideAndRowsStackDownwards() throws Exception {
		// A 300 wide table whose first column is fixed at 100 leaves 200 for the second; 80
		// repetitions of "b " are far wider than 200 at 10 pt, so that cell must wrap. The colspan
		// 2 cell in the second row spans both columns.
		PDLTextPad pad = parse("<html><body><table width=\"300\" cellspacing=\"0\" cellpadding=\"0\">"
				+ "<tr><td width=\"100\">a</td><td>" + "b ".repeat(80) + "</td></tr>"
				+ "<tr><td colspan=\"2\">c</td></tr></table></body></html>");
		List<Object> rows = find(pad, PDLTableRow.class);
		assertEquals(2, rows.size());
		PDLTableRow first = (PDLTableRow) rows.get(0);
		PDLTableRow second = (PDLTableRow) rows.get(1);
		// Rows stack downwards when the second row's top, maxY, does not rise above the first
		// row's bottom, minY.
		assertTrue(second.getMaxY() <= first.getMinY() + 0.01f, "second row below the first");
		List<PDLTableCell> cells = first.getCells();
		assertEquals(2, cells.size());
		assertEquals(100f, cells.get(0).getTableCell().getWidth(), 0.01f);
		assertEquals(200f, cells.get(1).getTableCell().getWidth(), 0.01f);
		// the long cell wraps, so the row is higher than one line and both cells get its height
		assertTrue(first.getHeight() > 20f, "row height " + first.getHeight());
		assertEquals(first.getHeight(), cells.get(0).getHeight(), 0.01f);
		// the second cell's text lies in its column
		assertTrue(cells.get(1).getComponent().getMinX() >= first.getMinX() + 100f - 0.01f);
		// The spanning cell gets the full width, 100 plus 200.
		assertEquals(300f, second.getCells().get(0).getTableCell().getWidth(), 0.01f);
	}

	@Test
	void formFieldsWithoutAPageAreLeftOutAndTheTextGoesOn() throws Exception {
		// The pad has no page, so the select and input are not placed; the check is only that text
		// after the form still appears.
		PDLTextPad pad = parse("<html><body><form><select name=\"s\"><option>A</option></select>" //$NON-NLS-1$
				+ "<input type=\"text\" name=\"t\"></form>after</body></html>"); //$NON-NLS-1$
		List<String> texts = new ArrayList<>();
		for (Object o : find(pad, PDLTextRun.class)) {
			texts.add(o.toString().trim());
		}
		assertTrue(texts.contains("after"), texts.toString()); //$NON-NLS-1$
	}

	@Test
	void aPageBreakAfterATagComesAfterItsContent() throws Exception {
		// page-break-after: always on the div must break only after "first", so "first" stays on
		// this pad and "second" does not.
		PDLTextPad pad = parse("<html><body><div style=\"page-break-inside: avoid; page-break-after: always\">first</div>" //$NON-NLS-1$
				+ "second</body></html>"); //$NON-NLS-1$
		List<String> texts = new ArrayList<>();
		for (Object o : find(pad, PDLTextRun.class)) {
			texts.add(o.toString().trim());
		}
		assertTrue(texts.contains("first"), texts.toString()); //$NON-NLS-1$
		// the text after the tag starts the next page
		assertFalse(texts.contains("second"), texts.toString()); //$NON-NLS-1$
		// The text pushed past the break is kept in the overflow rather than lost.
		assertNotNull(pad.getOverflow());
	}

	@Test
	void aStyleSheetGivenAsDataIsSkippedAndTheTextGoesOn() throws Exception {
		// The stylesheet link is a data: URL whose content is just "p"; the parser has to pass
		// over it and still lay out the paragraph.
		PDLTextPad pad = parse("<html><head><link rel=\"stylesheet\" href=\"data:text/css,p\"></head>" //$NON-NLS-1$
				+ "<body><p>text</p></body></html>"); //$NON-NLS-1$
		List<String> texts = new ArrayList<>();
		for (Object o : find(pad, PDLTextRun.class)) {
			texts.add(o.toString().trim());
		}
		assertTrue(texts.contains("text"), texts.toString()); //$NON-NLS-1$
	}
}
