/*
 * Builds an attachment processor for a document and copies each optional argument into it with a
 * null default. The processor supplies its own fallbacks when it runs: the default mime type,
 * file-system dates and an unspecified relationship.
 */
package com.rentatix.instrument.attachments;

import de.obvara.document.model.IDocument;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.document.common.CommonDocumentProcessorFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public class AttachmentCreatorFactory extends CommonDocumentProcessorFactory {

	/**
	 * The id used to address this factory
	 */
	public static final String ID = AttachmentCreatorFactory.class.getName();

	@Override
	protected CommonProcessor basicCreateDocumentProcessor(IDocument doc, IArgs args) throws ObjectCreationException {
		AttachmentCreator processor = new AttachmentCreator(this, doc);
		processor.setLocator(ArgTools.getLocator(args, AttachmentCreator.ARG_LOCATOR, null, null));
		processor.setMimeType(ArgTools.getString(args, AttachmentCreator.ARG_MIMETYPE, null));
		processor.setDescription(ArgTools.getString(args, AttachmentCreator.ARG_DESCRIPTION, null));
		// Accepts a COSName, an enum item's id or any value as text; if the argument is absent
		// this stays null.
		processor.setRelationship(AttachmentCreator.getRelationship(args));
		// Stored unchecked; at run time anything but null, a COSDictionary or "document" raises
		// IllegalArgumentException.
		processor.setAssociate(args.get(AttachmentCreator.ARG_ASSOCIATE));
		processor.setDateCreated(ArgTools.getDate(args, AttachmentCreator.ARG_DATECREATED, null));
		processor.setDateModified(ArgTools.getDate(args, AttachmentCreator.ARG_DATEMODIFIED, null));
		return processor;
	}
}
