/*
 * Checks the box layout rules on LayoutContainer lines built from fixed-size LayoutPrimitive
 * boxes. It covers how an Aligner moves a line inside a box on either axis, with trimming and
 * border policies, how TextLayouter breaks and stacks lines and reports overflow, and how a
 * container splits at a height. The y axis points up, so the top of a box has the largest y. The
 * last two tests drive the AWT TextProcessor into an image and check where text lands and how it
 * carries across pages.
 */
package de.obvara.layout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.layout.awt.LayoutString;
import de.obvara.layout.awt.TextProcessor;

import java.awt.Font;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Alignment and splitting rules of the box layout, and the AWT text processor drawing laid-out
 * text.
 */
class LayoutRulesTest {

	/** a space that a trimmed line leaves out of its bounds */
	static class Blank extends LayoutPrimitive implements ITrimmableComponent {
		Blank(float width, float height) {
			super(width, height);
		}

		/**
		 * Always trimmable, so an aligner that trims leaves it out of the line's extent.
		 */
		public boolean isTrimmable() {
			return true;
		}
	}

	/**
	 * Places boxes of the given widths side by side from (x, y), each 10 high; line(20, 5, 10, 20)
	 * covers x from 20 to 50.
	 */
	private static LayoutContainer line(float x, float y, float... widths) {
		LayoutContainer line = new LayoutContainer();
		float pos = x;
		for (float w : widths) {
			LayoutPrimitive p = new LayoutPrimitive(w, 10);
			p.moveTo(pos, y);
			line.add(p);
			pos += w;
		}
		return line;
	}

	@Test
	void alignsHorizontallyWithinTheBox() {
		Rectangle2D box = new Rectangle2D.Float(0, 0, 100, 50);
		// A 30-wide line in a 100-wide box: center gives (100 - 30) / 2 = 35, right gives 100 - 30
		// = 70, and justify starts at 0.
		int[][] cases = { { CAlignment.LEFT, 0 }, { CAlignment.CENTER, 35 }, { CAlignment.RIGHT, 70 },
				{ CAlignment.JUSTIFY, 0 } };
		for (int[] c : cases) {
			LayoutContainer line = line(20, 5, 10, 20);
			Aligner aligner = line.createAligner(box);
			aligner.setAlignment(c[0]);
			aligner.align();
			assertEquals(c[1], line.getMinX(), 0.001, "alignment " + c[0]);
			// The first child moves with the container, so the children themselves are shifted,
			// not only the container bounds.
			assertEquals(c[1], line.children()[0].getMinX(), 0.001, "children move along");
			assertEquals(5, line.getMinY(), 0.001);
		}
	}

	@Test
	void alignsVerticallyWithYPointingUp() {
		Rectangle2D box = new Rectangle2D.Float(0, 0, 100, 50);
		// A 10-high line in a 50-high box with y up: top puts its min y at 50 - 10 = 40, center at
		// 20 and bottom at 0.
		int[][] cases = { { CAlignment.TOP, 40 }, { CAlignment.CENTER, 20 }, { CAlignment.BOTTOM, 0 } };
		for (int[] c : cases) {
			LayoutContainer line = line(0, 10, 30);
			Aligner aligner = line.createAligner(box);
			aligner.setAxis(CAxis.VERTICAL);
			aligner.setAlignment(c[0]);
			aligner.align();
			assertEquals(c[1], line.getMinY(), 0.001, "alignment " + c[0]);
		}
	}

	@Test
	void trimmedBlankDoesNotCountForRightAlignment() {
		Rectangle2D box = new Rectangle2D.Float(0, 0, 100, 50);
		LayoutContainer line = line(0, 0, 30);
		Blank blank = new Blank(10, 10);
		blank.moveTo(30, 0);
		line.add(blank);
		Aligner aligner = line.createAligner(box);
		aligner.setAlignment(CAlignment.RIGHT);
		// align(true) trims, so the blank's 10 units are ignored and the 30-wide box ends at 100
		// instead of 90.
		aligner.align(true);
		assertEquals(100, line.children()[0].getMaxX(), 0.001);
	}

	@Test
	void growPolicyWidensTheBoxBeforeAligning() {
		Rectangle2D box = new Rectangle2D.Float(0, 0, 20, 50);
		LayoutContainer line = line(0, 0, 30);
		Aligner aligner = line.createAligner(box);
		aligner.setAlignment(CAlignment.RIGHT);
		// GROW widens the 20-wide box to the line's 30 before aligning, so right alignment starts
		// the line at 0.
		aligner.setBorderPolicy(CBorderPolicy.GROW);
		aligner.align();
		assertEquals(30, box.getWidth(), 0.001);
		assertEquals(0, line.getMinX(), 0.001);
		// with FIX the line overflows to the left
		Rectangle2D fixed = new Rectangle2D.Float(0, 0, 20, 50);
		LayoutContainer other = line(0, 0, 30);
		Aligner fixedAligner = other.createAligner(fixed);
		fixedAligner.setAlignment(CAlignment.RIGHT);
		fixedAligner.align();
		// The right edge 20 minus the width 30 gives -10.
		assertEquals(-10, other.getMinX(), 0.001);
	}

