/*
 * Holds the aspect type given at construction and admits only PDFDocument instances, so subclasses
 * only build the aspect itself.
 */
package de.obvara.document.aspect.document.pdf.common;

import de.obvara.document.aspect.IAspectProvider;
import de.obvara.document.aspect.IAspectType;
import de.obvara.document.model.IDocument;
import de.obvara.document.type.pdf.PDFDocument;

/**
 * The base of the aspect providers for PDF documents.
 */
public abstract class PDFAspectProvider implements IAspectProvider {

	private final IAspectType type;

	protected PDFAspectProvider(IAspectType type) {
		this.type = type;
	}

	@Override
	public IAspectType getType() {
		return type;
	}

	@Override
	public boolean supports(IDocument document) {
		// A null document fails the instanceof test, so it is refused instead of being passed on
		// to getAspect.
		return document instanceof PDFDocument;
	}

}
