/*
 * Creates UPRegDocumentSigner processors after checking the requested signature format, and treats
 * a format as supported when PDFDocumentSigner can resolve a signer factory for it.
 */
package de.obvara.security.document.upreg;

import de.obvara.document.model.IDocument;
import de.obvara.security.document.type.pdf.signature.PDFDocumentSigner;
import de.obvara.security.processor.signature.CommonDocumentSignerFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Factory for {@link UPRegDocumentSigner} instances.
 * 
 */
public class UPRegDocumentSignerFactory extends CommonDocumentSignerFactory {
	/**
	 * The fully qualified class name serves as this factory's identifier.
	 */
	static public final String ID = UPRegDocumentSignerFactory.class
			.getName();

	@Override
	protected UPRegDocumentSigner basicCreateDocumentProcessor(
			IDocument document, IArgs args) throws ObjectCreationException {
		checkSignatureFormat(args);
		return new UPRegDocumentSigner(this, document);
	}

	@Override
	public boolean supports(String format) {
		try {
			// A failed factory lookup counts as an unsupported format rather than an error.
			return PDFDocumentSigner.getDocumentSignerFactory(format) != null;
		} catch (ObjectCreationException e) {
			return false;
		}
	}

}
