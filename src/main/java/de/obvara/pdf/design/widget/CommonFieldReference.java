/*
 * Supplies the field-based half of a field reference, on top of whatever getField a subclass
 * provides: the first widget, a name taken from the field or else from the "name" attribute, a
 * label that falls back to the unique name, and visibility read from the widget. Position and size
 * are null here and are overridden by NewFieldReference.
 */
package de.obvara.pdf.design.widget;

import de.obvara.pdf.design.CommonAnnotationReference;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDWidgetAnnotation;

import java.awt.geom.Point2D;
import java.util.List;

/**
 * The common part of field references.
 */
abstract public class CommonFieldReference extends CommonAnnotationReference implements IFieldReference {

	protected CommonFieldReference(PDDocument document) {
		super(document);
	}

	/**
	 * Null when the field cannot be resolved or has no widgets; otherwise the first widget, even
	 * if there are several.
	 */
	@Override
	public PDAnnotation getAnnotation() {
		PDAcroFormField field = getField();
		if (field == null) {
			return null;
		}
		List<PDAnnotation> widgets = field.getAnnotations();
		return widgets.isEmpty() ? null : widgets.get(0);
	}

	public String getFieldName() {
		PDAcroFormField field = getField();
		if (field != null) {
			return field.getQualifiedName();
		}
		return getNameAttribute();
	}

	public String getLabel() {
		String name = getFieldName();
		return name == null ? getUniqueName() : name;
	}

	public Point2D getPosition() {
		return null;
	}

	public Point2D getSize() {
		return null;
	}

	/**
	 * Needs a rectangle with nonzero width and height and no Hidden flag, so a 0x0 rectangle
	 * counts as invisible.
	 */
	public boolean isVisible() {
		PDAnnotation annotation = getAnnotation();
		if (annotation == null || annotation.getRectangle() == null) {
			return false;
		}
		return annotation.getRectangle().getWidth() != 0 && annotation.getRectangle().getHeight() != 0
				&& !annotation.getFlags().isHidden();
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " " + getLabel();
	}
}
