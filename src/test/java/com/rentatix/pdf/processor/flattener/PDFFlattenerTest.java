/*
 * Flattens the widget annotations of one page built in memory. addWidget gives each widget a 50 by
 * 10 form as its normal appearance, placed on the rectangle 100 200 to 200 220. flattenPage must
 * draw the visible widgets into the page content and remove every widget. The tests read the
 * content stream back as ISO-8859-1 text.
 */
package com.rentatix.pdf.processor.flattener;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.pdf.cds.CDSRectangle;
import de.obvara.pdf.cos.COSStream;
import de.obvara.pdf.pd.PDAppearance;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDForm;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.pd.PDWidgetAnnotation;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class PDFFlattenerTest {

	/**
	 * The form fills its 50 by 10 box, and hidden marks whether the flattener may draw the widget.
	 */
	private PDWidgetAnnotation addWidget(PDPage page, boolean hidden) {
		PDForm form = PDForm.META.createNew();
		form.setBoundingBox(new CDSRectangle(0, 0, 50, 10));
		form.setBytes("0 0 1 rg 0 0 50 10 re f".getBytes(StandardCharsets.ISO_8859_1));
		PDAppearance appearance = PDAppearance.META.createNew();
		appearance.cosSetNormalAppearance((COSStream) form.cosGetObject());
		PDWidgetAnnotation widget = PDWidgetAnnotation.META.createNew();
		widget.setRectangle(new CDSRectangle(100, 200, 200, 220));
		widget.setAppearance(appearance);
		widget.setHidden(hidden);
		page.addAnnotation(widget);
		return widget;
	}

	@Test
	void drawsVisibleWidgetsAndRemovesAllWidgets() {
		PDDocument doc = PDDocument.createNew();
		PDPage page = PDPage.META.createNew();
		doc.getPageTree().addNode(page);
		addWidget(page, false);
		addWidget(page, true);
		// The visible widget is drawn as /Fl1; no /Fl2 may appear, because the hidden widget is
		// removed without being drawn.
		new PDFFlattener(null, null).flattenPage(page);
		assertEquals(0, page.getAnnotations().size());
		String content = new String(page.getContentBytes(), StandardCharsets.ISO_8859_1);
		// the rectangle is twice the box in width and height, moved to 100 200
		assertTrue(content.contains("2 0 0 2 100 200 cm\n/Fl1 Do"), content);
		assertTrue(!content.contains("/Fl2"), content);
	}

	@Test
	void enclosesExistingContent() {
		PDDocument doc = PDDocument.createNew();
		PDPage page = PDPage.META.createNew();
		doc.getPageTree().addNode(page);
		COSStream existing = COSStream.create(null);
		existing.setDecodedBytes("1 0 0 1 5 5 cm".getBytes(StandardCharsets.ISO_8859_1));
		// Existing content with its own cm, which must not shift the flattened widgets.
		page.cosAddContents(existing);
		addWidget(page, false);
		new PDFFlattener(null, null).flattenPage(page);
		String content = new String(page.getContentBytes(), StandardCharsets.ISO_8859_1);
		// The old content is wrapped in q and Q so that its graphics state ends before the widget
		// drawing starts in its own q block.
		assertTrue(content.startsWith("q\n\n1 0 0 1 5 5 cm\nQ\nq\n"), content);
	}

	@Test
	void formatDropsTrailingZeros() {
		// Numbers for the content stream are written without a trailing .0 or zeros, keeping the
		// sign and the needed decimals.
		assertEquals("2", PDFFlattener.format(2f));
		assertEquals("0.5", PDFFlattener.format(0.5f));
		assertEquals("-1.25", PDFFlattener.format(-1.25f));
	}
}
