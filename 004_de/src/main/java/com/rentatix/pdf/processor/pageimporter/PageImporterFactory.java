/*
 * Builds a PageImporter for the processed document from the argument map. The source document is
 * resolved from the "sourceDocument" argument and must be present, and the "renameFields" flag
 * defaults to false. A failure to read the source surfaces as ObjectCreationException, while a
 * missing source raises IllegalArgumentException before any processor is made.
 */
package com.rentatix.pdf.processor.pageimporter;

import de.obvara.document.common.DocumentTools;
import de.obvara.document.model.IDocument;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.document.common.CommonDocumentProcessorFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.io.IOException;

/**
 * Factory for {@link PageImporter} instances.
 */
public class PageImporterFactory extends CommonDocumentProcessorFactory {

	public static final String ID = "com.rentatix.pdf.processor.pageimporter.PageImporterFactory";

	/**
	 * @return The configured processor.
	 * @see de.obvara.processor.document.common.CommonDocumentProcessorFactory#basicCreateDocumentProcessor(de.obvara.document.model.IDocument, de.obvara.tools.functor.IArgs)
	 */
	@Override
	protected CommonProcessor basicCreateDocumentProcessor(IDocument doc,
			IArgs args) throws ObjectCreationException {
		IDocument sourceDocument = null;
		try {
			sourceDocument = DocumentTools.getDocument(args, "sourceDocument");
		} catch (IOException e) {
			throw new ObjectCreationException(e);
		}
		if (sourceDocument == null) {
			throw new IllegalArgumentException("'sourceDocument may not be null");
		}
		PageImporter processor = new PageImporter(this, doc);
		processor.setSourceDocument(sourceDocument);
		// When true, the importer prefixes imported form field names with a "templateN" name that
		// the destination form does not yet use.
		boolean renameFields = ArgTools.getBool(args, PageImporter.ARG_RENAME_FIELDS,
				false);
		processor.setRenameFields(renameFields);
		return processor;
	}
}
