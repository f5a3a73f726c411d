/*
 * Walks a content stream and the nested streams it reaches (form XObjects, colored tiling
 * patterns), and reports through overridable hooks which color spaces painting operations use and
 * which named resources are missing. Painting operators call applyStrokeColor or
 * applyNonStrokeColor, which resolve a Pattern color space to the pattern stored on the graphics
 * state and then call applyColor. A Frame holds the current stream's resources and Default color
 * spaces, and processNestedContent swaps it and the graphics state while a nested stream runs.
 * open must come before painting calls so that the start-of-stream snapshot and root frame exist.
 */
package de.obvara.stage.pdfalive.util.content;

import de.obvara.pdf.content.CSVirtualDevice;
import de.obvara.pdf.content.GraphicsState;
import de.obvara.pdf.content.ICSInterpreter;
import de.obvara.pdf.content.IContentStreamProvider;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.pd.PDCSDeviceCMYK;
import de.obvara.pdf.pd.PDCSDeviceGray;
import de.obvara.pdf.pd.PDCSDeviceRGB;
import de.obvara.pdf.pd.PDCSPattern;
import de.obvara.pdf.pd.PDColorSpace;
import de.obvara.pdf.pd.PDExtGState;
import de.obvara.pdf.pd.PDForm;
import de.obvara.pdf.pd.PDImage;
import de.obvara.pdf.pd.PDPattern;
import de.obvara.pdf.pd.PDPostScript;
import de.obvara.pdf.pd.PDResources;
import de.obvara.pdf.pd.PDShading;
import de.obvara.pdf.pd.PDShadingPattern;
import de.obvara.pdf.pd.PDTilingPattern;
import de.obvara.pdf.pd.PDXObject;
import de.obvara.stage.pdfalive.util.Attribute;

import java.util.ArrayList;
import java.util.Collection;

public abstract class CSAnalyzer extends CSVirtualDevice {

	/**
	 * Per-stream context: the provider being analyzed, its resources, and the DefaultGray,
	 * DefaultRGB and DefaultCMYK spaces found there, each null when absent or when there are no
	 * resources.
	 */
	protected static class Frame {

		private IContentStreamProvider contentStreamProvider;

		private PDResources resources;

		private PDColorSpace defaultGray;

		private PDColorSpace defaultRgb;

		private PDColorSpace defaultCmyk;

		public Frame(IContentStreamProvider contentStreamProvider, PDResources resources, PDColorSpace defaultGray,
				PDColorSpace defaultRgb, PDColorSpace defaultCmyk) {
			this.contentStreamProvider = contentStreamProvider;
			this.resources = resources;
			this.defaultGray = defaultGray;
			this.defaultRgb = defaultRgb;
			this.defaultCmyk = defaultCmyk;
		}

		public IContentStreamProvider getContentStreamProvider() {
			return contentStreamProvider;
		}

		public PDColorSpace getDefaultCmyk() {
			return defaultCmyk;
		}

		public PDColorSpace getDefaultGray() {
			return defaultGray;
		}

		public PDColorSpace getDefaultRgb() {
			return defaultRgb;
		}

		public PDResources getResources() {
			return resources;
		}

	}

	/**
	 * Snapshot of the graphics state at the start of the current stream, stored on the state
	 * itself; colored tiling patterns restart from it.
	 */
	private static final Attribute<GraphicsState> GRAPHICS_STATE_AT_BEGINNING_OF_STREAM = new Attribute<>(
			"graphics state at beginning of stream", GraphicsState.class);

	/**
	 * Patterns chosen by the last stroke and fill color operators; they live on the graphics
	 * state, so each copied state keeps its own.
	 */
	private static final Attribute<PDPattern> STROKE_PATTERN = new Attribute<>("stroke pattern", PDPattern.class);

	private static final Attribute<PDPattern> NON_STROKE_PATTERN = new Attribute<>("non-stroke pattern",
			PDPattern.class);

	/**
	 * Keys whose values graphicsStateCopy carries into each copy; a key registered after a copy is
	 * made is missing from that copy.
	 */
	private Collection<Object> graphicsStateAttributeKeys = new ArrayList<>();

	private IContentStreamProvider rootContentStreamProvider;

	/**
	 * Frame of the stream being analyzed; it is replaced by initializeFrame and restored after
	 * each nested stream.
	 */
	private Frame frame;

