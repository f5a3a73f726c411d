package de.obvara.cloudsuite.gears.repository.api;

import de.obvara.cloudsuite.gears.repository.impl.RepositoryDocument;
import de.obvara.cloudsuite.gears.repository.impl.RepositoryFolder;
import de.obvara.cloudsuite.gears.repository.impl.RepositoryItem;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;

import java.io.IOException;

/**
 * The store of the documents the flows work on. Items are addressed by their path ("a/b.pdf",
 * relative to the root); clients refer to them by handle (see
 * {@link de.obvara.cloudsuite.gears.repository.impl.RepositoryTools#toUri(RepositoryItem)}).
 */
public interface IRepository {

	public RepositoryFolder getRoot();

	/**
	 * Stores a copy of <code>content</code> as a new document named <code>name</code> in a new
	 * folder of its own.
	 */
	public RepositoryDocument importDocument(String name, ILocator content, IArgs properties) throws IOException;

	/**
	 * The item at <code>path</code>; <code>null</code> if there is none.
	 */
	public RepositoryItem lookupItem(String path) throws IOException;

}
