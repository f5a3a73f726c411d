/*
 * Builds a normal appearance for an annotation. It draws one shape into a new form XObject whose
 * bounding box matches the size of the annotation rectangle. It then stores that form's stream as
 * the normal appearance of the given appearance dictionary, or of a new one.
 */
package de.obvara.pdf.design.shape;

import de.obvara.pdf.app.appearance.IAppearanceCreator;
import de.obvara.pdf.cds.CDSRectangle;
import de.obvara.pdf.content.common.CSCreator;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDAppearance;
import de.obvara.pdf.pd.PDForm;
import de.obvara.tools.geometry.Dimension2D_Double;

/**
 * An appearance creator drawing a shape into the annotation's rectangle. Text uses the standard
 * fonts, which are never embedded.
 */
public class ShapeAppearanceCreator implements IAppearanceCreator {

	private Shape shape;

	private boolean embedFonts;

	public ShapeAppearanceCreator() {
		super();
	}

	public PDAppearance createAppearance(PDAnnotation annotation, PDAppearance appearance) {
		CDSRectangle rect = annotation.getRectangle();
		// Absolute values accept rectangles whose corners are stored in reverse order.
		float width = rect == null ? 0 : Math.abs(rect.getWidth());
		float height = rect == null ? 0 : Math.abs(rect.getHeight());
		PDForm form = PDForm.META.createNew();
		form.setBoundingBox(new CDSRectangle(0, 0, width, height));
		CSCreator creator = CSCreator.createNew(form);
		// With no shape or an empty rectangle, the form is still created and closed, which gives
		// an empty appearance.
		if (shape != null && width > 0 && height > 0) {
			IDrawContext context = new DrawContext(creator);
			// Layout must run before draw, because draw uses the position and size that layout
			// computes.
			shape.layout(context, new Dimension2D_Double(width, height));
			shape.draw(context);
		}
		creator.close();
		PDAppearance result = appearance == null ? PDAppearance.META.createNew() : appearance;
		result.cosSetNormalAppearance(form.cosGetStream());
		return result;
	}

	public Shape getShape() {
		return shape;
	}

	/**
	 * Asked for embedded fonts; the standard fonts used are not embedded.
	 */
	public boolean isEmbedFonts() {
		return embedFonts;
	}

	public void setEmbedFonts(boolean embedFonts) {
		this.embedFonts = embedFonts;
	}

	public void setShape(Shape shape) {
		this.shape = shape;
	}
}
