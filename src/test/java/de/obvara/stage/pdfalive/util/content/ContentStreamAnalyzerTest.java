/*
 * Builds one-page documents from literal content-stream text and checks what the content analysers
 * report after interpreting them. The page helper gives every page a font F1, a form Fm1 and an
 * ExtGState GS1, so content can refer to those names while names such as F9 or Im7 stay undefined.
 * One test reads the collected profile from ContentStreamAnalyzer.analyze. The others drive
 * TransparencyDetector and ColorAnalyzer through StrictCSDeviceBasedInterpreter.process, which
 * takes a content stream and a resource dictionary that may belong to a different page than the
 * one the analyser was built for.
 */
package de.obvara.stage.pdfalive.util.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.pdf.app.colorspace.ColorSpaceCache;
import de.obvara.pdf.content.CSContent;
import de.obvara.pdf.cos.COSBoolean;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSFixed;
import de.obvara.pdf.cos.COSInteger;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.font.PDFontTools;
import de.obvara.pdf.pd.PDCSDeviceRGB;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDExtGState;
import de.obvara.pdf.pd.PDForm;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.pd.PDResources;
import de.obvara.stage.pdfalive.util.pdf.ColorAnalyzer;
import de.obvara.stage.pdfalive.util.pdf.FontProfile;
import de.obvara.stage.pdfalive.util.pdf.TransparencyDetector;

import org.junit.jupiter.api.Test;

import java.nio.charset.StandardCharsets;

/**
 * The PDF/A analysers of 076 run on the device framework: colours used inside forms, fonts and
 * glyphs shown, missing resources, graphics state attributes across q/Q.
 */
class ContentStreamAnalyzerTest {

	/**
	 * The text is encoded as ISO-8859-1 so that each char becomes exactly one byte of the stream.
	 * Each call creates a new document, so pages from separate calls share no resource objects.
	 */
	static PDPage page(String content) {
		PDDocument doc = PDDocument.createNew();
		PDPage page = PDPage.META.createNew();
		doc.getPageTree().addNode(page);
		page.cosAddContents(CSContent.createFromBytes(content.getBytes(StandardCharsets.ISO_8859_1)).createStream());
		PDResources resources = PDResources.META.createNew();
		page.setResources(resources);
		resources.cosSetResource(PDResources.CN_RT_Font, COSName.create("F1"),
				PDFontTools.createBuiltinFont("Helvetica").cosGetObject());
		PDForm form = PDForm.META.createNew();
		// The form sets a DeviceRGB fill colour with rg and fills a unit rectangle. Drawing Fm1 is
		// therefore how the tests below get DeviceRGB into a page's colours.
		form.setBytes("1 0 0 rg 0 0 1 1 re f".getBytes(StandardCharsets.ISO_8859_1));
		resources.cosSetResource(PDResources.CN_RT_XObject, COSName.create("Fm1"), form.cosGetObject());
		PDExtGState alpha = PDExtGState.META.createNew();
		// ca is the PDF fill alpha. A value of 0.5 makes any fill painted while GS1 is in effect
		// transparent.
		alpha.cosSetField(PDExtGState.DK_ca, COSFixed.create(0.5f));
		resources.cosSetResource(PDResources.CN_RT_ExtGState, COSName.create("GS1"), alpha.cosGetObject());
		return page;
	}

	@Test
	void profileOfAPage() {
		// Trace: the form is drawn inside two nested q. F1 shows a, b, a in the default rendering
		// mode, then c after 3 Tr, which is the invisible mode. F9 and Im7 are used but not
		// defined in the resources.
		PDPage page = page("q q /Fm1 Do Q Q BT /F1 10 Tf (aba) Tj 3 Tr (c) Tj /F9 10 Tf ET /Im7 Do");
		ContentStreamProfile profile = ContentStreamAnalyzer.analyze(page);
		assertTrue(profile.getColorSpaces().contains(PDCSDeviceRGB.SINGLETON), "colour of the form");
		assertEquals(1, profile.getForms().size());
		// q q, and the form's own saved state
		assertEquals(3, profile.getMaxGraphicsStateStackDepth());
		FontProfile font = profile.getFontProfiles().iterator().next();
		// a, b and c are counted once each, so the repeated a does not raise the count above 3.
		assertEquals(3, font.getGlyphs().size());
		// Only a and b count as rendered, because c is shown in mode 3.
		assertEquals(2, font.getRenderedGlyphs().size(), "c is invisible");
		// Missing resources are matched by name and resource type together, so the check builds an
		// equal ResourceDescriptor instead of looking up a name.
		assertTrue(profile.getMissingResources().contains(new ResourceDescriptor(COSName.create("F9"), ResourceType.FONT)));
		assertTrue(profile.getMissingResources().contains(new ResourceDescriptor(COSName.create("Im7"), ResourceType.X_OBJECT)));
	}