	public CSAnalyzer(IContentStreamProvider rootContentStreamProvider) {
		super();
		this.rootContentStreamProvider = rootContentStreamProvider;
		// Registering these three keys is what lets graphicsStateCopy carry the snapshot and both
		// patterns into nested states.
		addGraphicsStateAttribute(GRAPHICS_STATE_AT_BEGINNING_OF_STREAM);
		addGraphicsStateAttribute(STROKE_PATTERN);
		addGraphicsStateAttribute(NON_STROKE_PATTERN);
	}

	protected void addGraphicsStateAttribute(Object key) {
		graphicsStateAttributeKeys.add(key);
	}

	/**
	 * Hook called with each color space a painting operation uses; empty here.
	 */
	protected void applyColor(PDColorSpace colorSpace) {
	}

	/**
	 * visible is false only for text rendering modes outside 0-2 and 4-7.
	 */
	protected void applyFont(byte[] text, boolean visible) {
	}

	/**
	 * With a Pattern color space the actual color comes from the stored fill pattern; otherwise
	 * the fill color space itself is reported.
	 */
	private void applyNonStrokeColor() {

		if (graphicsState.nonStrokeColorSpace instanceof PDCSPattern) {
			PDCSPattern patternColorSpace = (PDCSPattern) graphicsState.nonStrokeColorSpace;
			PDPattern pattern = NON_STROKE_PATTERN.get(graphicsState);
			applyPatternColor(patternColorSpace, pattern);
		} else {
			applyColor(graphicsState.nonStrokeColorSpace);
		}

	}

	/**
	 * A shading pattern reports its shading's color space; a null shading, a null pattern or any
	 * other pattern type reports nothing.
	 */
	private void applyPatternColor(PDCSPattern colorSpace, PDPattern pattern) {
		if (pattern instanceof PDShadingPattern) {
			PDShadingPattern shadingPattern = (PDShadingPattern) pattern;
			PDShading shading = shadingPattern.getShading();
			if (shading != null) {
				applyColor(shading.getColorSpace());
			}
			// done
		} else if (pattern instanceof PDTilingPattern) {
			PDTilingPattern tilingPattern = (PDTilingPattern) pattern;

			// PaintType 1 patterns define their colors in their own content, so that content is
			// analyzed; PaintType 2 patterns take color from the Pattern space's underlying space.
			switch (tilingPattern.getPaintType()) {
			case 1:
				// colored
				// the colors are defined by the pattern's own content
				GraphicsState initialGraphicsState = GRAPHICS_STATE_AT_BEGINNING_OF_STREAM.get(graphicsState);
				// Colored patterns start from the state at the beginning of the enclosing stream,
				// not from the state at the painting operator.
				processNestedContent(initialGraphicsState, tilingPattern);
				break;
			case 2:
				// uncolored
				applyColor(colorSpace.getUnderlyingColorSpace());
				break;
			default:
				break;
			}
		}
	}

	private void applyStrokeColor() {
		if (graphicsState.strokeColorSpace instanceof PDCSPattern) {
			PDCSPattern patternColorSpace = (PDCSPattern) graphicsState.strokeColorSpace;
			PDPattern pattern = STROKE_PATTERN.get(graphicsState);
			applyPatternColor(patternColorSpace, pattern);
		} else {
			applyColor(graphicsState.strokeColorSpace);
		}
	}

	protected void basicDoForm(COSName name, PDForm form) {
		// may be subclassed
	}

	protected void basicDoImage(COSName name, PDImage image) {
		// may be subclassed
	}

	protected void basicDoPostScript(COSName name, PDPostScript postScriptObject) {
		// may be subclassed
	}

	protected void basicDoShading(COSName name, PDShading shading) {
		// may be subclassed
	}

	protected void basicInlineImage(PDImage image) {
		// may be subclassed
	}

	protected void basicSetExtendedState(COSName name, PDExtGState extGState) {
		// may be subclassed
	}

	protected void basicSetNonStrokeColorValues(float[] values, COSName name, PDPattern pattern) {
		// may be subclassed
	}

	protected void basicSetStrokeColorValues(float[] values, COSName name, PDPattern pattern) {
		// may be subclassed
	}

	protected void beginContent(IContentStreamProvider contentStreamProvider) {
		// may be overwritten
	}

	@Override
	public void close() {
		// Pairs with beginContent in open for the root provider; nested providers get endContent
		// in processNestedContent.
		endContent(rootContentStreamProvider);
		super.close();
	}

