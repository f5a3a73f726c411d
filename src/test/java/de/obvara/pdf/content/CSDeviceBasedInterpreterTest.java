/*
 * Runs content streams through CSDeviceBasedInterpreter and checks what reaches the device. A
 * Recorder device snapshots the graphics state at each nonzero fill, the text position after each
 * show, inline images, and form names. Shared helpers build content from ISO-8859-1 text and
 * resources with an ICC-based colour space CS0 and Helvetica F1. The tests cover state saving and
 * restoring, resolution of named resources, text advances, error handling, forms, inline images,
 * bounding boxes, and CSCreator copying content together with its resources.
 */
package de.obvara.pdf.content;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.pdf.content.common.CSBoundingBoxCollector;
import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSInteger;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSStream;
import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.font.PDFontTools;
import de.obvara.pdf.pd.PDCSDeviceRGB;
import de.obvara.pdf.pd.PDCSICCBased;
import de.obvara.pdf.pd.PDColorSpace;
import de.obvara.pdf.pd.PDForm;
import de.obvara.pdf.pd.PDImage;
import de.obvara.pdf.pd.PDResources;

import org.junit.jupiter.api.Test;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Operators of a content stream reach the device with resolved resources and the graphics state
 * they set up.
 */
class CSDeviceBasedInterpreterTest {

	/** Records the state at each fill and each text shown. */
	static class Recorder extends CSVirtualDevice {

		/**
		 * Each entry is a copy taken at the moment of the fill, so later operators that change the
		 * device's state do not alter it.
		 */
		final List<GraphicsState> fills = new ArrayList<>();

		final List<AffineTransform> textPositions = new ArrayList<>();

		final List<PDImage> inlineImages = new ArrayList<>();

		final List<String> forms = new ArrayList<>();

		@Override
		protected void doForm(COSName name, PDForm form) {
			// The form's content runs through the same interpreter and device, so its fills are
			// recorded too.
			forms.add(name.stringValue());
			getInterpreter().process(form.getContentStream(), form.getResources());
		}

		@Override
		public void inlineImage(PDImage image) {
			inlineImages.add(image);
		}

		@Override
		public void pathFillNonZero() {
			fills.add(graphicsState.copy());
		}

		@Override
		public void textShow(byte[] text, int offset, int length) {
			// The super call advances the text position first, so the recorded transform lies
			// after the shown text.
			super.textShow(text, offset, length);
			textPositions.add(new AffineTransform(textState.transform));
		}
	}

	static CSContent content(String text) {
		return CSContent.createFromBytes(text.getBytes(StandardCharsets.ISO_8859_1));
	}

	static PDResources resources() {
		PDResources resources = PDResources.META.createNew();
		COSStream profile = COSStream.create(null);
		// A profile with N = 3 makes CS0 a three-component colour space, which matches the three
		// sc values below.
		profile.getDict().put(PDCSICCBased.DK_N, COSInteger.create(3));
		COSArray icc = COSArray.create();
		icc.add(PDColorSpace.CN_CS_ICCBased);
		icc.add(profile);
		// CS0 names the array [/ICCBased profile] in the ColorSpace resources.
		resources.cosSetResource(PDResources.CN_RT_ColorSpace, COSName.create("CS0"), icc);
		PDFont helvetica = PDFontTools.createBuiltinFont("Helvetica");
		resources.cosSetResource(PDResources.CN_RT_Font, COSName.create("F1"), helvetica.cosGetObject());
		return resources;
	}

