/*
 * Document type that builds DiscreteDocument instances, either around a given locator or, for a
 * new document, around an empty string locator, and describes them as PDF with the extension "pdf"
 * and the MIME type application/pdf. Creation from an implementation object yields null.
 */
package de.obvara.document.discrete;

import de.obvara.document.common.CommonDocumentType;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.StringLocator;

public class DiscreteDocumentType extends
		CommonDocumentType<DiscreteDocument, Object> {

	/**
	 * The type identifier is the fully qualified class name.
	 */
	public static final String ID = DiscreteDocumentType.class.getName();

	@Override
	protected DiscreteDocument basicCreateFromImpl(ILocator locator, Object impl) {
		return null;
	}

	@Override
	protected DiscreteDocument basicCreateFromLocator(ILocator locator, IArgs args) {
		return new DiscreteDocument(this, locator);
	}

	@Override
	protected DiscreteDocument basicCreateNew(IArgs args) {
		return new DiscreteDocument(this, new StringLocator("", ""));
	}

	protected String getBaseName(Object impl) {
		return "New discrete PDF Document";
	}

	protected String getBaseType(Object impl) {
		return "pdf";
	}

	protected String getDefaultDefaultExtension() {
		return "pdf";
	}

	protected String getDefaultDefaultMimeType() {
		return "application/pdf";
	}

	public String getLabel() {
		return "Discrete PDF";
	}
}