	@Test
	void textLayouterBreaksLinesAndCentersThem() {
		TextLayouter layouter = new TextLayouter(new Rectangle2D.Float(0, 0, 100, 100));
		layouter.setPrimaryAlignment(CAlignment.CENTER);
		for (int i = 0; i < 3; i++) {
			// A null from add means the component was placed.
			assertNull(layouter.add(new LayoutPrimitive(40, 10), false));
		}
		assertNull(layouter.close());
		ILayoutComponent[] lines = layouter.getLayoutContainer().children();
		// Three 40-wide boxes in a 100-wide box: two fill the first line (80) and the third
		// breaks. Centering gives (100 - 80) / 2 = 10 and (100 - 40) / 2 = 30; lines stack down
		// from the top, at y 90 and then 80.
		assertEquals(2, lines.length);
		// first line (two boxes, 80 wide) on top, centered
		assertEquals(10, lines[0].getMinX(), 0.001);
		assertEquals(90, lines[0].getMinY(), 0.001);
		assertEquals(30, lines[1].getMinX(), 0.001);
		assertEquals(80, lines[1].getMinY(), 0.001);
	}

	@Test
	void textLayouterReturnsOverflowWhenTheBoxIsFull() {
		TextLayouter layouter = new TextLayouter(new Rectangle2D.Float(0, 0, 50, 15));
		assertNull(layouter.add(new LayoutPrimitive(40, 10), false));
		// This box starts a second line (40 + 40 > 50) and still returns null, so a line's height
		// is not checked while the line is open.
		assertNull(layouter.add(new LayoutPrimitive(40, 10), false));
		List<ILayoutComponent> overflow = layouter.add(new LayoutPrimitive(40, 10), false);
		// the second line does not fit below the first: its box and the new one come back
		assertNotNull(overflow);
		assertEquals(2, overflow.size());
	}

	@Test
	void splitVerticalPutsEachChildOnOneSide() {
		LayoutContainer container = new LayoutContainer();
		LayoutPrimitive low = new LayoutPrimitive(10, 10);
		low.moveTo(0, 0);
		LayoutPrimitive high = new LayoutPrimitive(10, 10);
		high.moveTo(0, 20);
		container.add(low);
		container.add(high);
		// Cut at y 15: low spans 0 to 10, below the cut, and high spans 20 to 30, above it.
		List<ILayoutComponent> parts = container.splitVertical(15, false);
		ILayoutContainer first = (ILayoutContainer) parts.get(0);
		ILayoutContainer second = (ILayoutContainer) parts.get(1);
		assertEquals(low, first.children()[0]);
		assertEquals(high, second.children()[1]);
		// placeholders sit on the cut line
		assertEquals(15, first.children()[1].getMinY(), 0.001);
		assertEquals(0, first.children()[1].getHeight(), 0.001);
		container.setSplitAllowed(false);
		// With splitting disallowed, the same cut returns null.
		assertNull(container.splitVertical(15, false));
	}

	@Test
	void awtTextProcessorDrawsItsTextFromTheTop() {
		TextProcessor processor = new TextProcessor();
		processor.setWidth(400);
		processor.setHeight(300);
		processor.setAlignment(CAlignment.LEFT);
		processor.open();
		processor.getGraphics().setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 40));
		processor.add("Hello world");
		processor.close();
		BufferedImage image = processor.getImage();
		int lowest = -1;
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				// A blue channel below 128 counts as drawn text; lowest keeps the largest such y.
				if ((image.getRGB(x, y) & 0xff) < 128) {
					lowest = Math.max(lowest, y);
				}
			}
		}
		// the one line is drawn, within the top line's height
		assertTrue(lowest >= 0, "no text drawn");
		// Image y grows downward, so if the lowest inked row lies within one line height, the text
		// sits in the top line.
		assertTrue(lowest < processor.getGraphics().getFontMetrics().getHeight(), "text drawn at " + lowest);
	}

	@Test
	void awtTextProcessorCarriesTextAndFontOntoTheNextPage() {
		List<String> drawn = new ArrayList<>();
		// The subclass collects the strings of each page's layout after super has processed the
		// page.
		TextProcessor processor = new TextProcessor() {
			@Override
			protected void doProcessPage() {
				super.doProcessPage();
				for (Object element : LayoutTools.deepChildren(getLayouter().getLayoutContainer())) {
					if (element instanceof LayoutString) {
						drawn.add(((LayoutString) element).getString());
					}
				}
			}
		};
		processor.setWidth(400);
		processor.setHeight(100);
		processor.setAlignment(CAlignment.LEFT);
		processor.open();
		processor.getGraphics().setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 40));
		// two lines of 40 points fit on a page
		processor.add("one\ntwo\nthree\nfour\nfive");
		processor.close();
		assertEquals(List.of("one", "two", "three", "four", "five"), drawn);
		// The font set before the page breaks is still in place after them.
		assertEquals(40, processor.getGraphics().getFont().getSize());
	}
}
