/*
 * Checks shape-based appearances of form fields. The first test places a new 200 by 60 field on a
 * page and gives it a ShapeAppearanceCreator holding a group with one text shape. It then builds
 * the appearance, saves the document and checks the widget, appearance content, font and rendering
 * with PDFBox. The second test shrinks a 20-point text until its line fits 50 units.
 */
package de.obvara.pdf.design.shape;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.pdf.app.appearance.AppearanceCreatorTools;
import de.obvara.pdf.design.widget.NewFieldReference;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDPage;
import de.obvara.tools.functor.Args;
import de.obvara.tools.locator.ByteArrayLocator;

import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

/**
 * A visible field gets a drawn appearance that other PDF software reads and renders.
 */
class ShapeAppearanceCreatorTest {

	@Test
	void textAppearanceOfNewVisibleFieldIsReadableByOtherSoftware() throws Exception {
		PDDocument doc = PDDocument.createNew();
		doc.getPageTree().addNode(PDPage.META.createNew());
		NewFieldReference reference = new NewFieldReference(doc, "Sig");
		reference.setPositionScaled(new Point2D.Double(100, 600));
		// The size set here becomes the widget rectangle, whose width of 200 is checked after
		// reloading.
		reference.setSizeScaled(new Point2D.Double(200, 60));
		PDAcroFormField field = reference.getField();
		Args args = Args.create();
		args.put("size", "100%x100%");
		args.put("align", "start;start;fill");
		Text text = Text.create(args);
		// The newline splits the text into two lines.
		text.setText("Signed by\nTest Person");
		ShapeAppearanceCreator creator = new ShapeAppearanceCreator();
		creator.setShape(Group.create(Args.createNamed("shapes", java.util.List.of(text))));
		// The creator must be set on the field before createAppearance.
		AppearanceCreatorTools.setAppearanceCreator(field, creator);
		AppearanceCreatorTools.createAppearance(field);
		ByteArrayLocator target = new ByteArrayLocator(null, "visible.pdf");
		doc.save(target);

		try (org.apache.pdfbox.pdmodel.PDDocument check = org.apache.pdfbox.Loader.loadPDF(target.getBytes())) {
			org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation widget = check.getPage(0).getAnnotations()
					.get(0);
			assertEquals(200, widget.getRectangle().getWidth(), 0.01);
			org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream ap = widget.getNormalAppearanceStream();
			assertNotNull(ap);
			String content = new String(ap.getContentStream().toByteArray(), java.nio.charset.StandardCharsets.ISO_8859_1);
			// A Tj operator in the appearance stream shows that the text was drawn as PDF text.
			assertTrue(content.contains("Tj"), content);
			// The font used must be named F1 in the appearance's own resources so that other
			// readers can find it.
			assertNotNull(ap.getResources().getFont(org.apache.pdfbox.cos.COSName.getPDFName("F1")));
			// Rendering the page must succeed and yield an image.
			BufferedImage image = new org.apache.pdfbox.rendering.PDFRenderer(check).renderImage(0);
			assertTrue(image.getWidth() > 0);
		}
	}

	@Test
	void shrinkingTextNeverExceedsItsBox() {
		Text text = Text.create(Args.createNamed("fontSize", 20f));
		text.setText("a rather long line of text");
		DrawContext context = new DrawContext(null);
		// The available space here is 50 wide and 100 high, too narrow for the line at size 20.
		float size = text.fittingSize(context.getFont(null), 50, 100);
		assertTrue(size < 20);
		// getWidth times the size is the line width, which must fit in 50; the extra 0.001 absorbs
		// float rounding.
		assertTrue(context.getFont(null).getWidth("a rather long line of text") * size <= 50.001);
	}
}
