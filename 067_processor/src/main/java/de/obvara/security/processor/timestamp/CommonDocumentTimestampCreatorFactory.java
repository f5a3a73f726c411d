/*
 * Abstract factory base that reports IDocumentTimestampCreator as its result type for every
 * subclass.
 */
package de.obvara.security.processor.timestamp;

import de.obvara.processor.document.common.CommonDocumentProcessorFactory;

public abstract class CommonDocumentTimestampCreatorFactory extends
		CommonDocumentProcessorFactory implements
		IDocumentTimestampCreatorFactory {

	@Override
	public Class getResultType() {
		return IDocumentTimestampCreator.class;
	}
}
