/*
 * Dispatching factory for timestamp creators, which hands "TimestampCreator" to its base class as
 * the method name.
 */
package de.obvara.security.processor.timestamp;

import de.obvara.document.model.IDocumentType;
import de.obvara.processor.document.common.DocumentDispatchingFactory;

public class DocumentTimestampCreatorFactory extends DocumentDispatchingFactory
		implements IDocumentTimestampCreatorFactory {

	public static final String METHOD_TIMESTAMPCREATOR = "TimestampCreator";

	public static final String ID = DocumentTimestampCreatorFactory.class
			.getName();

	@Override
	protected String getMethodName() {
		return METHOD_TIMESTAMPCREATOR;
	}

	/**
	 * Returns false for every document type, including null, whatever is passed.
	 */
	@Override
	public boolean supports(IDocumentType docType) {
		return false;
	}

}
