package de.obvara.tools.template.model;

/**
 * A part of a template text: literal text or a variable.
 */
public interface ITextElement {

	/**
	 * <code>true</code> if the user may change this element.
	 */
	public boolean isEditable();

	/**
	 * The form of this element in the template text (a variable as "${id}").
	 */
	public String toTemplate();
}
