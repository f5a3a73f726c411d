/*
 * For each visited page, and each appearance form of that page's annotations, runs the content
 * stream through a strict interpreter driving a ColorAnalyzer subclass. When the content uses
 * DeviceGray, DeviceRGB or DeviceCMYK, the remapper stores a calibrated ICC color space from the
 * shared cache as the matching Default color space resource. It skips this when the document's
 * PDF/A output profile type already covers that device space. Before each content is analysed,
 * Default entries that are not acceptable are deleted. Every resource change re-initializes the
 * current frame, and initialize must run first because it records the output profile type that the
 * callbacks read.
 */
package de.obvara.stage.pdfalive.conversion;

import de.obvara.pdf.app.colorspace.ColorSpaceCache;
import de.obvara.pdf.content.ICSDevice;
import de.obvara.pdf.content.ICSInterpreter;
import de.obvara.pdf.content.IContentStreamProvider;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.pd.IResourcesProvider;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDAppearance;
import de.obvara.pdf.pd.PDCSDevice;
import de.obvara.pdf.pd.PDCSICCBased;
import de.obvara.pdf.pd.PDCSIndexed;
import de.obvara.pdf.pd.PDCSLab;
import de.obvara.pdf.pd.PDCSPattern;
import de.obvara.pdf.pd.PDColorSpace;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDForm;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.pd.PDResources;
import de.obvara.stage.pdfalive.util.IccProfiles;
import de.obvara.stage.pdfalive.util.content.SilentCSExceptionHandler;
import de.obvara.stage.pdfalive.util.content.StrictCSDeviceBasedInterpreter;
import de.obvara.stage.pdfalive.util.pdf.ColorAnalyzer;
import de.obvara.stage.pdfalive.util.pdf.ColorSpaces;
import de.obvara.stage.pdfalive.util.pdf.DocumentWalker;
import de.obvara.stage.pdfalive.util.pdf.OutputIntents;

import java.awt.color.ColorSpace;
import java.awt.color.ICC_Profile;
import java.util.List;

public class MakeColorSpacesDeviceIndependent extends AbstractConversion
{
	private class ColorSpaceRemapper extends ColorAnalyzer
	{
		/**
		 * Number of components each Default color space must have: DefaultGray 1, DefaultRGB 3,
		 * DefaultCMYK 4.
		 */
		private static final int GRAY_COMPONENT_COUNT = 1;
		private static final int RGB_COMPONENT_COUNT = 3;
		private static final int CMYK_COMPONENT_COUNT = 4;

		public ColorSpaceRemapper(IContentStreamProvider contentStreamProvider)
		{
			super(contentStreamProvider);
		}

		@Override
		protected void beginContent(IContentStreamProvider contentStreamProvider)
		{
			// Invalid defaults are removed before the base class starts on this content, so device
			// colors are judged against the cleaned resources.
			removeInvalidDefaultColorSpaces(contentStreamProvider);

			super.beginContent(contentStreamProvider);
		}

		private PDColorSpace getCalibratedCmyk()
		{
			return colorSpaceCache.getColorSpaceCmykIcc();
		}

		private PDColorSpace getCalibratedGray()
		{
			return colorSpaceCache.getColorSpaceGrayIcc();
		}

		private PDColorSpace getCalibratedRgb()
		{
			return colorSpaceCache.getColorSpaceRgbIcc();
		}

		private boolean isSupported(ICC_Profile profile)
		{
			// A profile counts as supported only when compareVersion against 4.3.0 returns a
			// negative result; zero or positive rejects it.
			int result = IccProfiles.compareVersion(profile, 4, 3, 0);
			if (result < 0) {
				return true;
			}
			return false;
		}

		private boolean isValidDefaultColorSpace(PDColorSpace colorSpace, int expectedComponentCount)
		{
			if (colorSpace == null) {
				return false;
			}
			// These families are never accepted as a Default space, whatever their component
			// count.
			if (colorSpace instanceof PDCSLab || colorSpace instanceof PDCSIndexed || colorSpace instanceof PDCSPattern || colorSpace instanceof PDCSDevice) {
				return false;
			}
			if (colorSpace instanceof PDCSICCBased) {
				ICC_Profile profile = ColorSpaces.getIccProfile((PDCSICCBased) colorSpace);
				if (profile == null || !isSupported(profile)) {
					return false;
				}
			}
			// Every remaining space must match the slot; for example, a three-component ICC space
			// stored under DefaultCMYK (expects 4) is rejected.
			int componentCount = ColorSpaces.getComponentCount(colorSpace);
			if (componentCount != expectedComponentCount) {
				return false;
			}
			return true;
		}

