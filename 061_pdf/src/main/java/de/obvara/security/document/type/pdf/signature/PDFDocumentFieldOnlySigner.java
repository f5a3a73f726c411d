/*
 * Processes a PDF document by ensuring a signature field exists and saving the document, without
 * any signing. The field reference comes from the arguments through
 * `PDFDocumentSigner.getFieldReference`, or else a new reference named "Sig" is made on the
 * underlying `PDDocument`. A visible field gets its appearance generated before the document is
 * saved, so the appearance is part of the saved output. The document itself is then published as
 * the result.
 */
package de.obvara.security.document.type.pdf.signature;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.app.appearance.AppearanceCreatorTools;
import de.obvara.pdf.design.widget.IFieldReference;
import de.obvara.pdf.design.widget.NewFieldReference;
import de.obvara.pdf.pd.PDAFSignatureField;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.processor.document.common.CommonDocumentProcessor;
import de.obvara.tools.factory.IFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;

/**
 * A simple signer that does no signing at all. It is only able to create a
 * signature field.
 * 
 * 
 */
public class PDFDocumentFieldOnlySigner extends CommonDocumentProcessor {
	private final static Logger Log = LoggerFactory.getLogger(PDFDocumentFieldOnlySigner.class);

	public PDFDocumentFieldOnlySigner(IFactory factory, IDocument doc) {
		super(factory, doc);
	}

	protected void basicRun() throws Exception {
		IFieldReference fieldReference = (IFieldReference) PDFDocumentSigner
				.getFieldReference(getArgs());
		if (fieldReference == null) {
			if (Log.isEnabledForLevel(Level.TRACE)) {
				Log.trace("no field position set, creating invisble signature position."); //$NON-NLS-1$
			}
			// The fallback reference wraps the document's underlying `PDDocument`, so the document
			// implementation must be a `PDDocument` or the cast fails.
			fieldReference = new NewFieldReference(
					(PDDocument) getDocument().getImpl(), "Sig"); //$NON-NLS-1$
		}
		PDAFSignatureField field = (PDAFSignatureField) fieldReference
				.getField();
		// A reference that resolves to no field stops the run with an exception, before anything
		// is saved.
		if (field == null) {
			throw new IllegalArgumentException("signature field '" //$NON-NLS-1$
					+ fieldReference.getFieldName() + "' doesn't exist"); //$NON-NLS-1$
		}
		if (fieldReference.isVisible()) {
			// create appearance for signature fields
			AppearanceCreatorTools.createAppearance(field);
		}
		// The document is saved after the appearance step, then set as the result, and the run is
		// marked successful last.
		saveDocument(null);
		setResult(getDocument());
		ok();
	}

}
