package de.obvara.security.validation;

import java.io.IOException;
import java.util.List;

/**
 * Computes the changes made to a document after a signature.
 */
public interface IChangeProvider<T extends IDocumentChange> {

	public List<T> getSubsequentChanges() throws IOException;

}
