package de.obvara.pdf.app.acroform;

import de.obvara.pdf.pd.PDAcroFormField;

/**
 * Changes form fields the way a viewer would (value, appearance, form flags).
 */
public interface IFormHandler {

	/**
	 * Set the value of field: a signature for signature fields, text (or a list of texts)
	 * otherwise.
	 */
	public void setFieldValue(PDAcroFormField field, Object value);
}
