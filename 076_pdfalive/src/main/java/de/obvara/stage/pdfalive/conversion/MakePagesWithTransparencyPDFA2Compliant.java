/*
 * Only for documents without a GTS_PDFA1 output intent, registers a page visitor that scans each
 * page for transparency. A transparent page gets a Group dictionary whose S is Transparency. If
 * the group's CS is missing or not an acceptable blending space, it replays the page content
 * through BlendingColorSpaceSelector. That selector ranks every color space used for painting and
 * keeps the highest-ranked valid one, and the cached ICC RGB space is the fallback when none
 * qualifies.
 */
package de.obvara.stage.pdfalive.conversion;

import de.obvara.pdf.app.colorspace.ColorSpaceCache;
import de.obvara.pdf.content.CSDeviceBasedInterpreter;
import de.obvara.pdf.content.ICSInterpreter;
import de.obvara.pdf.content.IContentStreamProvider;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.pd.PDCSCalGray;
import de.obvara.pdf.pd.PDCSCalRGB;
import de.obvara.pdf.pd.PDCSDevice;
import de.obvara.pdf.pd.PDCSDeviceCMYK;
import de.obvara.pdf.pd.PDCSDeviceGray;
import de.obvara.pdf.pd.PDCSDeviceRGB;
import de.obvara.pdf.pd.PDCSICCBased;
import de.obvara.pdf.pd.PDColorSpace;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDOutputIntent;
import de.obvara.pdf.pd.PDPage;
import de.obvara.stage.pdfalive.util.content.CSAnalyzer;
import de.obvara.stage.pdfalive.util.content.ContentStreamProfile;
import de.obvara.stage.pdfalive.util.content.SilentCSExceptionHandler;
import de.obvara.stage.pdfalive.util.content.StrictCSDeviceBasedInterpreter;
import de.obvara.stage.pdfalive.util.pdf.ColorSpaces;
import de.obvara.stage.pdfalive.util.pdf.DocumentWalker;
import de.obvara.stage.pdfalive.util.pdf.IPageVisitor;
import de.obvara.stage.pdfalive.util.pdf.OutputIntents;
import de.obvara.stage.pdfalive.util.pdf.TransparencyDetector;

import java.awt.color.ColorSpace;
import java.awt.color.ICC_Profile;

public class MakePagesWithTransparencyPDFA2Compliant extends AbstractConversion
{
	private class BlendingColorSpaceSelector extends CSAnalyzer
	{
		private PDColorSpace bestCandidate;

		/**
		 * Starts at the smallest int, so the first valid color space always becomes the candidate.
		 */
		private int bestRank = Integer.MIN_VALUE;

		public BlendingColorSpaceSelector(IContentStreamProvider contentStreamProvider)
		{
			super(contentStreamProvider);
		}

		public PDColorSpace getBestCandidate()
		{
			return bestCandidate;
		}

		@Override
		protected void applyColor(PDColorSpace colorSpace)
		{
			// Device spaces go through remapIfDeviceDependent before validation and ranking.
			colorSpace = remapIfDeviceDependent(colorSpace);
			// Repeated uses of the current candidate are skipped without re-ranking.
			if (colorSpace == bestCandidate || !isValidBlendingColorSpace(colorSpace)) {
				return;
			}
			int rank = computeRank(colorSpace);
			// The comparison is strict, so on a tie the space seen first is kept.
			if (rank > bestRank) {
				bestRank = rank;
				bestCandidate = colorSpace;
			}
		}
	}

	private static final COSName DK_Group = COSName.constant("Group");
	private static final COSName DK_S = COSName.constant("S");
	private static final COSName DK_CS = COSName.constant("CS");

	private static final COSName CN_Transparency = COSName.constant("Transparency");

	private ColorSpaceCache colorSpaceCache;

	public MakePagesWithTransparencyPDFA2Compliant(ColorSpaceCache colorSpaceCache)
	{
		this.colorSpaceCache = colorSpaceCache;
	}

	@Override
	public void initialize(PDDocument document, DocumentWalker walker)
	{
		// Pages are only visited when the document has no PDF/A-1 output intent.
		PDOutputIntent pdfaOutputIntent = document.getOutputIntent(OutputIntents.CN_GTS_PDFA1);
		if (pdfaOutputIntent == null) {
			walker.addPageVisitor(new IPageVisitor() {
				@Override
				public void visitPage(PDPage page, ContentStreamProfile profile)
				{
					convertPage(page, profile);
				}
			});
		}
	}