		private void removeDefaultColorSpaceIfInvalid(PDResources resources, COSName name, int expectedComponentCount)
		{
			PDColorSpace colorSpace = resources.getColorSpaceResource(name);
			if (colorSpace != null && !isValidDefaultColorSpace(colorSpace, expectedComponentCount)) {
				// The entry is deleted straight from the ColorSpace resource dictionary, and the
				// frame is rebuilt so that lookups no longer resolve the removed default.
				COSDictionary colorSpaces = resources.cosGetResources(PDResources.CN_RT_ColorSpace);
				colorSpaces.remove(name);
				resetFrame();
			}
		}

		private void removeInvalidDefaultColorSpaces(IResourcesProvider provider)
		{
			PDResources resources = provider.getResources();
			if (resources == null) {
				return;
			}
			removeDefaultColorSpaceIfInvalid(resources, PDColorSpace.CN_CS_DefaultGray, GRAY_COMPONENT_COUNT);
			removeDefaultColorSpaceIfInvalid(resources, PDColorSpace.CN_CS_DefaultRGB, RGB_COMPONENT_COUNT);
			removeDefaultColorSpaceIfInvalid(resources, PDColorSpace.CN_CS_DefaultCMYK, CMYK_COMPONENT_COUNT);
		}

		private void setColorSpace(COSName name, PDColorSpace colorSpace)
		{
			IResourcesProvider resourcesProvider = getCurrentResourcesProvider();
			PDResources resources = resourcesProvider.getResources();
			// A provider without resources gets a new, empty resources dictionary so that the
			// Default entry has somewhere to live.
			if (resources == null) {
				resources = (PDResources) PDResources.META.createNew();
				resourcesProvider.setResources(resources);
			}
			resources.addColorSpaceResource(name, colorSpace);
			resetFrame();
		}

		private IResourcesProvider getCurrentResourcesProvider()
		{
			return getFrame().getContentStreamProvider();
		}

		/**
		 * Re-initializes the frame from the same provider so that later color resolution sees the
		 * resources as just changed.
		 */
		private void resetFrame()
		{
			IContentStreamProvider contentStreamProvider = getFrame().getContentStreamProvider();
			initializeFrame(contentStreamProvider);
		}

		@Override
		protected void useDeviceCmyk()
		{
			// A CMYK output profile already characterizes DeviceCMYK, so calibrated CMYK is added
			// only for any other output type.
			if (outputProfileColorSpaceType != ColorSpace.TYPE_CMYK) {
				setColorSpace(PDColorSpace.CN_CS_DefaultCMYK, getCalibratedCmyk());
			}
		}

		@Override
		protected void useDeviceGray()
		{
			// DefaultGray is added only when the output profile type is -1, so an RGB or CMYK
			// output type leaves DeviceGray alone.
			if (outputProfileColorSpaceType == -1) {
				setColorSpace(PDColorSpace.CN_CS_DefaultGray, getCalibratedGray());
			}
		}

		@Override
		protected void useDeviceRgb()
		{
			if (outputProfileColorSpaceType != ColorSpace.TYPE_RGB) {
				setColorSpace(PDColorSpace.CN_CS_DefaultRGB, getCalibratedRgb());
			}
		}
	}

	/**
	 * Set once per document in initialize and read by every remapper callback.
	 */
	private int outputProfileColorSpaceType;

	private ColorSpaceCache colorSpaceCache;

	public MakeColorSpacesDeviceIndependent(ColorSpaceCache colorSpaceCache)
	{
		this.colorSpaceCache = colorSpaceCache;
	}

	@Override
	public void initialize(PDDocument document, DocumentWalker walker)
	{
		outputProfileColorSpaceType = OutputIntents.getPDFAOutputProfileColorSpaceType(document);
		walker.addPageVisitor((page, profile) -> makeColorSpacesDeviceIndependent(page));
	}

	/**
	 * The page and each annotation appearance form are processed separately, each with its own
	 * content stream and resources.
	 */
	protected void makeColorSpacesDeviceIndependent(PDPage page)
	{
		remapDeviceColorSpaces(page);
		List<PDAnnotation> annotations = page.getAnnotations();
		if (annotations != null) {
			for (PDAnnotation annotation : annotations) {
				PDAppearance appearance = annotation.getAppearance();
				if (appearance != null) {
					for (PDForm form : appearance.getForms()) {
						remapDeviceColorSpaces(form);
					}
				}
			}
		}
	}

	protected void remapDeviceColorSpaces(IContentStreamProvider contentStreamProvider)
	{
		ICSDevice remapper = new ColorSpaceRemapper(contentStreamProvider);
		ICSInterpreter interpreter = new StrictCSDeviceBasedInterpreter(remapper);
		// Errors in the content stream are swallowed, so a damaged stream ends analysis without
		// stopping the conversion.
		interpreter.setExceptionHandler(new SilentCSExceptionHandler());
		interpreter.process(contentStreamProvider.getContentStream(), contentStreamProvider.getResources());
	}
}
