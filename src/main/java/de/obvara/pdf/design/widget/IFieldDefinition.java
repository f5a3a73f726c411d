package de.obvara.pdf.design.widget;

import de.obvara.pdf.pd.PDAcroFormField;

/**
 * What a form field to use (or create) looks like: the field reference, the texts of its
 * widget and its appearance.
 */
public interface IFieldDefinition {

	/**
	 * The texts given to the field's widget when the field is created.
	 */
	public AnnotationDefinition getDefaultAnnotationDefinition();

	/**
	 * The field, created on the first call if it is new; null if an existing field is missing.
	 */
	public PDAcroFormField getField();

	public String getFieldName();
}