	protected final void doForm(COSName name, PDForm form) {
		// The form's content is analyzed first, starting from the current graphics state, and only
		// then is basicDoForm called.
		processNestedContent(graphicsState, form);
		basicDoForm(name, form);
	}

	protected final void doImage(COSName name, PDImage image) {
		// An image mask paints with the current fill color, so it reports the non-stroke color;
		// other images report their own color space.
		if (image.isImageMask()) {
			applyNonStrokeColor();
		} else {
			applyColor(image.getColorSpace());
		}
		basicDoImage(name, image);
	}

	protected final void doPostScript(COSName name, PDPostScript postScriptObject) {
		basicDoPostScript(name, postScriptObject);
	}

	public final void doShading(COSName name, PDShading shading) {
		// A null shading means the name did not resolve, so it is reported and nothing is painted.
		if (shading == null) {
			missingResource(name, ResourceType.SHADING);
		} else {
			applyColor(shading.getColorSpace());
			basicDoShading(name, shading);
		}
	}

	@Override
	public final void doXObject(COSName name, PDXObject xObject) {
		if (xObject == null) {
			missingResource(name, ResourceType.X_OBJECT);
		} else {
			super.doXObject(name, xObject);
		}
	}

	protected void endContent(IContentStreamProvider contentStreamProvider) {
		// may be overwritten
	}

	protected Frame getFrame() {
		return frame;
	}

	/**
	 * Keys registered through addGraphicsStateAttribute are copied onto the copy explicitly, so
	 * the snapshot and patterns reach nested states.
	 */
	protected GraphicsState graphicsStateCopy(GraphicsState state) {
		GraphicsState copy = state.copy();
		for (Object key : graphicsStateAttributeKeys) {
			Object value = state.getAttribute(key);
			copy.setAttribute(key, value);
		}
		return copy;
	}

	/**
	 * Without resources all three defaults stay null, so remapIfDeviceDependent leaves device
	 * spaces unchanged.
	 */
	protected void initializeFrame(IContentStreamProvider contentStreamProvider) {
		PDColorSpace defaultGray = null;
		PDColorSpace defaultRgb = null;
		PDColorSpace defaultCmyk = null;
		PDResources resources = contentStreamProvider.getResources();
		if (resources != null) {
			defaultGray = resources.getColorSpaceResource(PDColorSpace.CN_CS_DefaultGray);
			defaultRgb = resources.getColorSpaceResource(PDColorSpace.CN_CS_DefaultRGB);
			defaultCmyk = resources.getColorSpaceResource(PDColorSpace.CN_CS_DefaultCMYK);
		}
		frame = new Frame(contentStreamProvider, resources, defaultGray, defaultRgb, defaultCmyk);
	}

	public final void inlineImage(PDImage image) {
		if (image.isImageMask()) {
			applyNonStrokeColor();
		} else {
			applyColor(image.getColorSpace());
		}
		basicInlineImage(image);
	}

	protected void missingResource(COSName name, ResourceType type) {
		// may be overwritten
	}

	@Override
	public void open(ICSInterpreter interpreter) {
		super.open(interpreter);
		// The snapshot is a copy, so later changes to the live state do not alter it.
		GRAPHICS_STATE_AT_BEGINNING_OF_STREAM.set(graphicsState, graphicsStateCopy(graphicsState));
		// The root frame is set before beginContent so the hook can already use getFrame.
		initializeFrame(rootContentStreamProvider);
		beginContent(rootContentStreamProvider);
	}

	public void pathCloseFillStrokeEvenOdd() {
		applyNonStrokeColor();
		applyStrokeColor();
	}

	public void pathCloseFillStrokeNonZero() {
		applyNonStrokeColor();
		applyStrokeColor();
	}

	public void pathCloseStroke() {
		applyStrokeColor();
	}

	public void pathFillEvenOdd() {
		applyNonStrokeColor();
	}

	public void pathFillNonZero() {
		applyNonStrokeColor();
	}

	public void pathFillStrokeEvenOdd() {
		applyNonStrokeColor();
		applyStrokeColor();
	}

	public void pathFillStrokeNonZero() {
		applyNonStrokeColor();
		applyStrokeColor();
	}

	public void pathStroke() {
		applyStrokeColor();
	}

