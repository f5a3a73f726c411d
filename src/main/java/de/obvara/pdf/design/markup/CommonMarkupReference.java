/*
 * Shared base for markup references that hands the document to CommonAnnotationReference and gives
 * each reference a readable name.
 */
package de.obvara.pdf.design.markup;

import de.obvara.pdf.design.CommonAnnotationReference;
import de.obvara.pdf.pd.PDDocument;

/**
 * The common part of markup references.
 */
abstract public class CommonMarkupReference extends CommonAnnotationReference implements IMarkupReference {

	protected CommonMarkupReference(PDDocument document) {
		super(document);
	}

	@Override
	public String toString() {
		// Prefers the unique name and falls back to the name attribute; if both are null, Java
		// string concatenation prints "null".
		return getClass().getSimpleName() + " " + (getUniqueName() == null ? getNameAttribute() : getUniqueName());
	}
}
