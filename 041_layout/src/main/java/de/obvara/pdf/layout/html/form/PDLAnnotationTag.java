/*
 * Base for HTML form tags that become PDF annotations. started() asks the subclass's factory,
 * created once on first use, for an annotation on the parser's current "page" with an empty
 * rectangle and the attributes from getFactoryAttributes. It then calls annotationStarted so
 * subclasses can size and configure the annotation. ended() calls annotationEnded before building
 * the widget appearance, so the appearance reflects whatever the subclass changed. Text
 * measurements use the active pad's font and font size.
 */
package de.obvara.pdf.layout.html.form;

import de.obvara.html.IHtmlTag;
import de.obvara.pdf.app.annotation.IAnnotationFactory;
import de.obvara.pdf.app.appearance.AppearanceCreatorRegistry;
import de.obvara.pdf.app.appearance.IAppearanceCreator;
import de.obvara.pdf.content.common.CSBoundingBoxCollector;
import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.font.PDFontTools;
import de.obvara.pdf.layout.html.parser.PDLHtmlHandler;
import de.obvara.pdf.layout.html.parser.PDLHtmlTag;
import de.obvara.pdf.layout.parser.PDLParseException;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDAdditionalActions;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.pd.PDWidgetAnnotation;
import de.obvara.tools.reflect.ObjectCreationException;

import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Map;

public abstract class PDLAnnotationTag extends PDLHtmlTag {

	/**
	 * Sample glyph repeated by getTextWidth(int) to estimate the width of a field holding a given
	 * number of characters.
	 */
	private static final String WIDTH_STRING = "o";

	private PDAnnotation annotation;

	private IAnnotationFactory factory;

	protected PDLAnnotationTag(PDLHtmlHandler handler, PDLHtmlTag parent,
			IHtmlTag htmlTag) {
		super(handler, parent, htmlTag, parent.getHtmlElement());
	}

	protected void annotationEnded() {
	}

	protected void annotationStarted() {
	}

	protected abstract IAnnotationFactory createFactory();

	@Override
	public void ended() throws PDLParseException {
		annotationEnded();

		IAppearanceCreator creator = AppearanceCreatorRegistry.get()
				.lookupAppearanceCreator(PDWidgetAnnotation.CN_Subtype_Widget);
		// The annotation is null when started() found no page or the factory failed; in that case
		// no appearance is built.
		if (creator != null && getAnnotation() != null) {
			getAnnotation().setAppearance(
					creator.createAppearance(getAnnotation(), null));
		}

		super.ended();
	}

	protected PDAdditionalActions getAdditionalActions(PDAcroFormField field) {
		PDAdditionalActions additionalActions = field.getAdditionalActions();
		if (additionalActions == null) {
			additionalActions = (PDAdditionalActions) PDAdditionalActions.META
					.createNew();
			field.setAdditionalActions(additionalActions);
		}
		return additionalActions;
	}

	protected PDAnnotation getAnnotation() {
		return annotation;
	}

	protected IAnnotationFactory getFactory() {
		if (factory == null) {
			factory = createFactory();
		}
		return factory;
	}

	protected Map getFactoryAttributes() {
		Map attributes = new HashMap();
		String name = getHtmlTag().getAttribute("name");
		attributes.put("fieldName", name);
		return attributes;
	}

	/**
	 * Return the height of a textual field
	 */
	protected float getFontHeight() {
		PDFont font = getActivePad().getTextFormat().getFont();
		float fontSize = getActivePad().getTextFormat().getFontSize();
		return PDFontTools.getGlyphHeightScaled(font, fontSize);
	}

	protected float getTextWidth(int length) {
		StringBuffer b = new StringBuffer(length);
		// The loop runs length+1 times, so a length of 3 measures a string of four sample glyphs.
		for (int i = 0; i <= length; i++) {
			b.append(WIDTH_STRING);
		}
		return getTextWidth(b.toString());
	}

	/**
	 * The width of a textual field
	 * 
	 * @return The width of the string if drawn.
	 */
	protected float getTextWidth(String text) {
		PDFont font = getActivePad().getTextFormat().getFont();
		float fontSize = getActivePad().getTextFormat().getFontSize();
		CSBoundingBoxCollector bbc = new CSBoundingBoxCollector();
		bbc.open(null);
		bbc.textBegin();
		bbc.textSetFont(null, font, fontSize);
		bbc.textShow(text);
		bbc.textEnd();
		Rectangle2D rect = bbc.getBoundingBox();
		// Text that yields no bounding box falls back to half the font size, e.g. 6 for a 12 pt
		// font.
		if (rect == null) {
			return fontSize / 2;
		}
		return (float) rect.getWidth();
	}

	protected void setAnnotation(PDAnnotation annotation) {
		this.annotation = annotation;
	}

	@Override
	public void started() throws PDLParseException {
		super.started();

		PDPage page = (PDPage) getPDEParser().getAttribute("page");
		// Without a current page no annotation is created and annotationStarted is not called, so
		// subclasses see a null annotation.
		if (page == null) {
			return;
		}
		// subtype must be set by Factory
		Rectangle2D bbox = new Rectangle2D.Float(0, 0, 0, 0);
		try {
			setAnnotation(getFactory().createAnnotation(page, bbox,
					getFactoryAttributes()));
		} catch (ObjectCreationException e) {
			// A failed creation is only printed; the tag then behaves as if no page were present.
			e.printStackTrace();
			return;
		}
		annotationStarted();
	}

}
