package de.obvara.pdf.design.widget;

import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDDocument;

import java.awt.geom.Point2D;

/**
 * A reference to a form field of a document: an existing one, or one created on first use.
 */
public interface IFieldReference {

	/**
	 * The same reference for doc.
	 */
	public IFieldReference createInContext(PDDocument doc);

	/**
	 * The (first) widget of the field.
	 */
	public PDAnnotation getAnnotation();

	public PDDocument getDocument();

	/**
	 * The field; a new field is created in the document on the first call.
	 */
	public PDAcroFormField getField();

	public String getFieldName();

	public String getLabel();

	/**
	 * The position (points) asked for a new field, or null.
	 */
	public Point2D getPosition();

	/**
	 * The size (points) asked for a new field, or null.
	 */
	public Point2D getSize();

	public boolean isNew();

	public boolean isVisible();
}
