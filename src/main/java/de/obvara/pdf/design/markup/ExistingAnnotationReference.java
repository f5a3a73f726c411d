/*
 * Finds an existing annotation by its /NM entry, scanning pages in page-tree order, and caches the
 * first match until refresh clears it.
 */
package de.obvara.pdf.design.markup;

import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDPage;

/**
 * A reference to an existing annotation, found by the "name" argument (its /NM).
 */
public class ExistingAnnotationReference extends CommonMarkupReference {

	private PDAnnotation annotation;

	public ExistingAnnotationReference(PDDocument document) {
		super(document);
	}

	public synchronized PDAnnotation getAnnotation() {
		String name = getNameAttribute();
		// Searches only while nothing is cached; a miss leaves the field null, so every later call
		// scans all pages again.
		if (annotation == null && name != null && getDocument() != null) {
			for (PDPage page : getDocument().getPageTree().getPages()) {
				for (PDAnnotation candidate : page.getAnnotations()) {
					if (name.equals(candidate.getFieldString(PDAnnotation.DK_NM, null))) {
						annotation = candidate;
						return annotation;
					}
				}
			}
		}
		return annotation;
	}

	public boolean isNew() {
		return false;
	}

	@Override
	public synchronized void refresh() {
		annotation = null;
	}
}