	@Test
	void analysersSeeDeviceColoursAndTransparency() {
		// The first GS1 is restored away by Q before the first fill. The second fill runs inside q
		// while alpha 0.5 is still set, and that fill is what makes the page transparent.
		PDPage page = page("q /GS1 gs Q 0 0 1 1 re f q /GS1 gs 0 0 1 1 re f Q");
		TransparencyDetector detector = new TransparencyDetector(page);
		new StrictCSDeviceBasedInterpreter(detector).process(page.getContentStream(), page.getResources());
		assertTrue(detector.isTransparent());

		TransparencyDetector restored = new TransparencyDetector(page);
		// This content sets the alpha only inside a q/Q pair and fills after the Q, so no fill is
		// transparent. It is processed with its own resources even though the detector was built
		// for the other page.
		PDPage other = page("q /GS1 gs Q 0 0 1 1 re f");
		new StrictCSDeviceBasedInterpreter(restored).process(other.getContentStream(), other.getResources());
		assertFalse(restored.isTransparent(), "Q ends the transparent state");

		ColorAnalyzer analyzer = new ColorAnalyzer(page);
		// Content from a fresh page runs against the first page's resources. Fm1 contributes
		// DeviceRGB, 0 g contributes DeviceGray, and no CMYK operator appears.
		new StrictCSDeviceBasedInterpreter(analyzer).process(page("/Fm1 Do 0 g 0 0 1 1 re f").getContentStream(),
				page.getResources());
		assertTrue(analyzer.isDeviceRgbUsed());
		assertTrue(analyzer.isDeviceGrayUsed());
		assertFalse(analyzer.isDeviceCmykUsed());

		// DefaultRGB in the resources makes DeviceRGB device independent
		page.getResources().addColorSpaceResource(COSName.create("DefaultRGB"),
				new ColorSpaceCache(page.getDoc(), COSDictionary.create()).getColorSpaceRgbIcc());
		// With DefaultRGB now in the resources, the rg fill below is no longer reported as
		// DeviceRGB.
		ColorAnalyzer remapped = new ColorAnalyzer(page);
		new StrictCSDeviceBasedInterpreter(remapped).process(page("1 0 0 rg 0 0 1 1 re f").getContentStream(),
				page.getResources());
		assertFalse(remapped.isDeviceRgbUsed());
	}

	@Test
	void overprintModeOutlastsAStateWithoutIt() {
		// GS2 turns on overprint with mode 1. GS3 is an empty ExtGState that sets neither key, so
		// the mode must survive it. CS1 is an ICC CMYK space, and sc gives it four components
		// before the fill.
		PDPage page = page("/GS2 gs /GS3 gs /CS1 cs 0 0 0 1 sc 0 0 1 1 re f");
		PDExtGState overprint = PDExtGState.META.createNew();
		overprint.cosSetField(PDExtGState.DK_OPM, COSInteger.create(1));
		overprint.cosSetField(PDExtGState.DK_OP, COSBoolean.TRUE);
		PDResources resources = page.getResources();
		resources.cosSetResource(PDResources.CN_RT_ExtGState, COSName.create("GS2"), overprint.cosGetObject());
		resources.cosSetResource(PDResources.CN_RT_ExtGState, COSName.create("GS3"), PDExtGState.META.createNew().cosGetObject());
		resources.addColorSpaceResource(COSName.create("CS1"),
				new ColorSpaceCache(page.getDoc(), COSDictionary.create()).getColorSpaceCmykIcc());
		ColorAnalyzer analyzer = new ColorAnalyzer(page);
		new StrictCSDeviceBasedInterpreter(analyzer).process(page.getContentStream(), resources);
		assertTrue(analyzer.isIccBasedCmykWithNonZeroOverprintMode());
	}
}