	protected void processNestedContent(GraphicsState initialGraphicsState, IContentStreamProvider provider) {
		// The caller's state is saved and restored in the finally block, so nothing the nested
		// stream sets leaks back.
		saveState();
		this.graphicsState = graphicsStateCopy(initialGraphicsState);
		// textState is pointed at the copy's text state so text operators in the nested stream act
		// on the new state.
		this.textState = this.graphicsState.textState;
		// analog to open method
		GRAPHICS_STATE_AT_BEGINNING_OF_STREAM.set(graphicsState, graphicsStateCopy(graphicsState));
		// Frame is not part of the graphics state, so it is swapped by hand and put back in
		// finally even if processing throws.
		Frame oldFrame = frame;
		initializeFrame(provider);

		try {
			beginContent(provider);
			getInterpreter().process(provider.getContentStream(), provider.getResources());
			endContent(provider);
		} finally {
			restoreState();
			frame = oldFrame;
		}
	}

	/**
	 * Device spaces are matched by identity against the singletons and replaced by the frame's
	 * Default space when one exists; for example DeviceRGB with no DefaultRGB resource comes back
	 * unchanged, and any other space is returned as is.
	 */
	protected PDColorSpace remapIfDeviceDependent(PDColorSpace originalColorSpace) {
		PDColorSpace colorSpace = null;
		if (originalColorSpace == PDCSDeviceGray.SINGLETON) {
			colorSpace = frame.getDefaultGray();
		} else if (originalColorSpace == PDCSDeviceRGB.SINGLETON) {
			colorSpace = frame.getDefaultRgb();
		} else if (originalColorSpace == PDCSDeviceCMYK.SINGLETON) {
			colorSpace = frame.getDefaultCmyk();
		}
		return colorSpace == null ? originalColorSpace : colorSpace;
	}

	public void setExtendedState(COSName name, PDExtGState extGState) {
		if (extGState == null) {
			missingResource(name, ResourceType.EXT_G_STATE);
		} else {
			basicSetExtendedState(name, extGState);
		}
	}

	public void setNonStrokeColorSpace(COSName name, PDColorSpace colorSpace) {
		if (colorSpace == null) {
			missingResource(name, ResourceType.COLOR_SPACE);
		} else {
			basicSetNonStrokeColorSpace(colorSpace);
		}
	}

	public void setNonStrokeColorValues(float[] values, COSName name, PDPattern pattern) {
		if (pattern == null) {
			missingResource(name, ResourceType.PATTERN);
		} else {
			// Stores the pattern on the graphics state so that applyNonStrokeColor finds it at the
			// next fill.
			NON_STROKE_PATTERN.set(graphicsState, pattern);
			basicSetNonStrokeColorValues(values, name, pattern);
		}
	}

	public void setStrokeColorSpace(COSName name, PDColorSpace colorSpace) {
		if (colorSpace == null) {
			missingResource(name, ResourceType.COLOR_SPACE);
		} else {
			basicSetStrokeColorSpace(colorSpace);
		}
	}

	public void setStrokeColorValues(float[] values, COSName name, PDPattern pattern) {
		if (pattern == null) {
			missingResource(name, ResourceType.PATTERN);
		} else {
			// Stores the pattern on the graphics state so that applyStrokeColor finds it at the
			// next stroke.
			STROKE_PATTERN.set(graphicsState, pattern);
			basicSetStrokeColorValues(values, name, pattern);
		}
	}

	@Override
	public void textSetFont(COSName name, PDFont font, float size) {
		if (font == null) {
			missingResource(name, ResourceType.FONT);
		} else {
			super.textSetFont(name, font, size);
		}
	}

	public void textShow(byte[] text, int offset, int length) {
		// Rendering modes follow PDF: 0 fill, 1 stroke, 2 both, 4-6 the same plus clipping, 7 clip
		// only; only the default branch, such as mode 3, passes visible false.
		switch (graphicsState.textState.renderingMode) {
		case 0:
		case 4:
			applyNonStrokeColor();
			applyFont(text, true);
			break;
		case 1:
		case 5:
			applyStrokeColor();
			applyFont(text, true);
			break;
		case 2:
		case 6:
			applyNonStrokeColor();
			applyStrokeColor();
			applyFont(text, true);
			break;
		case 7:
			// Mode 7 paints nothing, so no color is reported, yet the font still counts as
			// visible.
			applyFont(text, true);
			break;
		default:
			// invisible
			applyFont(text, false);
			break;
		}
	}
}