	protected void convertPage(PDPage page, ContentStreamProfile profile)
	{
		if (!isTransparent(page)) {
			return;
		}
		COSDictionary group = page.cosGetField(DK_Group).asDictionary();
		if (group == null) {
			group = COSDictionary.create();
			page.cosSetField(DK_Group, group);
		}
		if (!group.get(DK_S).equals(CN_Transparency)) {
			group.put(DK_S, CN_Transparency);
		}
		// An existing CS is kept only if it passes isValidBlendingColorSpace; otherwise a space is
		// selected from the page's colors.
		PDColorSpace colorSpace = (PDColorSpace) PDColorSpace.META.createFromCos(group.get(DK_CS));
		if (!isValidBlendingColorSpace(colorSpace)) {
			colorSpace = selectBlendingColorSpace(page);
			COSObject cosColorSpace = colorSpace.cosGetObject();
			// A direct color space object is shallow-copied before it goes into the group, so the
			// group does not hold the same direct object as the resource it came from.
			if (!cosColorSpace.isIndirect()) {
				cosColorSpace = cosColorSpace.copyShallow();
			}
			group.put(DK_CS, cosColorSpace);
		}
	}

	private boolean isTransparent(PDPage page)
	{
		TransparencyDetector detector = new TransparencyDetector(page);
		ICSInterpreter interpreter = new StrictCSDeviceBasedInterpreter(detector);
		interpreter.setExceptionHandler(new SilentCSExceptionHandler());
		// The page's content is analysed with the page's own resources; errors are swallowed and
		// whatever the detector found so far decides.
		interpreter.process(page.getContentStream(), page.getResources());
		return detector.isTransparent();
	}

	private PDColorSpace selectBlendingColorSpace(PDPage page)
	{
		BlendingColorSpaceSelector selector = new BlendingColorSpaceSelector(page);
		CSDeviceBasedInterpreter interpreter = new StrictCSDeviceBasedInterpreter(selector);
		interpreter.setExceptionHandler(new SilentCSExceptionHandler());
		interpreter.process(page.getContentStream(), page.getResources());
		PDColorSpace bestCandidate = selector.getBestCandidate();
		// Falls back to the cached ICC RGB space when the content paints with no valid blending
		// space.
		return bestCandidate == null ? colorSpaceCache.getColorSpaceRgbIcc() : bestCandidate;
	}

	protected int computeRank(PDColorSpace colorSpace)
	{
		// Ten points per component, then ±5 for ICC or device. For example, ICC CMYK = 45,
		// DeviceCMYK = 35, ICC RGB = 35, CalRGB = 30, DeviceRGB = 25, DeviceGray = 5.
		int rank = 10 * ColorSpaces.getComponentCount(colorSpace);
		if (colorSpace instanceof PDCSICCBased) {
			rank += 5;
		} else if (colorSpace instanceof PDCSDevice) {
			rank -= 5;
		}
		return rank;
	}

	protected boolean isValidBlendingColorSpace(PDColorSpace colorSpace)
	{
		if (colorSpace == null) {
			return false;
		}
		if (colorSpace instanceof PDCSDeviceGray || colorSpace instanceof PDCSDeviceRGB || colorSpace instanceof PDCSDeviceCMYK || colorSpace instanceof PDCSCalGray || colorSpace instanceof PDCSCalRGB) {
			return true;
		}
		// An ICC space qualifies only if its profile loads and its type is gray, RGB or CMYK; for
		// example, a Lab profile is rejected.
		if (colorSpace instanceof PDCSICCBased) {
			ICC_Profile iccProfile = ColorSpaces.getIccProfile((PDCSICCBased) colorSpace);
			if (iccProfile != null) {
				int colorSpaceType = iccProfile.getColorSpaceType();
				if (colorSpaceType == ColorSpace.TYPE_GRAY || colorSpaceType == ColorSpace.TYPE_RGB || colorSpaceType == ColorSpace.TYPE_CMYK) {
					return true;
				}
			}
		}
		return false;
	}
}
