package de.obvara.security.method.rfc3161;

import de.obvara.document.model.IDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.security.processor.timestamp.CommonDocumentTimestampCreatorFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Factory which produces instances of
 * {@link RFC3161DocumentTimestampCreator}. Each processor can create a new
 * RFC3161 timestamp document for a given document.
 * 
 */
public class RFC3161DocumentTimestampCreatorFactory extends
		CommonDocumentTimestampCreatorFactory {

	/**
	 * 
	 * The id of this factory (for functor creation lookup).
	 */
	public static final String ID = RFC3161DocumentTimestampCreatorFactory.class
			.getName();

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Each call builds a new creator bound to this factory and the given document; args are not
	 * read here.
	 */
	@Override
	protected CommonProcessor basicCreateDocumentProcessor(IDocument doc,
			IArgs args) throws ObjectCreationException {
		RFC3161DocumentTimestampCreator creator = new RFC3161DocumentTimestampCreator(
				this, doc);
		return creator;
	}

	/**
	 * Accepts every document type, because the creator only uses the document's locator as
	 * timestamp data.
	 */
	public boolean supports(IDocumentType docType) {
		return true;
	}
}