	@Test
	void operatorsReachTheDeviceWithTheirGraphicsState() {
		Recorder recorder = new Recorder();
		CSDeviceBasedInterpreter interpreter = new CSDeviceBasedInterpreter(null, recorder);
		// The first fill sits inside q ... Q with a translation, gray fill and CS0 stroke space,
		// and the second follows Q with a CS0 fill colour.
		interpreter.process(content("q 1 0 0 1 10 20 cm 0.5 g 1 0 0 RG /CS0 CS 0 0 10 10 re f Q\n"
				+ "/CS0 cs 0.1 0.2 0.3 sc 0 0 5 5 re f\n"
				+ "BT /F1 10 Tf 100 200 Td (AV) Tj [(A) 1000 (V)] TJ ET"), resources());

		assertEquals(2, recorder.fills.size());
		GraphicsState first = recorder.fills.get(0);
		assertEquals(AffineTransform.getTranslateInstance(10, 20), first.transform);
		// 0.5 g sets the fill (non-stroke) colour, while RG and CS only affect stroking.
		assertArrayEquals(new float[] { 0.5f }, first.nonStrokeColorValues);
		assertTrue(first.strokeColorSpace instanceof PDCSICCBased, "CS resolves in the resources");
		GraphicsState second = recorder.fills.get(1);
		assertTrue(second.transform.isIdentity(), "Q restores the transformation");
		assertTrue(second.nonStrokeColorSpace instanceof PDCSICCBased);
		assertArrayEquals(new float[] { 0.1f, 0.2f, 0.3f }, second.nonStrokeColorValues);

		// Helvetica: A 667, V 667; Tj moves by the widths, TJ 1000 moves back one font size
		assertEquals(3, recorder.textPositions.size());
		// 'AV' at size 10 is (667 + 667) / 1000 * 10 = 13.34 past the Td origin 100.
		assertEquals(100 + 13.34, recorder.textPositions.get(0).getTranslateX(), 0.01);
		assertEquals(200, recorder.textPositions.get(0).getTranslateY(), 0.01);
		// The TJ array is shown piecewise: after (A) the position is 13.34 + 6.67 further.
		assertEquals(100 + 13.34 + 6.67, recorder.textPositions.get(1).getTranslateX(), 0.01);
		// The adjustment 1000 moves back 1000 / 1000 * 10 = 10, and then V adds 6.67.
		assertEquals(100 + 13.34 + 6.67 - 10 + 6.67, recorder.textPositions.get(2).getTranslateX(), 0.01);
	}

	@Test
	void errorsStopOnlyWithTheDefaultHandler() {
		// A string operand for w is an error, and foo is an unknown operator, reported as a
		// warning.
		CSContent bad = content("(x) w 0 0 1 1 re f foo 0 0 1 1 re f");
		Recorder strict = new Recorder();
		// Without a handler the first error throws before any fill runs, so nothing is recorded.
		assertThrows(CSError.class, () -> new CSDeviceBasedInterpreter(null, strict).process(bad, null));
		assertEquals(0, strict.fills.size());

		Recorder lenient = new Recorder();
		List<CSException> reported = new ArrayList<>();
		CSDeviceBasedInterpreter interpreter = new CSDeviceBasedInterpreter(null, lenient);
		interpreter.setExceptionHandler(new ICSExceptionHandler() {
			@Override
			public void error(CSError error) {
				reported.add(error);
			}

			@Override
			public void warning(CSWarning warning) {
				reported.add(warning);
			}
		});
		// With a handler the interpreter goes on past both problems and reaches both fills.
		interpreter.process(bad, null);
		assertEquals(2, lenient.fills.size());
		assertEquals(2, reported.size());
		// Reports arrive in stream order: the w error first, then the warning for foo.
		assertTrue(reported.get(0) instanceof CSError);
		assertTrue(reported.get(1) instanceof CSWarning, "unknown operator");
	}

	@Test
	void formsAndInlineImagesAreResolved() {
		PDResources resources = resources();
		PDForm form = PDForm.META.createNew();
		form.setBytes("/CS0 cs 0 0 1 1 re f".getBytes(StandardCharsets.ISO_8859_1));
		resources.cosSetResource(PDResources.CN_RT_XObject, COSName.create("Fm1"), form.cosGetObject());
		Recorder recorder = new Recorder();
		new CSDeviceBasedInterpreter(null, recorder).process(
				content("2 0 0 2 0 0 cm /Fm1 Do BI /W 2 /H 1 /CS /RGB /BPC 8 ID abcdef EI"), resources);

		assertEquals(List.of("Fm1"), recorder.forms);
		// the form has no resources of its own: those of the page are used
		assertTrue(recorder.fills.get(0).nonStrokeColorSpace instanceof PDCSICCBased);
		// The scale set by cm before Do applies to the form's fill as well.
		assertEquals(2, recorder.fills.get(0).transform.getScaleX());
		PDImage image = recorder.inlineImages.get(0);
		assertEquals(2, image.getWidth());
		// The abbreviation /RGB resolves to the shared DeviceRGB colour space.
		assertSame(PDCSDeviceRGB.SINGLETON, image.getColorSpace());
	}

