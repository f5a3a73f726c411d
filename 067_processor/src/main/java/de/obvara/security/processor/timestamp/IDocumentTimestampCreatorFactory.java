/*
 * Factory contract for timestamp creators that also offers presentation data and says which
 * document types it handles.
 */
package de.obvara.security.processor.timestamp;

import de.obvara.document.model.IDocumentType;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.presentation.IPresentationSupport;

public interface IDocumentTimestampCreatorFactory extends IFactory,
		IPresentationSupport {

	public boolean supports(IDocumentType docType);

}