	@Test
	void boundingBoxCollectsPathsAndText() {
		CSBoundingBoxCollector collector = new CSBoundingBoxCollector();
		new CSDeviceBasedInterpreter(null, collector).process(content("2 0 0 2 0 0 cm 10 10 m 20 30 l S 0 0 m 1 1 l n"),
				null);
		assertEquals(new Rectangle2D.Double(20, 20, 20, 40), collector.getBoundingBox());

		CSBoundingBoxCollector text = new CSBoundingBoxCollector();
		// The device is driven directly here, without an interpreter, so open comes first.
		text.open(null);
		text.textBegin();
		text.textSetFont(null, PDFontTools.createBuiltinFont("Helvetica"), 10);
		text.textShow("AV");
		text.textEnd();
		Rectangle2D box = text.getBoundingBox();
		assertNotNull(box);
		// The width equals the advance of 'AV' at size 10, 13.34, and the box reaches from below
		// the baseline to above 5.
		assertEquals(13.34, box.getWidth(), 0.01);
		assertTrue(box.getMinY() < 0 && box.getMaxY() > 5);
		// A collector that saw nothing painted reports null, not an empty rectangle.
		assertEquals(null, new CSBoundingBoxCollector().getBoundingBox());
	}
	@Test
	void creatorWritesWhatItIsDriven() {
		PDResources resources = resources();
		String source = "q 2 0 0 2 5 5 cm /CS0 cs 0.1 0.2 0.3 sc 0 0 10 10 re f* Q "
				+ "BT /F1 12 Tf 1 0 0 1 72 700 Tm (Hi) Tj 0 -14 Td [(A) -120 (B)] TJ ET";
		de.obvara.pdf.pd.PDPage page = de.obvara.pdf.pd.PDPage.META.createNew();
		page.setResources(PDResources.META.createNew());
		de.obvara.pdf.content.common.CSCreator creator = de.obvara.pdf.content.common.CSCreator.createNewDetached(page);
		// With the creator as device, each operator is written again into the creator's content.
		new CSDeviceBasedInterpreter(null, creator).process(content(source), resources);
		CSContent copy = creator.getContent();

		List<String> operators = new ArrayList<>();
		for (CSOperation operation : CSDeviceBasedInterpreter.parse(copy)) {
			operators.add(operation.getOperator());
		}
		// The TJ array comes out as a Tj for A, a TJ for the adjustment and a Tj for B.
		assertEquals(List.of("q", "cm", "cs", "sc", "re", "f*", "Q", "BT", "Tf", "Tm", "Tj", "Td", "Tj", "TJ", "Tj", "ET"),
				operators);
		// the copy's resources hold what it names, and it paints the same
		Recorder recorder = new Recorder();
		// The copy is run against the page's resources, which must now hold CS0 and the font it
		// names.
		new CSDeviceBasedInterpreter(null, recorder).process(copy, page.getResources());
		assertEquals(3, recorder.textPositions.size(), "Hi, A, B");
		Recorder original = new Recorder();
		new CSDeviceBasedInterpreter(null, original).process(content(source), resources);
		for (int i = 0; i < 3; i++) {
			// Equal positions show that the -120 adjustment and the Td move were copied
			// faithfully.
			assertEquals(original.textPositions.get(i).getTranslateX(), recorder.textPositions.get(i).getTranslateX(), 0.001);
		}
	}

	@Test
	void creatorKeepsAResourceThePageNamesAlready() {
		de.obvara.pdf.pd.PDPage page = de.obvara.pdf.pd.PDPage.META.createNew();
		page.setResources(PDResources.META.createNew());
		PDFont times = PDFontTools.createBuiltinFont("Times-Roman");
		page.getResources().cosSetResource(PDResources.CN_RT_Font, COSName.create("F1"), times.cosGetObject());
		de.obvara.pdf.content.common.CSCreator creator = de.obvara.pdf.content.common.CSCreator.createNewDetached(page);
		// The page already binds /F1 to Times, while the source's /F1 is Helvetica.
		new CSDeviceBasedInterpreter(null, creator).process(content("BT /F1 12 Tf (Hi) Tj ET"), resources());
		// the page's earlier content still draws /F1 in Times; the copied Helvetica gets a new name
		assertSame(times.cosGetObject(), page.getResources().cosGetResource(PDResources.CN_RT_Font, COSName.create("F1")));
	}
}
